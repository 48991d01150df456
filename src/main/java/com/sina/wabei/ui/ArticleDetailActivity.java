/*
 * Hosts whichever support Fragment the caller names. Each toActivity helper stores the fragment's
 * class name under CLASS_TAG, adds any caller bundle to the Intent, and starts this screen. On a
 * fresh start, onCreate reads the name back, builds the fragment by reflection, gives it every
 * Intent extra as arguments and adds it through FragmentUtil. A class that can't be loaded or
 * built, or that isn't a Fragment, finishes the screen.
 */
package com.sina.wabei.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.sina.wabei.R;
import com.sina.wabei.util.FragmentUtil;

/**
 * 根据传入的类名创建并承载对应Fragment的Activity
 */
@MyActivity.SystemBar(show = false)
public class ArticleDetailActivity extends MyActivity {
    /**
     * Extra key for the fully qualified fragment class name. putExtras runs after it, so a "class"
     * key in the caller's bundle would replace it.
     */
    public static final String CLASS_TAG = "class";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);

        // On recreation the fragment manager restores the existing fragment, so building it again
        // here would add a second copy.
        if (savedInstanceState == null) {
            toFragmentManager();
        }
    }

    private void toFragmentManager() {
        Intent intent = getIntent();
        if (intent != null) {
            String str = intent.getStringExtra(CLASS_TAG);
            // A missing or empty name leaves the screen open, showing only its empty container.
            if (!TextUtils.isEmpty(str)) {
                try {
                    // newInstance needs an accessible no-argument constructor. Any loading or
                    // construction failure falls through to the catch and closes the screen.
                    Class target = Class.forName(str);
                    Object object = target.newInstance();

                    if (object instanceof Fragment) {
                        Fragment fragment = (Fragment) object;
                        // The arguments are the whole extras bundle, so they include the CLASS_TAG
                        // entry.
                        Bundle bundle = getIntent().getExtras();
                        if (bundle != null) {
                            fragment.setArguments(bundle);
                        }
                        FragmentUtil.addFragment(this, fragment);
                    } else {
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    finish();
                }
            }
        }
    }

    /**
     * A null activity makes this a no-op. target must be non-null, because its name is read.
     */
    public static void toActivity(Activity activity, Class<? extends Fragment> target, Bundle bundle) {
        if (activity != null) {
            Intent intent = new Intent(activity, ArticleDetailActivity.class);
            intent.putExtra(CLASS_TAG, target.getName());
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            activity.startActivity(intent);
        }
    }

    /**
     * The fragment launches the Intent, and the activity only supplies its Context. Both must be
     * non-null, or nothing happens.
     */
    public static void toActivity(Fragment fragment, FragmentActivity activity, Class<? extends Fragment> target, Bundle bundle) {
        if (activity != null && fragment != null) {
            Intent intent = new Intent(activity, ArticleDetailActivity.class);
            intent.putExtra(CLASS_TAG, target.getName());
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            fragment.startActivity(intent);
        }
    }
}

/*
 * Shell activity that hosts one fragment, named by class in its launching intent. The static
 * helpers build that intent: they store the fragment class under "class" and its arguments as
 * extras. On creation, toFragmentManager instantiates the class by reflection, gives it all the
 * intent extras as arguments, and adds it with FragmentUtil. toWebViewActivity is the shortcut for
 * opening WebViewFragment with back, show, title and url values.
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

public class WebViewActivity extends MyActivity {
    public static final String CLASS_TAG = "class";
    private static final String PARAMS1 = "back";
    private static final String PARAMS2 = "show";
    private static final String PARAMS3 = "title";
    private static final String PARAMS4 = "url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shell);
        toFragmentManager();
    }

    private void toFragmentManager() {
        Intent intent = getIntent();
        if (intent != null) {
            String className = intent.getStringExtra(CLASS_TAG);
            if (!TextUtils.isEmpty(className)) {
                try {
                    // Needs a no-arg constructor. A missing class or a failing constructor falls
                    // to the catch and closes the activity, and so does a class that is not a
                    // Fragment.
                    Object newInstance = Class.forName(className).newInstance();
                    if (newInstance instanceof Fragment) {
                        // The whole extras bundle becomes the fragment's arguments, including the
                        // "class" entry.
                        Bundle extras = getIntent().getExtras();
                        if (extras != null) {
                            ((Fragment) newInstance).setArguments(extras);
                        }
                        FragmentUtil.addFragment(this, (Fragment) newInstance);
                        return;
                    }
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    finish();
                }
            }
        }
    }

    public static void toWebViewActivity(FragmentActivity fragmentActivity, String title, String url) {
        // Defaults back to true and show to false.
        toWebViewActivity(fragmentActivity, true, false, title, url);
    }

    public static void toWebViewActivity(FragmentActivity fragmentActivity, boolean back, boolean show, String title, String url) {
        Bundle bundle = new Bundle();
        // Adds a fresh timestamp on each call, alongside the four keyed values.
        bundle.putLong("time", System.currentTimeMillis());
        bundle.putBoolean(PARAMS1, back);
        bundle.putBoolean(PARAMS2, show);
        bundle.putString(PARAMS3, title);
        bundle.putString(PARAMS4, url);
        toActivity(fragmentActivity, WebViewFragment.class, bundle);
    }

    /**
     * Only the fragment's class name and arguments travel in the intent. The shell builds a new
     * instance from them rather than using the one passed here.
     */
    public static void toActivity(Activity activity, Fragment fragment) {
        if (activity != null && fragment != null) {
            Intent intent = new Intent(activity, WebViewActivity.class);
            intent.putExtra(CLASS_TAG, fragment.getClass().getName());
            Bundle arguments = fragment.getArguments();
            if (arguments != null) {
                intent.putExtras(arguments);
            }
            activity.startActivity(intent);
        }
    }

    public static void toActivity(FragmentActivity fragmentActivity, Class<? extends Fragment> cls, Bundle bundle) {
        if (fragmentActivity != null) {
            Intent intent = new Intent(fragmentActivity, WebViewActivity.class);
            intent.putExtra(CLASS_TAG, cls.getName());
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            fragmentActivity.startActivity(intent);
        }
    }
}

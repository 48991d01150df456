package com.sina.wabei.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sina.wabei.R;

import java.util.ArrayList;

/**
 * Shows one state at a time: progress, its content (the children from the layout), an empty text,
 * or an error text that retries on a tap. It starts with progress; a retry after the content has
 * been shown goes back to the content.
 */
public class FrameView extends FrameLayout {
    private final ArrayList<View> content = new ArrayList<>();
    private final ProgressBar progress;
    private final TextView empty;
    private final TextView error;
    private boolean contentShown;

    public FrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progress = new ProgressBar(context);
        empty = stateText(context);
        empty.setText(R.string.empty_info);
        error = stateText(context);
        error.setText(R.string.load_error_retry);
    }

    private static TextView stateText(Context context) {
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(context.getResources().getColor(R.color.text_color));
        return text;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            content.add(getChildAt(i));
        }
        addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addView(empty, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(error, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        show(progress, false);
    }

    /** Shows only the given state view (null: content). */
    private void show(View state, boolean animate) {
        progress.setVisibility(state == progress ? VISIBLE : GONE);
        empty.setVisibility(state == empty ? VISIBLE : GONE);
        error.setVisibility(state == error ? VISIBLE : GONE);
        contentShown |= state == null;
        for (View view : content) {
            view.setVisibility(state == null ? VISIBLE : GONE);
            if (state == null && animate) {
                AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
                fadeIn.setDuration(300);
                view.startAnimation(fadeIn);
            }
        }
    }

    public void setProgressShown(boolean shown) {
        if (shown) {
            show(progress, false);
        } else {
            progress.setVisibility(GONE);
        }
    }

    /** Shows the content with a fade, or hides it. */
    public void setContainerShown(boolean shown) {
        if (shown) {
            show(null, true);
        } else {
            for (View view : content) {
                view.setVisibility(GONE);
            }
        }
    }

    /** Shows the content at once, or hides it. */
    public void setContainerShownNow(boolean shown) {
        if (shown) {
            show(null, false);
        } else {
            setContainerShown(false);
        }
    }

    public void setEmptyInfo(int res) {
        empty.setText(res);
    }

    public void setEmptyShown(boolean shown) {
        if (shown) {
            show(empty, false);
        } else {
            empty.setVisibility(GONE);
        }
    }

    public void setEmptyListener(OnClickListener listener) {
        empty.setOnClickListener(listener);
    }

    /** Shows the error text; a tap shows progress, or the content shown before, and runs the retry. */
    public void setRepeatRunnable(Runnable retry) {
        show(error, false);
        error.setOnClickListener(v -> {
            show(contentShown ? null : progress, false);
            retry.run();
        });
    }
}

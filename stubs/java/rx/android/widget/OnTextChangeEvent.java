package rx.android.widget;

import android.widget.TextView;

/**
 * Stand-in for RxAndroid's text change event: the view and its new text.
 */
public class OnTextChangeEvent {
    public final TextView view;
    public final CharSequence text;

    public OnTextChangeEvent(TextView view, CharSequence text) {
        this.view = view;
        this.text = text;
    }
}

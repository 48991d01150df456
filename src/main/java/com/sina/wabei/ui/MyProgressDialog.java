/*
 * Progress dialog with one message line. The text is held in a field until onCreate inflates the
 * layout, and setProgressInfo then updates both the field and the visible view. show and dismiss
 * run the superclass calls inside MainThread.run.
 */
package com.sina.wabei.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.widget.TextView;

import com.sina.wabei.R;
import com.sina.wabei.util.MainThread;

public class MyProgressDialog extends AlertDialog {
    private TextView titleView;
    private String title;

    public MyProgressDialog(Context context) {
        // Delegates to the String constructor with a null title, so the message view starts with
        // no text.
        this(context, null);
    }

    public MyProgressDialog(Context context, @StringRes int res) {
        // Only this constructor applies R.style.dialog; the other two use the default dialog
        // theme.
        super(context, R.style.dialog);
        title = context.getString(res);
    }

    public MyProgressDialog(Context context, String message) {
        super(context);
        title = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_progress);
        setCanceledOnTouchOutside(false);
        titleView = (TextView) findViewById(R.id.tv_message);
        titleView.setText(title);
    }

    public void setProgressInfo(String text) {
        // Before the first show there is no view yet; onCreate then shows the stored title.
        title = text;
        if (titleView != null) {
            titleView.setText(text);
        }
    }
    public void setProgressInfo(@StringRes int res) {
        setProgressInfo(getContext().getString(res));
    }

    @Override
    public void show() {
        MainThread.run(() -> MyProgressDialog.super.show());
    }

    @Override
    public void dismiss() {
        MainThread.run(() -> MyProgressDialog.super.dismiss());
    }
}

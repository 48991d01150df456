/*
 * Restyles parts of a TextView's current text by copying it into a SpannableString, adding spans
 * and setting it back. The two highlight overloads differ only in the span factory they pass, a
 * colour or a relative size. span calls that factory once per matched part, so each part gets its
 * own span object.
 */
package com.sina.wabei.util;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

import rx.functions.Func0;

/**
 * Highlights parts of a TextView's text: each part is found in the text as String.valueOf(part).
 * A Boolean part says whether the parts after it are also made bold.
 */
public class SpanUtil {

    public static void highlight(TextView view, int color, Object... parts) {
        span(view, () -> new ForegroundColorSpan(color), parts);
    }

    public static void highlight(TextView view, float scale, Object... parts) {
        span(view, () -> new RelativeSizeSpan(scale), parts);
    }

    private static void span(TextView view, Func0<Object> style, Object[] parts) {
        SpannableString text = new SpannableString(view.getText());
        boolean bold = false;
        for (Object part : parts) {
            if (part instanceof Boolean) {
                bold = (Boolean) part;
                continue;
            }
            String s = String.valueOf(part);
            // Only the first occurrence of each part is styled: highlight(view, red, 5, true,
            // "coins") colours the first "5", then colours and bolds the first "coins".
            int start = text.toString().indexOf(s);
            if (start < 0 || s.isEmpty()) {
                continue;
            }
            text.setSpan(style.call(), start, start + s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (bold) {
                text.setSpan(new StyleSpan(Typeface.BOLD), start, start + s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        view.setText(text);
    }
}

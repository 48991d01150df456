/*
 * Stand-in for RxAndroid's WidgetObservable (which returns rx.Observable, not the shrunk rx.a_2):
 * emits an event on every change of a TextView's text.
 */
package rx.android.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import rx.Observable;
import rx.a_2;

public class WidgetObservable {
    public static a_2<OnTextChangeEvent> text(TextView view) {
        return new a_2<>(Observable.create(subscriber -> view.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                subscriber.onNext(new OnTextChangeEvent());
            }
        })));
    }
}

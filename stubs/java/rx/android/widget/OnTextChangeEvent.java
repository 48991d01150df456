/*
 * Stand-in for RxAndroid's text change event; the app's callers only use that it came.
 */
package rx.android.widget;

public class OnTextChangeEvent {
}

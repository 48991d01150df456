/*
 * Stand-in for the shrunk name of RxJava 1's Action1: the real rx.functions.Action1 under this name.
 */
package rx.b;

import rx.functions.Action1;

public interface b<T> extends Action1<T> {
}

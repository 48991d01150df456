package rx.b;

import rx.functions.Action1;

/**
 * Stand-in for the shrunk name of RxJava 1's Action1: the real rx.functions.Action1 under this name.
 */
public interface b<T> extends Action1<T> {
}

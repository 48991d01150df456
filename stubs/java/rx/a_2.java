/*
 * Stand-in for the shrunk name of RxJava 1's Observable: hands each call on to a real rx.Observable.
 */
package rx;

import rx.functions.Func1;
import rx.functions.Func2;
import rx.functions.Func3;
import rx.functions.Func4;

public class a_2<T> {
    private final Observable<T> observable;

    public a_2(Observable<T> observable) {
        this.observable = observable;
    }

    /** just */
    public static <T> a_2<T> a(T value) {
        return new a_2<>(Observable.just(value));
    }

    /** subscribe */
    public void a(rx.b.b<? super T> action) {
        observable.subscribe(action);
    }

    /** map */
    public <R> a_2<R> b(Func1<? super T, ? extends R> func) {
        return new a_2<>(observable.map(func));
    }

    /** take(1): only the first value */
    public a_2<T> b() {
        return new a_2<>(observable.take(1));
    }

    /** combineLatest */
    public static <T1, T2, R> a_2<R> a(a_2<T1> o1, a_2<T2> o2, Func2<? super T1, ? super T2, ? extends R> func) {
        return new a_2<>(Observable.combineLatest(o1.observable, o2.observable, func));
    }

    public static <T1, T2, T3, R> a_2<R> a(a_2<T1> o1, a_2<T2> o2, a_2<T3> o3,
                                           Func3<? super T1, ? super T2, ? super T3, ? extends R> func) {
        return new a_2<>(Observable.combineLatest(o1.observable, o2.observable, o3.observable, func));
    }

    public static <T1, T2, T3, T4, R> a_2<R> a(a_2<T1> o1, a_2<T2> o2, a_2<T3> o3, a_2<T4> o4,
                                               Func4<? super T1, ? super T2, ? super T3, ? super T4, ? extends R> func) {
        return new a_2<>(Observable.combineLatest(o1.observable, o2.observable, o3.observable, o4.observable, func));
    }
}

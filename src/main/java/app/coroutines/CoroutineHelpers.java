/*
 * Each static method forwards its arguments unchanged to c_2 or d_2 and returns that result,
 * adding no logic of its own.
 */
package app.coroutines;

import app.coroutines.c_2;
import app.coroutines.d_2;

import i6.p_2;

import x5.t_2;

public final class CoroutineHelpers extends d_2 {
    public static <R, T> a6.d_2<t_2> createCoroutine(p_2<? super R, ? super a6.d_2<? super T>, ? extends Object> block,
            R receiver, a6.d_2<? super T> completion) {
        return c_2.a(block, receiver, completion);
    }

    public static <T> a6.d_2<T> intercepted(a6.d_2<? super T> continuation) {
        return c_2.b(continuation);
    }

    public static Object getCoroutineSuspended() {
        return d_2.c();
    }
}

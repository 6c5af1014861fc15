/*
 * Groups five Java-static companion methods, each taking a nullable DefaultLifecycleObserver and a
 * LifecycleOwner; every body is empty, so calls neither touch the observer nor read the owner's
 * lifecycle.
 */
package androidx.lifecycle

abstract class d_2 {
    companion object {

        @JvmStatic
        public fun a(observer: DefaultLifecycleObserver?, owner: LifecycleOwner) {}
        @JvmStatic
        public fun b(observer: DefaultLifecycleObserver?, owner: LifecycleOwner) {}
        @JvmStatic
        public fun c(observer: DefaultLifecycleObserver?, owner: LifecycleOwner) {}
        @JvmStatic
        public fun d(observer: DefaultLifecycleObserver?, owner: LifecycleOwner) {}
        @JvmStatic
        public fun e(observer: DefaultLifecycleObserver?, owner: LifecycleOwner) {}

    }
}

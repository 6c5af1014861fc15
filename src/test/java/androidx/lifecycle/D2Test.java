/*
 * Checks that five hook calls leave their arguments alone. The observer is a proxy that throws on
 * any method, and the owner throws if asked for its lifecycle. Every call is also made with a null
 * observer.
 */
package androidx.lifecycle;

import java.lang.reflect.Proxy;
import org.junit.Test;

public class D2Test {
    @Test
    public void hooksDoNothing() {
        LifecycleOwner owner = () -> { throw new AssertionError(); };
        DefaultLifecycleObserver observer = (DefaultLifecycleObserver) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {DefaultLifecycleObserver.class}, (p, m, a) -> { throw new AssertionError(m); });
        for (DefaultLifecycleObserver o : new DefaultLifecycleObserver[] {observer, null}) {
            d_2.a(o, owner);
            d_2.b(o, owner);
            d_2.c(o, owner);
            d_2.d(o, owner);
            d_2.e(o, owner);
        }
    }
}

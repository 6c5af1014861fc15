/*
 * Checks TosController.turnTos return codes, the TOS values it hands to MnaJniWrapper (read back
 * from its recorded tosValues list), and what getTos answers per key after enabling and
 * disableTos. The brand set through ShadowBuild changes the result of an otherwise alike call. A
 * shadow that throws from the native call makes turnTos return -3.
 */
package com.melvatia.sdk;

import static org.junit.Assert.assertEquals;

import com.melvatia.sdk.base.jni.MnaJniWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class TosControllerTest {
    @Implements(MnaJniWrapper.class)
    public static class FailingJni {
        @Implementation
        protected static void turnHookedFdTos(int tos) {
            throw new IllegalStateException("no hooked fd");
        }
    }

    @Test
    public void turnTosCodesAndGetTos() {
        // Turning off gives -2, and turning 7 on gives 0 and passes TOS 224 to the native layer.
        assertEquals(-2, TosController.turnTos(5, false));
        assertEquals(0, TosController.turnTos(7, true));
        assertEquals(224, (int) MnaJniWrapper.tosValues.get(MnaJniWrapper.tosValues.size() - 1));
        ShadowBuild.setBrand("other");
        // Under brand "other" the call returns 10 and nothing is stored for key 50.
        assertEquals(10, TosController.turnTos(50, true));
        assertEquals(0, TosController.getTos(50));
        ShadowBuild.setBrand("vivo");
        // Under brand "vivo", turning 60 on passes TOS 192; afterwards 8 gives -1 and key 50 reads
        // 184.
        assertEquals(0, TosController.turnTos(60, true));
        assertEquals(192, (int) MnaJniWrapper.tosValues.get(MnaJniWrapper.tosValues.size() - 1));
        assertEquals(-1, TosController.turnTos(8, true));
        assertEquals(184, TosController.getTos(50));
        // After disableTos key 50 reads 0, while key 5 still reads 184.
        TosController.disableTos();
        assertEquals(0, TosController.getTos(50));
        assertEquals(184, TosController.getTos(5));
    }

    @Test
    @Config(shadows = FailingJni.class)
    public void nativeFailureGivesMinus3() {
        assertEquals(-3, TosController.turnTos(6, true));
    }
}

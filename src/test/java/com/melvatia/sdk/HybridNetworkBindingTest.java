/*
 * Checks HybridNetworkBinding, which tries a primary VendorNetworkBinding and turns to a secondary
 * one when the primary fails. prepareChannel runs inside McSpeedAcceleratorTest.dualUp so the
 * secondary's interface is announced up, and VTurboNetworkManagerEx.requestResult controls whether
 * the device grants dual mobile data. The second test checks openChannel without a prior prepare,
 * and that release on the hybrid also releases its secondary.
 */
package com.melvatia.sdk;

import static org.junit.Assert.*;

import android.content.Context;
import android.telephony.vturbo.VTurboNetworkManagerEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HybridNetworkBindingTest {
    @Test
    public void prefersPrimaryFallsBackToSecondary() throws Exception {
        Context ctx = McSpeedAcceleratorTest.vivo();
        // bind type 3: aux Wi-Fi (none on this device), then dual mobile data
        NetworkBinding fallback = TunnelFactory.create(3);
        assertEquals(0, (int) McSpeedAcceleratorTest.dualUp(() -> fallback.prepareChannel(ctx)));
        assertEquals("TYPE_DUAL_MOBILE", fallback.getTypeName());
        // After a successful prepare the status is 2; the second test shows 1 after openChannel
        // and 0 after release.
        assertEquals(2, fallback.getStatus());
        fallback.release(ctx);
        NetworkBinding preferred = new HybridNetworkBinding(new VendorNetworkBinding(6), new VendorNetworkBinding(5));
        assertEquals(0, (int) McSpeedAcceleratorTest.dualUp(() -> preferred.prepareChannel(ctx)));
        assertEquals(6, preferred.getNetworkType());
        preferred.release(ctx);
        // the device refuses dual mobile data too: the secondary's own failure is returned
        VTurboNetworkManagerEx.requestResult = 1;
        NetworkBinding refused = TunnelFactory.create(3);
        // With the request refused, prepare returns -105 and the binding still reports network
        // type 6.
        assertEquals(-105, refused.prepareChannel(ctx));
        assertEquals(6, refused.getNetworkType());
        // requestResult is set back to 0 so later calls see a device that grants the request.
        VTurboNetworkManagerEx.requestResult = 0;
        // When the primary fails and there is no secondary, prepareChannel returns -109, while
        // openChannel in the next test returns -102.
        assertEquals(-109, new HybridNetworkBinding(new VendorNetworkBinding(5), null).prepareChannel(ctx));
    }

    @Test
    public void openBeforePrepareKeepsPrimaryFailureAndReleasesBoth() throws Exception {
        Context ctx = McSpeedAcceleratorTest.vivo();
        // no aux Wi-Fi on this device and no secondary: the primary's failure is the result
        assertEquals(-102, new HybridNetworkBinding(new VendorNetworkBinding(5), null).openChannel(ctx));
        VendorNetworkBinding dual = new VendorNetworkBinding(6);
        NetworkBinding both = new HybridNetworkBinding(new VendorNetworkBinding(5), dual);
        // openChannel succeeds through the secondary without dualUp, leaving it at status 1.
        assertEquals(0, both.openChannel(ctx));
        assertEquals(1, dual.getStatus());
        both.release(ctx);
        assertEquals(0, dual.getStatus());
    }
}

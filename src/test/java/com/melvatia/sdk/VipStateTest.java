/*
 * Exercises VipState's static fields. toCacheKey joins server IP, host, port and cache time with
 * "#", and gives an empty string while cacheTime is 0. reset clears the VIP IP, sessionId and
 * lastUpdateTime only when lastUpdateTime is nonzero, and it leaves token and the cache key alone.
 * Switches 4, 9 and -1 are checked.
 */
package com.melvatia.sdk;

import static org.junit.Assert.*;

import org.junit.Test;

public class VipStateTest {
    @Test
    public void cacheKeyResetAndSwitches() {
        VipState.cacheTime = 0;
        assertEquals("", VipState.toCacheKey());
        VipState.serverIp = "1.1.1.1";
        VipState.serverHost = "h";
        VipState.serverPort = 80;
        VipState.cacheTime = 5;
        assertEquals("1.1.1.1#h#80#5", VipState.toCacheKey());

        VipState.setVipIp("2.2.2.2");
        VipState.lastUpdateTime = 0;
        // With lastUpdateTime at 0, reset leaves the VIP IP as it was.
        VipState.reset();
        assertEquals("2.2.2.2", VipState.getVipIp());
        VipState.lastUpdateTime = 9;
        VipState.token = "t";
        VipState.sessionId = "s";
        VipState.reset();
        assertEquals("0.0.0.0", VipState.getVipIp());
        assertEquals("", VipState.sessionId);
        assertEquals(0, VipState.lastUpdateTime);
        assertEquals("t", VipState.token);
        assertEquals("1.1.1.1#h#80#5", VipState.toCacheKey());

        assertTrue(VipState.isSwitchOn(4));
        VipState.setSwitch(4, false);
        assertFalse(VipState.isSwitchOn(4));
        VipState.setSwitch(9, true);
        // Switch 9 stays off even after being set to true, and -1 reads as off.
        assertFalse(VipState.isSwitchOn(9));
        assertFalse(VipState.isSwitchOn(-1));
        // Switch 4 is turned back on because VipState is static and shared with other tests.
        VipState.setSwitch(4, true);
    }
}

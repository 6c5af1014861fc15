/*
 * Checks that Rule.toString prints order, quoted expression, quoted reason and status under the
 * label KartinRule.
 */
package com.melvatia.sdk;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RuleTest {
    @Test
    public void toStringListsFields() {
        Rule r = new Rule();
        r.order = 2;
        r.expression = "x>1";
        r.reason = "r";
        r.status = 1;
        assertEquals("KartinRule{order=2, expression='x>1', reason='r', status=1}", r.toString());
    }
}

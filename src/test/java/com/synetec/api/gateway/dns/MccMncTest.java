/*
 * Checks MccMnc's mapping of mobile country codes to lowercase ISO codes, both by instance and by
 * static call, and that an unknown or null code gives null.
 */
package com.synetec.api.gateway.dns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class MccMncTest {

    @Test
    public void countryCodesFollowTheLastPutAndUnknownCodesHaveNone() {
        assertEquals("in", new MccMnc(404, 45).isoCountryCode());
        assertEquals("in", MccMnc.isoCountryCode(405));
        assertEquals("us", MccMnc.isoCountryCode(310));
        assertEquals("ps", MccMnc.isoCountryCode(425));
        assertNull(MccMnc.isoCountryCode(999));
        assertNull(new MccMnc(null, null).isoCountryCode());
    }
}

/*
 * Checks what GateWaySdk derives from its work mode: the gateway host and the four retry entries
 * built on it, and the key and secret read from the meta-data named for the mode. It also checks
 * that turning on transparent requests switches the gateway off in the config in force.
 */
package com.synetec.api.gateway;

import static com.synetec.api.gateway.GatewayTestSupport.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.synetec.api.gateway.config.GatewayConfig;
import com.synetec.api.gateway.config.GatewayConfigManager;
import com.synetec.api.gateway.config.WorkMode;
import com.synetec.api.gateway.request.RequestInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GateWaySdkTest {

    @Test
    public void eachModePicksItsHostForAllFourRetryEntries() {
        GateWaySdk.init(context(), WorkMode.MODE_TEST);
        assertRetryEntries("test-gateway.vendor.example");
        GateWaySdk.setWorkMode(WorkMode.MODE_PRE);
        assertRetryEntries("pre-gateway.vendor.example");
        GateWaySdk.setWorkMode(WorkMode.MODE_ONLINE);
        assertRetryEntries("gateway.vendor.example");
    }

    private static void assertRetryEntries(String host) {
        assertEquals(host, GateWaySdk.getHost());
        List<RequestInfo> entries = GateWaySdk.getRetryLogic();
        // One row per retry entry, as {isUseGatewayDns, isUseOriginHost}: the first keeps the
        // origin host and system DNS, the second and fourth use gateway DNS, and the third uses
        // neither.
        boolean[][] flags = {{false, true}, {true, false}, {false, false}, {true, false}};
        assertEquals(flags.length, entries.size());
        for (int i = 0; i < flags.length; i++) {
            assertEquals(host, entries.get(i).host);
            assertEquals(flags[i][0], entries.get(i).isUseGatewayDns());
            assertEquals(flags[i][1], entries.get(i).isUseOriginHost());
        }
    }

    @Test
    public void credentialsComeFromTheMetaDataOfTheCurrentMode() {
        GateWaySdk.init(context(), WorkMode.MODE_TEST);
        // No test-mode meta-data is present yet, and both getters give "".
        assertEquals("", GateWaySdk.getKey());
        assertEquals("", GateWaySdk.getSecret());

        GatewayTestSupport.putTestCredentials();
        assertEquals(GatewayTestSupport.KEY, GateWaySdk.getKey());
        assertEquals(GatewayTestSupport.SECRET, GateWaySdk.getSecret());
        // Only the test-mode keys are present, so in online mode the key is null rather than "".
        GateWaySdk.setWorkMode(WorkMode.MODE_ONLINE);
        assertNull(GateWaySdk.getKey());
    }

    @Test
    public void transparentRequestsTurnTheGatewayOff() {
        GateWaySdk.init(context(), WorkMode.MODE_TEST);
        // The gateway is switched on first, so the later false can only come from
        // setTransparentRequest.
        GatewayConfigManager.getInstance().setConfig(new GatewayConfig().newBuilder().setUseGateway(true).build());
        GateWaySdk.setTransparentRequest(true);
        assertFalse(GatewayConfigManager.getInstance().getConfig().isUseGateway());
    }
}

/*
 * Tests HostStore and HostInfo. A host's IPs, ports, counters, outcome window and server flag
 * survive a save and a reload into a new instance. HostInfo takes IPv4 addresses only, each once.
 * Each outcome shifts into a 64-bit window. A sync posts a signed report per domain with the SIM
 * country, recent DNS answers and failing IPs, then applies the reply's health lists and interval;
 * a second sync inside that interval sends nothing.
 */
package com.synetec.api.gateway.dns;

import static com.synetec.api.gateway.GatewayTestSupport.awaitBackground;
import static com.synetec.api.gateway.GatewayTestSupport.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.synetec.api.gateway.GateWaySdk;
import com.synetec.api.gateway.GatewayTestSupport;
import com.synetec.api.gateway.config.WorkMode;
import com.synetec.api.gateway.utils.SafeStringUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class HostStoreTest {

    @Before
    public void setUp() throws Exception {
        GatewayTestSupport.dropInstance(HostStore.class);
        // hostInfos is static and outlives the dropped instance, so it is cleared too.
        HostStore.hostInfos.clear();
        GateWaySdk.init(context(), WorkMode.MODE_TEST);
        // Lets init's background work finish before the test changes the host store.
        awaitBackground();
    }

    @Test
    public void saveAndLoadKeepHostsIpsCountersWindowAndServerFlag() throws Exception {
        HostInfo host = HostStore.getInstance().getHostInfo("api.app.example");
        host.addIpInfo("127.0.0.5", 8443);
        host.success("127.0.0.5");
        host.fail("127.0.0.5");
        host.findIPInfo("127.0.0.5").setFromServer(true);
        // Records one success then one failure on port 8443, flagged as from the server, and saves
        // it all; a new instance loaded from the saved text must give back each value.
        HostStore.getInstance().save(false);

        GatewayTestSupport.dropInstance(HostStore.class);
        HostStore.hostInfos.clear();
        IPInfo loaded = HostStore.getInstance().cloneHostInfo("api.app.example").findIPInfo("127.0.0.5");
        assertEquals(8443, loaded.getPort());
        assertEquals(1, loaded.getSuccessCount());
        assertEquals(1, loaded.getFailCount());
        // The window is 64 bits with the newest outcome lowest, 1 for success and 0 for failure:
        // from all ones, the success shifts in a 1 and the failure a 0, giving ...fffe.
        assertEquals("fffffffffffffffe", loaded.getRoundCheck().toString(16));
        assertTrue(loaded.isFromServer());
    }

    @Test
    public void hostInfoTakesEachIPv4OnceAndTheWindowShiftsInEachOutcome() throws Exception {
        HostInfo host = new HostInfo("api.app.example");
        host.addIp(new InetSocketAddress(InetAddress.getByName("::1"), 443));
        host.addIp(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 443));
        host.addIpList(Arrays.asList(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 8443),
                new InetSocketAddress(InetAddress.getByName("127.0.0.3"), 443)));
        assertEquals(2, host.getIpInfoList().size());
        assertEquals(443, host.findIPInfo("127.0.0.1").getPort());

        IPInfo ip = host.findIPInfo("127.0.0.3");
        ip.fail();
        ip.fail();
        // From all ones, two failures give ...fc (binary ...1100); a success then shifts this to
        // ...1000 and sets the low bit, giving ...f9.
        assertEquals("fffffffffffffffc", ip.getRoundCheck().toString(16));
        ip.success();
        assertEquals("fffffffffffffff9", ip.getRoundCheck().toString(16));
    }

    @Test
    public void syncReportsTheIpsAndAppliesTheHealthLists() throws Exception {
        // A SIM operator with MCC 460, which the report below sends as gecCode CN.
        Shadows.shadowOf((TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE))
                .setSimOperator("46001");
        HostInfo backup = HostStore.getInstance().getHostInfo("test-gateway.example");
        backup.addIpInfo("127.0.0.9", 443);
        IPInfo dead = backup.findIPInfo("127.0.0.9");
        dead.setFromServer(true);
        // A window of "0": all 64 recent outcomes are failures.
        dead.setRoundCheck("0");
        MockWebServer gateway = GatewayTestSupport.startGateway();
        GatewayTestSupport.putTestCredentials();
        // Health lists for two domains; the ::1 in the first is ignored, as the gateway host ends
        // with one IP.
        gateway.enqueue(new MockResponse().setBody("{\"data\":["
                + "{\"domain\":\"test-gateway.vendor.example\",\"intervalHours\":2,\"healthList\":[\"127.0.0.7\",\"::1\"]},"
                + "{\"domain\":\"test-gateway.example\",\"intervalHours\":9,\"healthList\":[\"127.0.0.9\"]}]}"));
        HostStore.getInstance().sync();
        awaitBackground();

        RecordedRequest report = gateway.takeRequest();
        assertEquals("POST /gateway/address/v1/report HTTP/1.1", report.getRequestLine());
        assertFalse(report.getHeader("x-tr-signature").isEmpty());
        JSONArray data = new JSONObject(report.getBody().readUtf8()).getJSONArray("data");
        JSONObject backupReport = null;
        for (int i = 0; i < data.length(); i++) {
            if (data.getJSONObject(i).getString("domain").equals("test-gateway.example")) {
                backupReport = data.getJSONObject(i);
            }
        }
        assertEquals("CN", backupReport.getString("gecCode"));
        JSONArray answers = backupReport.getJSONArray("recentDnsAnswer");
        assertEquals(1, answers.length());
        assertEquals("203.0.113.1", answers.getJSONObject(0).getString("ip"));
        assertEquals(64, answers.getJSONObject(0).getDouble("score"), 0);
        assertEquals("127.0.0.9", backupReport.getJSONArray("errors").getJSONObject(0).getString("ip"));

        HostInfo gatewayHost = HostStore.getInstance().cloneHostInfo("test-gateway.vendor.example");
        assertEquals(1, gatewayHost.getIpInfoList().size());
        assertTrue(gatewayHost.findIPInfo("127.0.0.7").isFromServer());
        assertTrue(dead.isFromServer());
        assertEquals("ffffffffffffffff", dead.getRoundCheck().toString(16));
        assertFalse(backup.findIPInfo("203.0.113.1").isFromServer());
        String saved = SafeStringUtils.getInstance(context()).getString("host_store");
        // Of the intervals 2 and 9, the one saved is 2.
        assertEquals(2, new JSONObject(saved).getInt("interval"));

        HostStore.getInstance().sync();
        awaitBackground();
        // Still 1: a sync inside the saved interval sends nothing.
        assertEquals(1, gateway.getRequestCount());
        gateway.shutdown();
    }
}

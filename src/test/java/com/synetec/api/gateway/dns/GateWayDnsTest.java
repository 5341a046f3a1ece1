/*
 * Checks that GateWayDns answers from HostStore only while its flag is set and the host holds IPs,
 * and asks the system in every other case.
 */
package com.synetec.api.gateway.dns;

import static com.synetec.api.gateway.GatewayTestSupport.context;
import static org.junit.Assert.assertEquals;

import com.synetec.api.gateway.GateWaySdk;
import com.synetec.api.gateway.config.WorkMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GateWayDnsTest {

    @Test
    public void answersFromHeldIpsWhileTheFlagIsSet() throws Exception {
        GateWaySdk.init(context(), WorkMode.MODE_TEST);
        GateWayDns dns = GateWayDns.getInstance();
        dns.setIsUseGatewayDns(true);
        // The flag is set, but localhost holds no IPs, so the system answers.
        assertEquals("127.0.0.1", dns.lookup("localhost").get(0).getHostAddress());

        HostStore.getInstance().getHostInfo("api.app.example").addIpInfo("127.0.0.2", 443);
        List<InetAddress> held = dns.lookup("api.app.example");
        assertEquals(1, held.size());
        assertEquals("127.0.0.2", held.get(0).getHostAddress());
        // The answer keeps the looked-up host name alongside the held IP.
        assertEquals("api.app.example", held.get(0).getHostName());
        assertEquals("127.0.0.1", dns.lookup("localhost").get(0).getHostAddress());

        dns.setIsUseGatewayDns(false);
        assertEquals("127.0.0.1", dns.lookup("api.app.example").get(0).getHostAddress());
    }
}

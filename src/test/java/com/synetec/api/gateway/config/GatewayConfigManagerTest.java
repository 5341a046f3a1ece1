/*
 * Tests how GatewayConfigManager gets its config. Init fetches it signed from the local gateway in
 * the background, applies it and saves the raw JSON, and a later sync inside the refresh interval
 * fetches nothing. A config with a zero connect timeout is neither applied nor saved, so the next
 * sync fetches again. A saved config is restored at start only when it has a requestTimeout.
 */
package com.synetec.api.gateway.config;

import static com.synetec.api.gateway.GatewayTestSupport.awaitBackground;
import static com.synetec.api.gateway.GatewayTestSupport.context;
import static com.synetec.api.gateway.GatewayTestSupport.dropInstance;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.synetec.api.gateway.GateWaySdk;
import com.synetec.api.gateway.GatewayTestSupport;
import com.synetec.api.gateway.dns.HostStore;
import com.synetec.api.gateway.utils.SafeStringUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class GatewayConfigManagerTest {
    /**
     * Has a requestTimeout and an hour's refreshInterval (3600000 ms), so it is kept when
     * restored, and a sync right after the fetch stays inside its interval.
     */
    private static final String CONFIG = "{\"useGateway\":true,\"maxRetryTime\":2,\"connectTimeout\":4000,"
            + "\"requestTimeout\":5000,\"refreshInterval\":3600000}";

    private MockWebServer gateway;

    @Before
    public void setUp() throws Exception {
        // The singletons would otherwise carry config and hosts over from an earlier test.
        dropInstance(GatewayConfigManager.class);
        dropInstance(HostStore.class);
        gateway = GatewayTestSupport.startGateway();
        GatewayTestSupport.putTestCredentials();
    }

    @After
    public void tearDown() throws Exception {
        gateway.shutdown();
    }

    @Test
    public void initFetchesSignedConfigAndKeepsItForTheRefreshInterval() throws Exception {
        // Replies are served in order: first the config for init's fetch, then an empty list for
        // the host sync that follows it.
        gateway.enqueue(new MockResponse().setBody(CONFIG));
        gateway.enqueue(new MockResponse().setBody("{\"data\":[]}"));
        GateWaySdk.init(context(), WorkMode.MODE_TEST);
        awaitBackground();

        RecordedRequest fetch = gateway.takeRequest();
        assertEquals("/gateway/sdk/config?app=" + context().getPackageName() + "&sdkVersion=1.0.1.1",
                fetch.getPath());
        // The Host header names the test-mode gateway although the connection goes to this
        // machine.
        assertEquals("test-gateway.vendor.example", fetch.getHeader("Host"));
        assertEquals(GatewayTestSupport.KEY, fetch.getHeader("x-tr-key"));
        // The key header and a non-empty signature show the fetch was signed with the test
        // credentials.
        assertFalse(fetch.getHeader("x-tr-signature").isEmpty());
        GatewayConfig config = GatewayConfigManager.getInstance().getConfig();
        assertTrue(config.isUseGateway());
        assertEquals(2, config.getMaxRetryTime());
        assertEquals(4000, config.getConnectTimeout());
        // The reply body is saved verbatim under gateway_config.
        assertEquals(CONFIG, SafeStringUtils.getInstance(context()).getString("gateway_config"));

        GatewayConfigManager.getInstance().syncConfig();
        awaitBackground();
        // Still 2: the sync inside the refresh interval made no request.
        assertEquals(2, gateway.getRequestCount());
    }

    @Test
    public void configWithoutConnectTimeoutIsRefusedAndFetchedAgain() throws Exception {
        // A connect timeout of 0 gets this config refused despite its useGateway of true.
        gateway.enqueue(new MockResponse().setBody("{\"useGateway\":true,\"connectTimeout\":0}"));
        gateway.enqueue(new MockResponse().setBody("{\"data\":[]}"));
        GateWaySdk.init(context(), WorkMode.MODE_TEST);
        awaitBackground();
        assertFalse(GatewayConfigManager.getInstance().getConfig().isUseGateway());
        assertEquals("", SafeStringUtils.getInstance(context()).getString("gateway_config"));

        GatewayConfigManager.getInstance().syncConfig();
        awaitBackground();
        // Config fetch, host sync, then a second config fetch, since nothing was kept from the
        // first.
        assertEquals(3, gateway.getRequestCount());
    }

    @Test
    public void nextStartRestoresSavedConfigOnlyWithRequestTimeout() throws Exception {
        SafeStringUtils store = SafeStringUtils.getInstance(context());
        // A sync time of now and a saved config stand for an earlier run; the restored config is
        // in force at once, with no awaitBackground before the assertion.
        store.saveLong("last_config_sync_time", System.currentTimeMillis());
        store.saveString("gateway_config", CONFIG);
        GateWaySdk.init(context(), WorkMode.MODE_TEST);
        assertTrue(GatewayConfigManager.getInstance().getConfig().isUseGateway());

        dropInstance(GatewayConfigManager.class);
        // The same config without requestTimeout: the new manager ignores it and keeps the
        // defaults.
        store.saveString("gateway_config", "{\"useGateway\":true,\"connectTimeout\":4000}");
        GatewayConfig config = GatewayConfigManager.getInstance().getConfig();
        assertFalse(config.isUseGateway());
        assertEquals(GatewayConstants.DEFAULT_CONFIG.DEFUALT_MAX_RETRY_TIME, config.getMaxRetryTime());
    }
}

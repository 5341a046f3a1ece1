/*
 * Drives an app's OkHttpClient, built from GatewayHostInterceptor, NetWorkInterceptor and
 * GateWayDns, against the local gateway. It checks five things: a failed attempt is retried
 * through the gateway, signed and with analytics events; retries end at the last retry entry or at
 * maxRetryTime; a one-entry list rethrows the first failure; URLs outside useGatewayUrlList, or
 * sent with the gateway off, go out once unchanged; and non-GET requests lose their
 * Accept-Encoding.
 */
package com.synetec.api.gateway.interceptor;

import static com.synetec.api.gateway.GatewayTestSupport.awaitBackground;
import static com.synetec.api.gateway.GatewayTestSupport.context;
import static com.synetec.api.gateway.GatewayTestSupport.events;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.synetec.api.gateway.GateWaySdk;
import com.synetec.api.gateway.GatewayTestSupport;
import com.synetec.api.gateway.config.GatewayConfig;
import com.synetec.api.gateway.config.GatewayConfigManager;
import com.synetec.api.gateway.config.RemoteConfig;
import com.synetec.api.gateway.config.WorkMode;
import com.synetec.api.gateway.dns.GateWayDns;
import com.transsion.json.Tson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

/**
 * An app's client as the README joins it. down.app.example resolves nowhere, so its first attempt
 * fails; the gateway and api.app.example are both played by the local gateway.
 */
@RunWith(RobolectricTestRunner.class)
public class NetWorkInterceptorTest {
    private MockWebServer gateway;
    private OkHttpClient client;

    @Before
    public void setUp() throws Exception {
        // Credentials go in before init, and init's background work is awaited before the gateway
        // is started.
        GatewayTestSupport.putTestCredentials();
        GateWaySdk.init(context(), WorkMode.MODE_TEST);
        awaitBackground();
        gateway = GatewayTestSupport.startGateway();
        client = new OkHttpClient.Builder()
                .addInterceptor(new GatewayHostInterceptor())
                .addInterceptor(new NetWorkInterceptor())
                .dns(GateWayDns.getInstance())
                .build();
        // Gateway on, up to 3 retries, and a 5 s read timeout.
        useConfig(true, 3, 5000);
    }

    @After
    public void tearDown() throws Exception {
        gateway.shutdown();
    }

    private static void useConfig(boolean useGateway, int maxRetryTime, int readTimout) {
        // The config names down.app.example/ and api.app.example/v1/ as the prefixes that may use
        // the gateway; requestTimeout is left out.
        RemoteConfig remote = Tson.fromJson("{\"useGateway\":" + useGateway + ",\"maxRetryTime\":" + maxRetryTime
                + ",\"connectTimeout\":5000,\"readTimout\":" + readTimout + ",\"writeTimout\":5000,\"useGatewayUrlList\":["
                + "{\"urlPrefix\":\"https://down.app.example/\"},{\"urlPrefix\":\"https://api.app.example/v1/\"}]}",
                RemoteConfig.class);
        // Builds from a fresh GatewayConfig, so each call overwrites every field set by the
        // previous one.
        GatewayConfigManager.getInstance().setConfig(new GatewayConfig().newBuilder().setRemoteConfig(remote).build());
    }

    private Response get(String url) throws Exception {
        return client.newCall(new Request.Builder().url(url).build()).execute();
    }

    @Test
    public void failedAttemptIsRetriedSignedOnTheGatewayAndRecorded() throws Exception {
        gateway.enqueue(new MockResponse().setBody("ok"));
        // down.app.example resolves nowhere, so the first attempt fails, and the retry reaches the
        // local gateway, whose one reply comes back.
        assertEquals("ok", get("https://down.app.example/v1/items?id=1").body().string());

        RecordedRequest retry = gateway.takeRequest();
        assertEquals(1, gateway.getRequestCount());
        // The retried request keeps the original host, with its port, in Host, keeps path and
        // query unchanged, and is signed.
        assertEquals("down.app.example:443", retry.getHeader("Host"));
        assertEquals("/v1/items?id=1", retry.getPath());
        assertFalse(retry.getHeader("x-tr-signature").isEmpty());

        List<String> attempts = events("gw_con_detail_result");
        // One detail event per attempt: the direct one failed on DNS and the IP-connect one
        // succeeded; there is one summary event for the call, with retry_time=1.
        assertEquals(2, attempts.size());
        assertTrue(attempts.get(0).contains("is_ipconnect=false"));
        assertTrue(attempts.get(0).contains("result=java.net.UnknownHostException"));
        assertTrue(attempts.get(1).contains("is_ipconnect=true"));
        assertTrue(attempts.get(1).contains("result=success"));
        List<String> results = events("gw_con_result");
        assertEquals(1, results.size());
        for (String field : new String[]{"use_gateway=true", "retry_time=1", "response_code=200", "result=success",
                "origin_url=https://down.app.example/v1/items?id=1", "sdk_version=1.0.1.1"}) {
            assertTrue(field, results.get(0).contains(field));
        }
    }

    @Test
    public void retriesStopAtTheListEndAndAtMaxRetryTime() throws Exception {
        gateway.enqueue(new MockResponse().setResponseCode(500));
        gateway.enqueue(new MockResponse().setResponseCode(502));
        gateway.enqueue(new MockResponse().setResponseCode(503));
        assertEquals(503, get("https://down.app.example/v1/items").code());
        // The first attempt fails on DNS without reaching the gateway; the other three of the four
        // retry entries each get a 5xx, and the last reply, 503, is returned.
        assertEquals(3, gateway.getRequestCount());

        useConfig(true, 1, 500);
        // One retry allowed and a 500 ms read timeout; the gateway sends no reply, so the retry
        // times out.
        gateway.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        try {
            get("https://down.app.example/v1/other");
            fail();
        } catch (SocketTimeoutException expected) {
            // One more request than before, 3 + 1, and the timeout is rethrown.
            assertEquals(4, gateway.getRequestCount());
        }
        // One summary event per call, the failed one included.
        assertEquals(2, events("gw_con_result").size());
    }

    @Test
    public void singleEntryFailureIsRethrown() throws Exception {
        // Leaves only the first retry entry in the list the interceptor reads; its failure is
        // rethrown as is, and the gateway is never contacted.
        GateWaySdk.getRetryLogic().subList(1, 4).clear();
        try {
            get("https://down.app.example/v1/items");
            fail();
        } catch (UnknownHostException expected) {
            assertEquals(0, gateway.getRequestCount());
        }
    }

    @Test
    public void requestsOutsideTheGatewayGoOutOnceUnchanged() throws Exception {
        gateway.enqueue(new MockResponse().setResponseCode(500));
        // /other is outside api.app.example/v1/, so the 500 is returned without a retry.
        assertEquals(500, get("https://api.app.example/other").code());
        // Gateway off: even a URL under a listed prefix goes out once, unchanged.
        useConfig(false, 3, 5000);
        gateway.enqueue(new MockResponse().setBody("plain"));
        assertEquals("plain", get("https://api.app.example/v1/items").body().string());

        assertEquals(2, gateway.getRequestCount());
        for (int i = 0; i < 2; i++) {
            RecordedRequest request = gateway.takeRequest();
            // Both requests went out as sent: the plain Host and no signature.
            assertEquals("api.app.example", request.getHeader("Host"));
            assertNull(request.getHeader("x-tr-signature"));
        }
        // The first call's summary records use_gateway=false though the gateway was on; its URL is
        // outside the list.
        assertTrue(events("gw_con_result").get(0).contains("use_gateway=false"));
    }

    @Test
    public void acceptEncodingIsDroppedFromNonGetGatewayRequestsOnly() throws Exception {
        gateway.enqueue(new MockResponse());
        gateway.enqueue(new MockResponse());
        // The same URL and header for both requests; /other is outside the listed prefixes.
        Request.Builder request = new Request.Builder().url("https://api.app.example/other").header("Accept-Encoding", "br");
        client.newCall(request.post(RequestBody.create(MediaType.parse("text/plain"), "x")).build()).execute().close();
        client.newCall(request.get().build()).execute().close();
        // The POST's br is removed, so OkHttp adds its own gzip; the GET keeps br.
        assertEquals("gzip", gateway.takeRequest().getHeader("Accept-Encoding"));
        assertEquals("br", gateway.takeRequest().getHeader("Accept-Encoding"));
    }
}

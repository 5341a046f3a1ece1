/*
 * Plays an app that sends through the SDK. It gives the application test-mode credentials as
 * manifest meta-data, starts the SDK in test mode, then sends a GET and a POST with an
 * OkHttpClient built from the SDK's two interceptors and its Dns, printing each status and body
 * size. The meta-data must be in place before GateWaySdk.init, and init must run before the client
 * sends.
 */
package com.synetec.api.gateway.example;

import android.app.Application;
import android.os.Bundle;

import com.synetec.api.gateway.GateWaySdk;
import com.synetec.api.gateway.config.WorkMode;
import com.synetec.api.gateway.dns.GateWayDns;
import com.synetec.api.gateway.interceptor.GatewayHostInterceptor;
import com.synetec.api.gateway.interceptor.NetWorkInterceptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * An app's use of the SDK, with Robolectric as the Android host. Run it against a local server:
 * mvn -q test -Dtest=GatewayExample -Dexample.url=http://127.0.0.1:8000/
 */
@RunWith(RobolectricTestRunner.class)
public class GatewayExample {

    @Test
    public void sendThroughTheSdk() throws Exception {
        // Sends Android log lines, the SDK's own among them, to standard output.
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        // What the app's manifest gives as <meta-data> for the test mode.
        Bundle metaData = new Bundle();
        metaData.putString("gateway_key_test", "example-key");
        // The secret is given Base64-encoded, the form DefaultCredential holds.
        metaData.putString("gateway_secret_test", "ZXpwuXNnPB7fEIOgDVM=");
        // Writes the bundle into the shadowed package info, where the SDK's reads of the
        // application's meta-data find it.
        Shadows.shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;

        // Application.onCreate
        GateWaySdk.init(app, WorkMode.MODE_TEST);

        // GateWayDns is the shared instance whose flag NetWorkInterceptor sets before each
        // attempt, so lookups follow the interceptor's choice for that attempt.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new GatewayHostInterceptor())
                .addInterceptor(new NetWorkInterceptor())
                .dns(GateWayDns.getInstance())
                .build();
        // Set example.url to aim elsewhere; without it both requests go to a server on local port
        // 8000.
        String url = System.getProperty("example.url", "http://127.0.0.1:8000/");
        Request get = new Request.Builder().url(url).build();
        Request post = new Request.Builder().url(url)
                .post(RequestBody.create(MediaType.parse("application/json"), "{\"hello\":\"gateway\"}")).build();
        for (Request request : new Request[]{get, post}) {
            // try-with-resources closes each response after its body is read in full, releasing
            // the connection for the next request.
            try (Response response = client.newCall(request).execute()) {
                System.out.println(request.method() + " " + url + " -> " + response.code()
                        + ", body " + response.body().bytes().length + " bytes");
            }
        }
    }
}

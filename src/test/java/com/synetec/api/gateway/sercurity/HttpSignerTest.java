/*
 * Checks that HttpSigner.doSign adds app, key, nonce and timestamp headers to a request, and that
 * its x-tr-signature equals a Base64 HMAC-SHA256 rebuilt here over the expected canonical text.
 * The SDK is initialised and test credentials stored before signing.
 */
package com.synetec.api.gateway.sercurity;

import static com.synetec.api.gateway.GatewayTestSupport.context;
import static org.junit.Assert.assertEquals;

import com.synetec.api.gateway.GateWaySdk;
import com.synetec.api.gateway.GatewayTestSupport;
import com.synetec.api.gateway.config.WorkMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Request;

/**
 * Robolectric supplies the Android Context used by init and the package-name header.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpSignerTest {

    @Test
    public void signatureIsHmacOfTheCanonicalText() throws Exception {
        GateWaySdk.init(context(), WorkMode.MODE_TEST);
        GatewayTestSupport.putTestCredentials();
        // The query is unsorted and percent-encoded, with one valueless parameter and one empty
        // name, which the expected path omits.
        Request signed = HttpSigner.doSign(new Request.Builder()
                .url("https://api.app.example/v1/items?b=2&a=x%20y&flag&=z&c=1%262")
                .header("content-type", "application/json")
                .header("x-tr-headers", "x-custom")
                .header("x-custom", "1")
                .build());

        assertEquals(context().getPackageName(), signed.header("x-tr-app"));
        assertEquals(GatewayTestSupport.KEY, signed.header("x-tr-key"));
        assertEquals(10, signed.header("x-tr-nonce").length());
        // Expected text: method, content-type lines, date, x-custom (listed in x-tr-headers) and
        // the x-tr-* headers by name, then the path with sorted, decoded query, so c=1%262 becomes
        // c=1&2.
        String canonical = "GET\napplication/json\n\napplication/json\n" + signed.header("date") + "\n"
                + "x-custom:1\n"
                + "x-tr-app:" + context().getPackageName() + "\n"
                + "x-tr-key:" + GatewayTestSupport.KEY + "\n"
                + "x-tr-nonce:" + signed.header("x-tr-nonce") + "\n"
                + "x-tr-signature-method:HmacSHA256\n"
                + "x-tr-timestamp:" + signed.header("x-tr-timestamp") + "\n"
                + "/v1/items?a=x y&b=2&c=1&2";
        Mac hmac = Mac.getInstance("HmacSHA256");
        // The HMAC key is the UTF-8 bytes of the test secret.
        hmac.init(new SecretKeySpec("test-secret".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        String expected = Base64.getEncoder().encodeToString(hmac.doFinal(canonical.getBytes(StandardCharsets.UTF_8)));
        assertEquals(expected, signed.header("x-tr-signature"));
    }
}

package com.synetec.api.gateway;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.util.Base64;

import com.synetec.api.gateway.utils.ThreadManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Protocol;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * The gateway played on this machine: MockWebServer over TLS on port 443, which the hosts file
 * names for the gateway and app hosts, with a certificate that the SDK's clients trust.
 */
public final class GatewayTestSupport {
    public static final String KEY = "test-key";
    public static final String SECRET = Base64.encodeToString("test-secret".getBytes(), Base64.NO_WRAP);

    private static HeldCertificate certificate;

    private GatewayTestSupport() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Must run before the SDK builds its clients, which take the trust store then. */
    public static MockWebServer startGateway() throws Exception {
        if (certificate == null) {
            certificate = new HeldCertificate.Builder()
                    .addSubjectAlternativeName("test-gateway.vendor.example")
                    .addSubjectAlternativeName("api.app.example")
                    .build();
            KeyStore trustStore = KeyStore.getInstance("PKCS12");
            trustStore.load(null, null);
            trustStore.setCertificateEntry("gateway", certificate.certificate());
            File file = File.createTempFile("gateway-trust", ".p12");
            file.deleteOnExit();
            try (OutputStream out = new FileOutputStream(file)) {
                trustStore.store(out, "changeit".toCharArray());
            }
            System.setProperty("javax.net.ssl.trustStore", file.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        }
        MockWebServer gateway = new MockWebServer();
        QueueDispatcher replies = new QueueDispatcher();
        replies.setFailFast(true);
        gateway.setDispatcher(replies);
        gateway.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
        gateway.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build()
                .sslSocketFactory(), false);
        gateway.start(443);
        return gateway;
    }

    /** The key and secret of WorkMode.MODE_TEST, as an app's manifest gives them. */
    public static void putTestCredentials() {
        Bundle metaData = new Bundle();
        metaData.putString("gateway_key_test", KEY);
        metaData.putString("gateway_secret_test", SECRET);
        Shadows.shadowOf(context().getPackageManager())
                .getInternalMutablePackageInfo(context().getPackageName()).applicationInfo.metaData = metaData;
    }

    /** Returns once the SDK's background work asked for so far has run. */
    public static void awaitBackground() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        ThreadManager.executeInBackground(done::countDown);
        assertTrue(done.await(30, TimeUnit.SECONDS));
    }

    /** Drops a singleton, so that the next getInstance builds it anew from what is saved. */
    public static void dropInstance(Class<?> type) throws Exception {
        Field instance = type.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The analytics lines that the AthenaCust stand-in wrote for event. */
    public static List<String> events(String event) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("athena")) {
            if (item.msg.startsWith(event + " ")) {
                lines.add(item.msg);
            }
        }
        return lines;
    }
}

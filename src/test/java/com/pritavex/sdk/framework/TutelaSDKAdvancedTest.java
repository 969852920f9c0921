/*
 * Checks which TLS trust decides an upload once the export log server URL points at an HTTPS port
 * of the local server, whose certificate comes from loopback.p12. With only the default socket
 * factory trusting that store, uploadFile succeeds. After uploadUsingCertificate names the
 * library's raw store, the same upload fails, and the server records a single request.
 */
package com.pritavex.sdk.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.pritavex.testsupport.Stubs;
import com.pritavex.utilities.R;
import com.pritavex.utilities.TUUploadFile;
import com.pritavex.utilities.dsc.CPPSharedPreferences;
import com.pritavex.utilities.security.TUSecurity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TutelaSDKAdvancedTest {

    @Test
    public void anUploadToAnotherHostTrustsTheStoreTheUploadCertificateNames() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer server = Stubs.servers();
        Stubs.pointLibraryAt(app, server);
        // The stand-in's own certificate, for 127.0.0.1.
        char[] password = "stand-in".toCharArray();
        KeyStore loopback = KeyStore.getInstance("PKCS12");
        // One PKCS12 store serves as the server's key material and, further down, as the client's
        // trust, so the client accepts exactly that certificate.
        loopback.load(getClass().getResourceAsStream("loopback.p12"), password);
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(loopback, password);
        SSLContext serverTls = SSLContext.getInstance("TLS");
        serverTls.init(keys.getKeyManagers(), null, null);
        // The returned port goes into the upload URL.
        int port = server.startHttps(serverTls);
        // The host app's default trust takes that certificate.
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(loopback);
        SSLContext appTls = SSLContext.getInstance("TLS");
        appTls.init(null, trust.getTrustManagers(), null);
        // This default is JVM-wide for every HttpsURLConnection, and the test does not restore it.
        HttpsURLConnection.setDefaultSSLSocketFactory(appTls.getSocketFactory());
        CPPSharedPreferences stored = new CPPSharedPreferences(app);
        // The stored "tut" configuration is rewritten with its other keys kept, so only the export
        // log URL changes.
        stored.putLatestConfiguration("tut", new JSONObject(stored.getLatestConfiguration("tut"))
                .put("tutExportLogServerUrl", "https://127.0.0.1:" + port + "/upload.php").toString());
        File file = new File(app.getFilesDir(), "TNData_1.zip");
        Files.write(file.toPath(), new byte[] {1, 2, 3});

        assertTrue(TUUploadFile.uploadFile(app, "abc-def-ghi", "TNData", file, false));

        // The library's own store, which does not hold the stand-in's certificate, now decides.
        assertNotNull(TUSecurity.getSSLFactory(app, app.getResources().openRawResource(R.raw.tutelastore)));
        TutelaSDKAdvanced.uploadUsingCertificate(app, R.raw.tutelastore);
        assertFalse(TUUploadFile.uploadFile(app, "abc-def-ghi", "TNData", file, false));
        // A single recorded request shows that the first upload reached the server and the second
        // did not.
        assertEquals(1, server.requests("/upload.php").size());
    }
}

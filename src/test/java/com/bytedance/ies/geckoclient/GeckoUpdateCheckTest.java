/*
 * Starts an HTTPS server with a freshly generated self-signed certificate, then drives a
 * GeckoClient built for one channel through checkUpdate. The server answers the version query with
 * a version-3 package whose url and md5 point at a zip built in memory, and it serves that zip.
 * Any other /gecko/server/ path gets an empty JSON object. The client's listener records each
 * stage as a string and the done listener records the boolean each check ends with. The wait loops
 * sleep and idle the main looper so callbacks posted there can run. The second test swaps the
 * package answer for one that announces only a patch.
 */
package com.bytedance.ies.geckoclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * An update check asks the gecko server for the channel's version, and a newer package that it
 * announces is downloaded, checked against its md5 and unpacked into the client's root; each check
 * that brings an update tells its end.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GeckoUpdateCheckTest {
    /**
     * One value for the keystore, the key and the trust store properties; keytool, KeyStore.load
     * and KeyManagerFactory.init must all get the same one.
     */
    private static final String PASSWORD = "gecko-test";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HttpsServer server;
    private final List<String> queries = new CopyOnWriteArrayList<>();

    @Before
    public void startServer() throws Exception {
        File keyStore = new File(tmp.getRoot(), "server.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "gecko", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost",
                "-ext", "SAN=ip:127.0.0.1", "-validity", "2", "-storetype", "PKCS12",
                "-keystore", keyStore.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                .redirectErrorStream(true).start();
        // keytool exits with 0 on success; any other code stops the test here, before a missing
        // keystore file causes a less clear error.
        assertEquals(0, keytool.waitFor());
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keyStore)) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        // Null trust managers and a null random source select the defaults; the server presents
        // its own key and does not verify clients.
        ssl.init(kmf.getKeyManagers(), null, null);
        // The client trusts the server's certificate through the default trust store.
        System.setProperty("javax.net.ssl.trustStore", keyStore.getPath());
        // Together with the path above, the password and PKCS12 type let the default trust store
        // read the same file that holds the server's key. All three are JVM-wide and are cleared
        // in stopServer.
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

        byte[] zip = packageZip();
        // Lowercase hex of the exact zip bytes, which the client checks after the download.
        // Changing the zip without recomputing this would break that check.
        String md5 = md5(zip);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/gecko/server/package", exchange -> {
            // Records the raw query of each version check; the test reads the first one to check
            // the parameters the client sent.
            queries.add(exchange.getRequestURI().getQuery());
            // Built per request from the bound port, which is known only after create.
            String url = "https://127.0.0.1:" + server.getAddress().getPort() + "/files/effects_v3.zip";
            respond(exchange, ("{\"status\":0,\"data\":[{\"version\":3,\"channel\":\"effects\","
                    + "\"package\":{\"id\":77,\"url\":\"" + url + "\",\"md5\":\"" + md5 + "\"}}]}")
                    .getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/files/effects_v3.zip", exchange -> respond(exchange, zip));
        // HttpServer routes to the longest matching context prefix, so this catch-all answers only
        // /gecko/server/ paths other than package, with an empty JSON object.
        server.createContext("/gecko/server/", exchange -> respond(exchange, "{}".getBytes(StandardCharsets.UTF_8)));
        server.start();
    }

    /**
     * Sends status 200 with the exact body length, then closes the body stream, which completes
     * the exchange.
     */
    private static void respond(com.sun.net.httpserver.HttpExchange exchange, byte[] body) throws java.io.IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    @After
    public void stopServer() {
        server.stop(0);
        // Clears the trust store properties so a later test in the same JVM does not read a
        // keystore from the deleted temporary folder.
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
        System.clearProperty("javax.net.ssl.trustStoreType");
    }

    @Test
    public void checkUpdateDownloadsAndActivatesTheAnnouncedPackage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File root = tmp.newFolder("gecko");
        List<String> events = new CopyOnWriteArrayList<>();
        // Called before with(...); the version query must later carry access_key=access-key.
        GeckoClient.init("access-key", "1.0.0", "did-1");
        GeckoClient client = GeckoClient.with(app, root.getPath(), "did-1")
                .setApiHost("https://127.0.0.1:" + server.getAddress().getPort() + "/")
                .addGeckoPackage(new GeckoPackage("effects"))
                .setGeckoListener(new IGeckoListener() {
                    @Override public void onCheckServerVersionSuccess() { events.add("checked"); }
                    @Override public void onCheckServerVersionFail(Exception e) { events.add("check failed " + e); }
                    @Override public void onDownloadPackageSuccess(int id) { events.add("downloaded " + id); }
                    @Override public void onDownloadPackageFail(int id, Exception e) { events.add("download failed " + e); }
                    @Override public void onActivatePackageSuccess(int id) { events.add("activated " + id); }
                    @Override public void onActivatePackageFail(int id, Exception e) { events.add("activate failed " + e); }
                })
                .create();

        List<Boolean> dones = new CopyOnWriteArrayList<>();
        // Each finished check adds the boolean it ends with, so two checks must give two entries.
        client.setOnCheckDoneListener(dones::add);

        client.checkUpdate("effects");
        // Up to 100 rounds of 100 ms, idling the main looper in each one. The loop stops once a
        // check has ended and activation of package 77 has been recorded.
        for (int i = 0; i < 100 && (dones.isEmpty() || !events.contains("activated 77")); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The exact list shows one pass of check, download, then activation, with no failure
        // events. package_version=0 below shows nothing was installed before.
        assertEquals("[checked, downloaded 77, activated 77]", events.toString());
        String query = queries.get(0);
        assertTrue(query, query.contains("access_key=access-key") && query.contains("package_version=0")
                && query.contains("channel=effects") && query.contains("device_id=did-1"));
        // After activation the client reports version 3 from the server's answer and a dir named
        // after the channel, and the zip's effects/config.json has been unpacked under root.
        GeckoPackage effects = client.getPackageInfo("effects");
        assertEquals(3, effects.getVersion());
        assertEquals("effects", effects.getDir());
        assertEquals("{\"scale\":2}", new String(Files.readAllBytes(
                new File(root, "effects/config.json").toPath()), StandardCharsets.UTF_8));

        // A second check that brings the package again ends too (TCReactNativeObject's checkingUpdate clears on it).
        client.checkUpdate("effects");
        // This loop does not idle the looper; it waits only for a second done entry.
        for (int i = 0; i < 100 && dones.size() < 2; i++) {
            Thread.sleep(100);
        }
        assertEquals("[true, true]", dones.toString());
    }

    @Test
    public void checkThatAnnouncesOnlyAPatchEnds() throws Exception {
        // Replaces the package answer with one that has a patch with empty url and md5 and no
        // package at all.
        server.removeContext("/gecko/server/package");
        server.createContext("/gecko/server/package", exchange -> respond(exchange, ("{\"status\":0,\"data\":[{\"version\":3,"
                + "\"channel\":\"effects\",\"patch\":{\"id\":78,\"url\":\"\",\"md5\":\"\"}}]}").getBytes(StandardCharsets.UTF_8)));
        GeckoClient.init("access-key", "1.0.0", "did-1");
        GeckoClient client = GeckoClient.with(RuntimeEnvironment.getApplication(), tmp.newFolder("gecko").getPath(), "did-1")
                .setApiHost("https://127.0.0.1:" + server.getAddress().getPort() + "/")
                .addGeckoPackage(new GeckoPackage("effects"))
                .create();
        List<Boolean> dones = new CopyOnWriteArrayList<>();
        client.setOnCheckDoneListener(dones::add);

        client.checkUpdate("effects");
        for (int i = 0; i < 100 && dones.isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Only the done flag is checked here; this client has no listener, so the download and
        // activation stages are not observed.
        assertEquals("[true]", dones.toString());
    }

    /**
     * One entry, effects/config.json holding {"scale":2}. The ZipOutputStream must be closed
     * before toByteArray so the zip's central directory is written.
     */
    private static byte[] packageZip() throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ZipOutputStream zos = new ZipOutputStream(bos)) {
            zos.putNextEntry(new ZipEntry("effects/config.json"));
            zos.write("{\"scale\":2}".getBytes(StandardCharsets.UTF_8));
            zos.closeEntry();
        }
        return bos.toByteArray();
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        // %02x keeps leading zeros and prints negative bytes as unsigned, so each byte gives two
        // hex digits and the result is 32 characters.
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}

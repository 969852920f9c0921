// Stand-in for the library's servers, on loopback only: the QoS test server (UDP echo and HTTP
// download/upload), the licence servers (which always refuse), and the upload, public-IP,
// connection-report, push-registration and location-augmentation endpoints, over TLS too on
// request. Not shipped.
package stubserver;

import com.pritavex.utilities.security.TUUploadSaltGenerator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;

public final class StubServer {

    /** One request that an endpoint took, as it arrived. */
    public static final class Request {
        public final String method;
        public final String path;
        public final String query;
        public final String body;

        Request(String method, String path, String query, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        /** The form or query parameters. */
        public Map<String, String> parameters() {
            return decodeForm("GET".equals(method) ? query : body);
        }
    }

    private static final Pattern TEST_FILE = Pattern.compile(".*/testfile(\\d+)(KB|MB|GB)$");
    private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

    private final DatagramSocket udp;
    private final HttpServer http;
    private final File storeDir;
    private final List<Request> requests = new CopyOnWriteArrayList<>();

    private StubServer(InetAddress udpHost, int udpPort, int httpPort, File storeDir) throws IOException {
        this.storeDir = storeDir;
        udp = new DatagramSocket(new InetSocketAddress(udpHost, udpPort));
        http = HttpServer.create(new InetSocketAddress(LOOPBACK, httpPort), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::handle);
    }

    /**
     * Starts the servers. An httpPort of 0 takes a free port; see {@link #httpPort()}.
     */
    public static StubServer start(int udpPort, int httpPort, File storeDir) throws IOException {
        return start(LOOPBACK, udpPort, httpPort, storeDir);
    }

    /** As above, with the UDP echo on the given loopback address (HTTP stays on 127.0.0.1). */
    public static StubServer start(InetAddress udpHost, int udpPort, int httpPort, File storeDir) throws IOException {
        StubServer server = new StubServer(udpHost, udpPort, httpPort, storeDir);
        Thread echo = new Thread(server::echo, "stub-udp-echo");
        echo.setDaemon(true);
        echo.start();
        server.http.start();
        return server;
    }

    /** The address the UDP echo listens on, as the ServerResponseURL setting takes it. */
    public String udpHost() {
        return udp.getLocalAddress().getHostAddress();
    }

    /**
     * Serves the same endpoints over TLS too, on a free port, as the given context sets up (a
     * host other than the vendor's, for an upload that trusts its own certificate store).
     */
    public int startHttps(SSLContext tls) throws IOException {
        HttpsServer https = HttpsServer.create(new InetSocketAddress(LOOPBACK, 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.setExecutor(Executors.newCachedThreadPool());
        https.createContext("/", this::handle);
        https.start();
        return https.getAddress().getPort();
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:port" + path. */
    public String url(String path) {
        return "http://" + LOOPBACK.getHostAddress() + ":" + httpPort() + path;
    }

    /** The requests taken so far whose path ends with the given text. */
    public List<Request> requests(String pathEnd) {
        List<Request> found = new CopyOnWriteArrayList<>();
        for (Request request : requests) {
            if (request.path.endsWith(pathEnd)) {
                found.add(request);
            }
        }
        return found;
    }

    public File storeDir() {
        return storeDir;
    }

    public void stop() {
        udp.close();
        http.stop(0);
    }

    /** QoS server response test: each datagram goes back to its sender as it came. */
    private void echo() {
        byte[] buffer = new byte[65535];
        while (!udp.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                udp.receive(packet);
                udp.send(new DatagramPacket(packet.getData(), packet.getLength(), packet.getSocketAddress()));
            } catch (IOException e) {
                if (!udp.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            Matcher testFile = TEST_FILE.matcher(path);
            if ("GET".equals(method) && testFile.matches()) {
                download(exchange, Long.parseLong(testFile.group(1)) * unit(testFile.group(2)));
                return;
            }
            Request request = new Request(method, path, exchange.getRequestURI().getRawQuery(),
                    new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            if ("PUT".equals(method)) {
                // QoS upload: the body has been read whole.
                answer(exchange, 200, "");
            } else if (path.endsWith("/tokenCheck.php") || path.endsWith("/register.php")) {
                // The licence servers: no key is ever made or passed here.
                requests.add(request);
                answer(exchange, 403, "fail");
            } else if (path.endsWith("/upload.php")) {
                storeUpload(exchange, request);
            } else if (path.endsWith("/checkip.php")) {
                requests.add(request);
                answer(exchange, 200, exchange.getRemoteAddress().getAddress().getHostAddress());
            } else if (path.endsWith("/report") || path.contains("/tutelaconfig/registration")) {
                requests.add(request);
                answer(exchange, 200, "OK");
            } else if (path.contains("/rest/augment/")) {
                requests.add(request);
                augment(exchange, request);
            } else {
                answer(exchange, 404, "Not Found");
            }
        } catch (Exception e) {
            e.printStackTrace();
            answer(exchange, 500, String.valueOf(e));
        }
    }

    private static long unit(String name) {
        switch (name) {
            case "KB":
                return 1024L;
            case "MB":
                return 1024L * 1024L;
            default:
                return 1024L * 1024L * 1024L;
        }
    }

    /** Streams size bytes; the client may stop reading early. */
    private static void download(HttpExchange exchange, long size) throws IOException {
        exchange.sendResponseHeaders(200, size);
        byte[] block = new byte[8192];
        try (OutputStream out = exchange.getResponseBody()) {
            for (long sent = 0; sent < size; sent += block.length) {
                out.write(block, 0, (int) Math.min(block.length, size - sent));
            }
        } catch (IOException clientLeft) {
            exchange.close();
        }
    }

    /**
     * Keeps an uploaded file under storeDir/type/, after checking its salt: the client's hash of
     * this host, the file's CRC and its deployment key.
     */
    private void storeUpload(HttpExchange exchange, Request request) throws IOException {
        String refusal = keepUpload(exchange, request);
        // Recorded once the file is kept, before the client hears the answer.
        requests.add(request);
        answer(exchange, refusal == null ? 200 : 400, refusal == null ? "OK" : refusal);
    }

    /** @return null once the file is kept, or why it was refused. */
    private String keepUpload(HttpExchange exchange, Request request) throws IOException {
        Map<String, String> form = request.parameters();
        String fileName = new File(String.valueOf(form.get("fileName"))).getName();
        String type = "log".equals(form.get("type")) ? "log" : "data";
        if (form.get("file") == null || form.get("salt") == null) {
            return "missing file";
        }
        File folder = new File(storeDir, type);
        folder.mkdirs();
        File stored = new File(folder, fileName);
        Files.write(stored.toPath(), Base64.getUrlDecoder().decode(form.get("file")));
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        if (!form.get("salt").equals(TUUploadSaltGenerator.getSalt(stored, host, form.get("deploymentKey")))) {
            stored.delete();
            return "damaged file";
        }
        return null;
    }

    /** Knows no more of a place than the client sent: answers the client's own location. */
    private static void augment(HttpExchange exchange, Request request) throws IOException, JSONException {
        JSONObject location = new JSONObject(request.body).optJSONObject("location");
        answer(exchange, 200, new JSONObject().put("location", location == null ? new JSONObject() : location).toString());
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buffer = new byte[65536];
        int read;
        while ((read = in.read(buffer)) != -1) {
            data.write(buffer, 0, read);
        }
        return data.toByteArray();
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Splits a form or query and URL-decodes each key and value as UTF-8, as a form server does. */
    static Map<String, String> decodeForm(String form) {
        Map<String, String> values = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) {
            return values;
        }
        for (String pair : form.split("&")) {
            int equals = pair.indexOf('=');
            String key = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }

    /** Usage: StubServer [udpPort] [httpPort] [storeDir]; defaults 10050, 8089, stub-uploads. */
    public static void main(String[] args) throws Exception {
        int udpPort = args.length > 0 ? Integer.parseInt(args[0]) : 10050;
        int httpPort = args.length > 1 ? Integer.parseInt(args[1]) : 8089;
        File store = new File(args.length > 2 ? args[2] : "stub-uploads");
        StubServer server = start(udpPort, httpPort, store);
        System.out.println("Stub servers on 127.0.0.1: UDP " + udpPort + ", HTTP " + server.httpPort() + ", uploads in " + store);
        Thread.currentThread().join();
    }
}

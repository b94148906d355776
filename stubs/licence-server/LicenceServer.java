/*
 * Stand-in for the app's licence server (the backend of ransomware.defender.retrofit.Communicator),
 * which cannot be had. It grants no licence and makes no key:
 *   POST /api/first-time-in  answers the time (epoch seconds, "timestamp") it first saw the device id
 *                            ("mac"), so the app's own 30-day trial rule decides TRIAL or NONE;
 *   POST /api/verify         answers that the code is not registered;
 *   POST /api/register       refuses the code: -5 (bad key format) for a code that is not five groups
 *                            of five letters or digits, else -1 (no such code; it holds none);
 *   POST /api/key            refuses the engine key (HTTP 403);
 *   POST /api/install        records the install statistics and acknowledges them.
 * Kept in the data folder: first-seen.properties (device id = epoch seconds first seen) and
 * installs.jsonl (one received install record per line, with the time received).
 *
 * Run: java stubs/licence-server/LicenceServer.java <port> <dataDir>
 * In-process: LicenceServer.start(port, dataDir) (port 0 picks a free one, returned), LicenceServer.stop().
 * The app reaches it through the system property ransomware.defender.server (default http://127.0.0.1:8087/).
 */
package licenceserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LicenceServer {
    private static HttpServer server;
    private static File dataDir;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8087;
        File dir = new File(args.length > 1 ? args[1] : "licence-data");
        int actual = start(port, dir);
        System.out.println("Licence server stand-in on http://127.0.0.1:" + actual + "/ data " + dir.getAbsolutePath());
    }

    /** Starts the server on 127.0.0.1; returns the port it listens on. */
    public static synchronized int start(int port, File dir) throws IOException {
        if (server != null) {
            throw new IllegalStateException("already running");
        }
        dir.mkdirs();
        dataDir = dir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", LicenceServer::handle);
        server.start();
        return server.getAddress().getPort();
    }

    /** Stops the server, waiting for a request being handled; its handler may take the class lock meanwhile. */
    public static void stop() {
        HttpServer running;
        synchronized (LicenceServer.class) {
            running = server;
            server = null;
        }
        if (running != null) {
            running.stop(0);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (!"POST".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "{\"success\":false,\"message\":\"POST only\"}");
                return;
            }
            switch (exchange.getRequestURI().getPath()) {
                case "/api/first-time-in":
                    firstTimeIn(exchange, body);
                    break;
                case "/api/verify":
                    send(exchange, 200, "{\"success\":true,\"status\":-1,\"code\":-1,\"isRegistered\":false,"
                            + "\"message\":\"Not registered\"}");
                    break;
                case "/api/register":
                    register(exchange, body);
                    break;
                case "/api/key":
                    send(exchange, 403, "{\"keyFormatValid\":false,\"numberOfLicenses\":0}");
                    break;
                case "/api/install":
                    install(exchange, body);
                    break;
                default:
                    send(exchange, 404, "{\"success\":false,\"message\":\"Not found\"}");
            }
        } catch (Exception e) {
            send(exchange, 500, "{\"success\":false,\"status\":-6,\"code\":-6,\"message\":\"Internal error\"}");
        } finally {
            exchange.close();
        }
    }

    private static void firstTimeIn(HttpExchange exchange, String body) throws IOException {
        String device = field(body, "mac");
        if (device == null || device.isEmpty()) {
            send(exchange, 400, "{\"success\":false,\"status\":-5,\"code\":-5,\"message\":\"No device id\"}");
            return;
        }
        long firstSeen = firstSeen(device);
        send(exchange, 200, "{\"success\":true,\"status\":0,\"timestamp\":" + firstSeen + ",\"isRegistered\":false}");
    }

    /** The time this device was first seen, recording now when it is new. */
    private static synchronized long firstSeen(String device) throws IOException {
        File file = new File(dataDir, "first-seen.properties");
        Properties seen = new Properties();
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                seen.load(in);
            }
        }
        String value = seen.getProperty(device);
        if (value != null) {
            return Long.parseLong(value.trim());
        }
        long now = System.currentTimeMillis() / 1000L;
        seen.setProperty(device, Long.toString(now));
        try (OutputStream out = new FileOutputStream(file)) {
            seen.store(out, "device id = epoch seconds first seen");
        }
        return now;
    }

    private static void register(HttpExchange exchange, String body) throws IOException {
        String code = field(body, "key");
        boolean wellFormed = code != null && code.matches("[A-Za-z0-9]{5}(-[A-Za-z0-9]{5}){4}");
        int result = wellFormed ? -1 : -5;
        String message = wellFormed ? "Code doesn't exists" : "Bad key format";
        send(exchange, 200, "{\"success\":false,\"status\":" + result + ",\"code\":" + result
                + ",\"isRegistered\":false,\"message\":\"" + message + "\"}");
    }

    private static synchronized void install(HttpExchange exchange, String body) throws IOException {
        String record = "{\"received\":" + System.currentTimeMillis() / 1000L + ",\"request\":"
                + body.replace('\n', ' ') + "}\n";
        Files.write(new File(dataDir, "installs.jsonl").toPath(), record.getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        send(exchange, 200, "{\"message\":\"Installation recorded\"}");
    }

    /** A string field of a flat JSON object, or null. */
    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(name) + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1).replace("\\\"", "\"").replace("\\\\", "\\") : null;
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

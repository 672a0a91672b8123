// Stand-in for the app's backend: a small HTTP server (the JDK's com.sun.net.httpserver) that
// answers the app's calls from state it keeps in memory. Start it with main() or start().
package talmefen.shoptap.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * The stand-in backend, listening on localhost only. Requests are answered one at a time (the
 * state is locked per request), each logged to stdout as "METHOD path status". The session is
 * the remember_token cookie, set with Set-Cookie by sign-in, sign-up and the Google/Facebook
 * calls.
 */
public final class StandInBackend {
    /** The setting the app reads for its backend URL. */
    public static final String BASE_URL_PROPERTY = "talmefen.baseUrl";
    public static final String DEFAULT_BASE_URL = "http://localhost:8089";

    private final String mBaseUrl;
    private final Api mApi;
    private final HttpServer mServer;
    private final ExecutorService mExecutor;
    private final Gson mGson = new GsonBuilder().disableHtmlEscaping().create();

    private StandInBackend(String baseUrl) throws IOException {
        mBaseUrl = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
        URI uri = URI.create(mBaseUrl);
        InetAddress address = InetAddress.getByName(uri.getHost());
        if (!address.isLoopbackAddress()) {
            address = InetAddress.getLoopbackAddress();
        }
        mApi = new Api(mBaseUrl);
        mServer = HttpServer.create(new InetSocketAddress(address, uri.getPort() == -1 ? 80 : uri.getPort()), 0);
        mServer.createContext("/", this::serve);
        mExecutor = Executors.newFixedThreadPool(4, runnable -> {
            Thread thread = new Thread(runnable, "stand-in-backend");
            thread.setDaemon(true);
            return thread;
        });
        mServer.setExecutor(mExecutor);
        mServer.start();
    }

    /** Starts on the URL the app uses: System property talmefen.baseUrl, else localhost:8089. */
    public static StandInBackend start() {
        return start(System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL));
    }

    /** Starts on http://localhost:port. */
    public static StandInBackend start(int port) {
        return start("http://localhost:" + port);
    }

    /** Starts on the port of the given base URL; every URL it answers begins with that base. */
    public static StandInBackend start(String baseUrl) {
        try {
            return new StandInBackend(baseUrl);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot listen on " + baseUrl, e);
        }
    }

    /** The base URL the answers use, without a trailing slash. */
    public String getBaseUrl() {
        return mBaseUrl;
    }

    /** Stops listening; the state goes with it. */
    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    /** One-command start: listens until the process is ended. */
    public static void main(String[] args) throws InterruptedException {
        StandInBackend backend = start();
        Runtime.getRuntime().addShutdownHook(new Thread(backend::stop));
        System.out.println("Stand-in backend listening on " + backend.getBaseUrl());
        Thread.currentThread().join();
    }

    private void serve(HttpExchange exchange) throws IOException {
        Api.Request request = new Api.Request();
        request.method = exchange.getRequestMethod().toUpperCase(Locale.US);
        URI uri = exchange.getRequestURI();
        request.path = uri.getPath();
        int status = 500;
        try {
            // The app puts GET and DELETE params into the query with their values %-escaped.
            parsePairs(uri.getRawQuery(), request.query, false);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
                parsePairs(body, request.form, true);
            }
            request.token = sessionToken(exchange.getRequestHeaders().get("Cookie"));
            Api.Answer answer;
            synchronized (mApi) {
                answer = mApi.handle(request);
            }
            status = answer.status;
            byte[] bytes = answer.bytes != null ? answer.bytes
                    : mGson.toJson(answer.body).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", answer.contentType);
            exchange.getResponseHeaders().set("Cache-Control", "no-cache");
            if (answer.sessionToken != null) {
                exchange.getResponseHeaders().add("Set-Cookie", "remember_token=" + answer.sessionToken
                        + "; Path=/; Max-Age=31536000");
            }
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
        } catch (RuntimeException e) {
            e.printStackTrace();
            byte[] bytes = ("{\"error\":\"" + e.getClass().getSimpleName() + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
        } finally {
            exchange.close();
            String query = uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery();
            System.out.println(request.method + " " + request.path + (query.length() > 100 ? query.substring(0, 100) + "..." : query)
                    + " " + status);
        }
    }

    /**
     * "a=1&b[]=2&b[]=3" into the map, repeated keys keeping every value. Form bodies are decoded
     * fully; a query only has its %-escapes decoded, so a raw "+" stays a "+".
     */
    private static void parsePairs(String text, Map<String, List<String>> target, boolean form) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int equals = pair.indexOf('=');
            String key = decode(equals < 0 ? pair : pair.substring(0, equals), form);
            String value = equals < 0 ? "" : decode(pair.substring(equals + 1), form);
            target.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
    }

    private static String decode(String text, boolean form) {
        try {
            return URLDecoder.decode(form ? text : text.replace("+", "%2B"), "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return text;
        }
    }

    private static String sessionToken(List<String> cookieHeaders) {
        if (cookieHeaders == null) {
            return null;
        }
        for (String header : cookieHeaders) {
            for (String cookie : header.split(";")) {
                String[] parts = cookie.trim().split("=", 2);
                if (parts.length == 2 && parts[0].equals("remember_token") && !parts[1].isEmpty()) {
                    return parts[1].replace("\"", "");
                }
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** A width x height PNG of one RGB colour. */
    static byte[] solidPng(int width, int height, int red, int green, int blue) {
        try {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream deflater = new DeflaterOutputStream(pixels)) {
                byte[] row = new byte[1 + 3 * width];
                for (int x = 0; x < width; x++) {
                    row[1 + 3 * x] = (byte) red;
                    row[2 + 3 * x] = (byte) green;
                    row[3 + 3 * x] = (byte) blue;
                }
                for (int y = 0; y < height; y++) {
                    deflater.write(row);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            // 8 bits per channel, colour type 2 (RGB), default compression, filter, no interlace.
            chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height)
                    .put(new byte[]{8, 2, 0, 0, 0}).array());
            chunk(png, "IDAT", pixels.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        png.write(ByteBuffer.allocate(4).putInt(data.length).array());
        png.write(typeBytes);
        png.write(data);
        png.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}

// Stand-in for the Raldeno backend: a small HTTP server (JDK httpserver + Gson) serving the app's API under /api/1.3.4.
package com.raldeno.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Start with {@link #start(int)} (0 = a free port) or {@code main(port)}. Seed file: system property
 * {@code raldeno.seed}, else {@code stubs/server/seed.json} under the working dir. The scratch draw uses
 * {@code new Random(raldeno.seed.random)} when that property is set.
 */
public class RaldenoServer {

    public static final String BASE = "/api/1.3.4";

    /** An answer with an error status; the body is a JSON object. */
    static class HttpError extends RuntimeException {
        final int status;
        final Object body;

        HttpError(int status, String message) {
            this(status, message, Store.map("error", message));
        }

        HttpError(int status, String message, Object body) {
            super(message);
            this.status = status;
            this.body = body;
        }
    }

    /** One request: path below BASE, query, headers, body. */
    static class Req {
        String method, path, host, contentType, retry;
        Map<String, String> query = new HashMap<>();
        byte[] body;
        private JsonObject json;

        String q(String name) {
            return query.get(name);
        }

        long qLong(String name) {
            String v = query.get(name);
            if (v == null) throw new HttpError(400, "missing " + name);
            return Long.parseLong(v);
        }

        Double qDouble(String name) {
            String v = query.get(name);
            return v == null ? null : Double.valueOf(v);
        }

        JsonObject json() {
            if (json == null) {
                String s = new String(body, StandardCharsets.UTF_8).trim();
                json = s.isEmpty() ? new JsonObject() : JsonParser.parseString(s).getAsJsonObject();
            }
            return json;
        }

        String str(String key) {
            JsonObject o = json();
            return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
        }

        Long num(String key) {
            String s = str(key);
            return s == null ? null : Long.valueOf(s);
        }

        /** The bytes of the multipart part with that name (no further parsing). */
        byte[] part(String name) {
            int b = contentType == null ? -1 : contentType.indexOf("boundary=");
            if (b < 0) throw new HttpError(400, "not multipart");
            String boundary = "--" + contentType.substring(b + 9).replace("\"", "").split(";")[0].trim();
            String s = new String(body, StandardCharsets.ISO_8859_1);
            int at = s.indexOf("name=\"" + name + "\"");
            int start = at < 0 ? -1 : s.indexOf("\r\n\r\n", at);
            int end = start < 0 ? -1 : s.indexOf("\r\n" + boundary, start + 4);
            if (end < 0) throw new HttpError(400, "no part " + name);
            return s.substring(start + 4, end).getBytes(StandardCharsets.ISO_8859_1);
        }
    }

    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool(task -> {
        Thread t = new Thread(task, "raldeno-server");
        t.setDaemon(true);
        return t;
    });
    private final Store store;
    private final Api api;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private RaldenoServer(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        String seedRandom = System.getProperty("raldeno.seed.random");
        store = Store.load(Paths.get(System.getProperty("raldeno.seed", "stubs/server/seed.json")),
                seedRandom != null ? new Random(Long.parseLong(seedRandom)) : new Random());
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
        api = new Api(store);
        store.printBase = baseUrl();
        for (Store.User u : store.users)
            if (u.verifyToken != null) System.out.println("verification link for " + u.email + ": " + api.verifyLink(u));
    }

    public static RaldenoServer start(int port) throws IOException {
        RaldenoServer s = new RaldenoServer(port);
        s.http.start();
        return s;
    }

    public String baseUrl() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + http.getAddress().getPort() + BASE;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        RaldenoServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.baseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] out;
        String type = "application/json; charset=UTF-8";
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            String path = ex.getRequestURI().getRawPath();
            if (!path.startsWith(BASE + "/")) throw new HttpError(404, "unknown path");
            r.path = URLDecoder.decode(path.substring(BASE.length()), StandardCharsets.UTF_8);
            String rawQuery = ex.getRequestURI().getRawQuery();
            if (rawQuery != null) for (String kv : rawQuery.split("&")) {
                int eq = kv.indexOf('=');
                if (eq > 0) r.query.put(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            r.host = host != null ? host : ex.getLocalAddress().getHostString() + ":" + ex.getLocalAddress().getPort();
            r.contentType = ex.getRequestHeaders().getFirst("Content-Type");
            r.retry = ex.getRequestHeaders().getFirst("raldeno_retry");
            r.body = ex.getRequestBody().readAllBytes();
            if (r.method.equals("GET") && r.path.startsWith("/img/")) {
                out = image(r);
                type = "image/png";
            } else if (r.method.equals("GET") && r.path.startsWith("/verify/")) {
                synchronized (store) {
                    out = api.verify(r.path.substring(8)).getBytes(StandardCharsets.UTF_8);
                }
                type = "text/plain; charset=UTF-8";
            } else {
                Object result;
                synchronized (store) {
                    store.base = "http://" + r.host + BASE;
                    result = api.call(r);
                }
                out = gson.toJson(result == null ? new JsonObject() : result).getBytes(StandardCharsets.UTF_8);
            }
        } catch (HttpError e) {
            status = e.status;
            out = gson.toJson(e.body).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 400; // unreadable input (bad number, bad JSON)
            System.err.println(ex.getRequestMethod() + " " + ex.getRequestURI() + ": " + e);
            out = gson.toJson(Store.map("error", String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** /img/NAME.png?w=&h=&c=RRGGBB: a PNG of one colour at that size; uploaded images by their name. */
    private byte[] image(Req r) throws IOException {
        String name = r.path.substring(5).replace(".png", "");
        synchronized (store) {
            if (store.uploads.containsKey(name)) return store.uploads.get(name);
        }
        if (!r.query.containsKey("w")) throw new HttpError(404, "no image " + name);
        int w = Integer.parseInt(r.query.getOrDefault("w", "100")), h = Integer.parseInt(r.query.getOrDefault("h", "100"));
        if (w < 1 || h < 1 || w > 4000 || h > 4000) throw new HttpError(400, "bad size");
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(Integer.parseInt(r.query.getOrDefault("c", "9E9E9E"), 16)));
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", bytes);
        return bytes.toByteArray();
    }
}

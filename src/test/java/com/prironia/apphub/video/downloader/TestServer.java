/*
 * Serves canned responses over real HTTP on a port the system picks. Tests register each response
 * by raw path with put, which returns the full address to hand to the app, and read how often each
 * path was asked for with hits. Both maps are concurrent because the handler runs on pool threads.
 * The static await lets a test wait for work on other threads by running the Robolectric main
 * looper between polls.
 */
package com.prironia.apphub.video.downloader;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/** A local HTTP server on 127.0.0.1 that serves what each test puts in it. */
class TestServer implements AutoCloseable {
    /**
     * One canned response; pauseMillis delays the headers and follows each 16 KB chunk.
     */
    static class Page {
        final int status;
        final String type;
        final byte[] body;
        final long pauseMillis;

        Page(int status, String type, byte[] body, long pauseMillis) {
            this.status = status;
            this.type = type;
            this.body = body;
            this.pauseMillis = pauseMillis;
        }
    }

    static {
        // A client that sends no HTTP request, such as a TLS handshake, is dropped after a second.
        System.setProperty("sun.net.httpserver.maxReqTime", "1");
    }

    final Map<String, Page> pages = new ConcurrentHashMap<>();
    final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();
    private final HttpServer server;

    TestServer() throws IOException {
        // Port 0 asks the system for a free port, and url() reads back the one it chose; a backlog
        // of 0 means the default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getRawPath();
            // Counted before the lookup, so requests for unregistered paths count too.
            hits.computeIfAbsent(path, k -> new AtomicInteger()).incrementAndGet();
            Page page = pages.get(path);
            if (page == null) {
                // Unknown paths get an empty 404 with text/plain.
                page = new Page(404, "text/plain", new byte[0], 0);
            }
            exchange.getResponseHeaders().add("Content-Type", page.type);
            try {
                // A slow page answers late and pauses after each chunk.
                Thread.sleep(page.pauseMillis);
                // A length of -1 tells HttpExchange there is no body, while 0 would mean chunked
                // encoding; a non-empty body is sent with its exact length.
                exchange.sendResponseHeaders(page.status, page.body.length == 0 ? -1 : page.body.length);
                OutputStream out = exchange.getResponseBody();
                // Writes the body in 16,384-byte chunks; for example, a 307,200-byte body goes out
                // as 19 chunks, 18 full ones and one of 12,288 bytes.
                for (int i = 0; i < page.body.length; i += 16384) {
                    out.write(page.body, i, Math.min(16384, page.body.length - i));
                    out.flush();
                    Thread.sleep(page.pauseMillis);
                }
            } catch (IOException | InterruptedException ignored) {
                // the client went away
            } finally {
                // Closing in finally ends the exchange even after a failed write.
                exchange.close();
            }
        });
        // A cached pool gives each request its own thread, so a paused page does not hold up other
        // requests.
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    String put(String path, String type, String body) {
        // Status 200, with the text encoded as UTF-8.
        return put(path, 200, type, body.getBytes(StandardCharsets.UTF_8));
    }

    String put(String path, int status, String type, byte[] body) {
        // Replaces any page already put at the same path; pages put from here always have a
        // pauseMillis of 0.
        pages.put(path, new Page(status, type, body, 0));
        return url(path);
    }

    int hits(String path) {
        AtomicInteger count = hits.get(path);
        // A path that was never requested counts as 0.
        return count == null ? 0 : count.get();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    static void await(Callable<Boolean> condition) throws Exception {
        // The ten-second deadline runs from the first call.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling first runs callbacks that other threads posted to the main looper, which the
            // condition may depend on.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // Checked after the condition, so a condition that turns true on the last pass still
            // returns.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            // The short sleep lets worker threads progress between polls.
            Thread.sleep(20);
        }
    }
}

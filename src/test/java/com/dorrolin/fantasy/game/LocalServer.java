/*
 * Runs a loopback HTTP server that answers each request from a per-path queue of canned responses
 * and records every request as a Hit. Tests queue answers with answer(), point the code under test
 * at url(), then read requests back with next() or poll a condition with await(). Both helpers
 * keep running the Robolectric main looper, so work posted there can make progress while they
 * wait. The answer map is guarded by this object's monitor because handle() runs on the server's
 * threads. The hits queue is a blocking queue shared between those threads and the test thread.
 */
package com.dorrolin.fantasy.game;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowLooper;

/** An HTTP server on 127.0.0.1 for tests: records each request and answers per path. */
public class LocalServer implements AutoCloseable {
    /**
     * One recorded request; query is whatever getRequestURI().getQuery() returned, so it is null
     * when the URL has none, and body is the request body decoded as UTF-8.
     */
    public static class Hit {
        public final String method;
        public final String path;
        public final String query;
        public final String body;

        Hit(String method, String path, String query, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final LinkedBlockingQueue<Hit> hits = new LinkedBlockingQueue<Hit>();
    /**
     * Per path, a queue of {Integer status, byte[] body} pairs; handle() casts the two elements
     * back, so entries must keep that shape.
     */
    private final Map<String, Deque<Object[]>> answers = new HashMap<String, Deque<Object[]>>();

    public LocalServer() throws IOException {
        // Port 0 lets the system pick a free port, which url() reads back from the bound address;
        // a backlog of 0 asks for the default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The root context receives every path, so unknown paths also reach handle() and get a 404
        // with an empty body.
        server.createContext("/", this::handle);
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Queues answers for a path; the last one stays for later requests. */
    public synchronized LocalServer answer(String path, int status, byte[] body) {
        // For example, answering /login with A, then 500, then B serves A to the first request,
        // 500 to the second, and B to the third and every later one.
        answers.computeIfAbsent(path, p -> new ArrayDeque<Object[]>()).add(new Object[] {status, body});
        return this;
    }

    public LocalServer answer(String path, int status, String body) {
        return answer(path, status, body.getBytes(StandardCharsets.UTF_8));
    }

    /** The next request, running the main looper while waiting; null after 10 s. */
    public Hit next() throws InterruptedException {
        // 500 rounds of a poll of up to 20 ms each bound the wait at about 10 s.
        for (int i = 0; i < 500; i++) {
            // Idling first delivers anything already posted to the main looper, which may be what
            // sends the awaited request.
            ShadowLooper.idleMainLooper();
            Hit hit = hits.poll(20, TimeUnit.MILLISECONDS);
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds, for up to 10 s. */
    public static boolean await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // The condition is checked once more after the loop, so one that became true during the
        // last sleep still counts.
        return condition.getAsBoolean();
    }

    private void handle(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // The request body is read fully before any response is sent.
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(body);
        }
        String path = exchange.getRequestURI().getPath();
        Object[] answer;
        synchronized (this) {
            Deque<Object[]> queue = answers.get(path);
            // While more than one answer is queued, poll() consumes the head; the last one is only
            // peeked, so it repeats for every later request.
            answer = queue == null ? new Object[] {404, new byte[0]} : queue.size() > 1 ? queue.poll() : queue.peek();
        }
        byte[] data = (byte[]) answer[1];
        // A length of -1 tells HttpServer there is no response body, whereas 0 would mean a
        // chunked body of unknown length.
        exchange.sendResponseHeaders((Integer) answer[0], data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
        // The hit is queued only after the response has been written and its stream closed, so a
        // hit seen through next() has already been answered.
        hits.add(new Hit(exchange.getRequestMethod(), path, exchange.getRequestURI().getQuery(),
                body.toString(StandardCharsets.UTF_8)));
    }

    @Override
    public void close() {
        server.stop(0);
    }
}

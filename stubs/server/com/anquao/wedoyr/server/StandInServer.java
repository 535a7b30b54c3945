package com.anquao.wedoyr.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Stand-in for the SDK's server (the stats/RPC backend of com.baidu.bair, which can't be had): one
 * HTTP server on loopback, on a free port. It speaks the protocol the client defines (RpcRequest,
 * ReportBuilder.packData): a request body is the Base64 text of a gzip frame
 * [int len, short 0, int hdrLen, hdr, int bodyLen, body] whose header is the device JSON, key "14"
 * naming the service; an RPC reply is the Base64 text of the gzipped answer.
 * <ul>
 * <li>/rpc: hands the call to the handler registered for its service id, or to the class
 * {@code com.anquao.wedoyr.server.Rpc<id>} (one file per service, loaded on the first call);
 * an unknown service gets 404, a handler that throws 500.</li>
 * <li>/report: keeps each data report (header and record).</li>
 * <li>/crash: keeps each crash report (JSON).</li>
 * <li>/files/&lt;name&gt;: POST keeps the body as that file, GET serves a file it holds (from a
 * "Range: bytes=N-" offset too), 404 for one it doesn't.</li>
 * </ul>
 * Everything received is kept and can be read back by tests.
 */
public final class StandInServer {

    private static StandInServer running;

    private final HttpServer http;
    private final Map<String, RpcHandler> handlers = new ConcurrentHashMap<>();
    /** Every RPC call received, in order. */
    public final List<Call> calls = new CopyOnWriteArrayList<>();
    /** Every data report received, in order. */
    public final List<Call> reports = new CopyOnWriteArrayList<>();
    /** Every crash report received, in order. */
    public final List<JSONObject> crashes = new CopyOnWriteArrayList<>();
    /** Files by name: uploaded to /files/&lt;name&gt; or put here by a test, served from there. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();

    private StandInServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/rpc", this::rpc);
        http.createContext("/report", this::report);
        http.createContext("/crash", this::crash);
        http.createContext("/files/", this::file);
        http.start();
    }

    /**
     * The running server, started on first use. Points the SDK at it (system property
     * "bair.server") unless that is already set.
     */
    public static synchronized StandInServer start() {
        if (running == null) {
            try {
                running = new StandInServer();
            } catch (IOException e) {
                throw new IllegalStateException("stand-in server did not start", e);
            }
            if (System.getProperty("bair.server") == null) {
                System.setProperty("bair.server", running.url());
            }
        }
        return running;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Registers (or replaces) the handler of one service id. */
    public void handle(String serviceId, RpcHandler handler) {
        handlers.put(serviceId, handler);
    }

    /** The handler of a service id, loaded from its Rpc&lt;id&gt; class when none is registered; null if none. */
    @SuppressWarnings("unchecked")
    public <T extends RpcHandler> T handler(String serviceId) {
        RpcHandler handler = handlers.get(serviceId);
        if (handler == null && serviceId != null && serviceId.matches("[0-9]+")) {
            try {
                handler = (RpcHandler) Class.forName(StandInServer.class.getPackage().getName() + ".Rpc" + serviceId)
                        .getDeclaredConstructor().newInstance();
                RpcHandler before = handlers.putIfAbsent(serviceId, handler);
                handler = before != null ? before : handler;
            } catch (ClassNotFoundException e) {
                return null;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return (T) handler;
    }

    /** The RPC calls received for one service id. */
    public List<Call> calls(String serviceId) {
        List<Call> found = new ArrayList<>();
        for (Call call : calls) {
            if (call.serviceId.equals(serviceId)) {
                found.add(call);
            }
        }
        return found;
    }

    private void rpc(HttpExchange exchange) throws IOException {
        Call call;
        try {
            call = Call.parse(this, readAll(exchange.getRequestBody()));
        } catch (Exception e) {
            reply(exchange, 400, e.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        calls.add(call);
        RpcHandler handler = handler(call.serviceId);
        if (handler == null) {
            reply(exchange, 404, ("no service " + call.serviceId).getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] answer;
        try {
            answer = handler.answer(call);
        } catch (Exception e) {
            reply(exchange, 500, e.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        reply(exchange, 200, encode(answer));
    }

    private void report(HttpExchange exchange) throws IOException {
        try {
            Call call = Call.parse(this, readAll(exchange.getRequestBody()));
            call.json();
            reports.add(call);
        } catch (Exception e) {
            reply(exchange, 400, e.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        reply(exchange, 200, ("{\"n\":" + reports.size() + ",\"t\":" + System.currentTimeMillis() + "}")
                .getBytes(StandardCharsets.UTF_8));
    }

    private void crash(HttpExchange exchange) throws IOException {
        try {
            crashes.add(new JSONObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
        } catch (Exception e) {
            reply(exchange, 400, e.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        reply(exchange, 200, ("{\"n\":" + crashes.size() + "}").getBytes(StandardCharsets.UTF_8));
    }

    private void file(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        if (exchange.getRequestMethod().equals("POST")) {
            byte[] body = readAll(exchange.getRequestBody());
            files.put(name, body);
            reply(exchange, 200, ("{\"name\":\"" + name + "\",\"size\":" + body.length + ",\"t\":"
                    + System.currentTimeMillis() + "}").getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] content = files.get(name);
        if (content == null) {
            reply(exchange, 404, ("no file " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String range = exchange.getRequestHeaders().getFirst("Range");
        int from = range != null && range.matches("bytes=[0-9]+-") ? Integer.parseInt(range.substring(6, range.length() - 1)) : 0;
        if (from > 0 && from <= content.length) {
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (content.length - 1) + "/" + content.length);
            reply(exchange, 206, Arrays.copyOfRange(content, from, content.length));
        } else {
            reply(exchange, 200, content);
        }
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    /** Base64 text of a gzip frame to its header and body: { header, body }. */
    static byte[][] decode(byte[] text) throws IOException {
        byte[] zipped = Base64.getMimeDecoder().decode(text);
        DataInputStream in = new DataInputStream(new GZIPInputStream(new ByteArrayInputStream(zipped)));
        int length = in.readInt();
        if (in.readShort() != 0) {
            throw new IOException("not a data frame");
        }
        byte[] header = new byte[in.readInt()];
        in.readFully(header);
        byte[] body = new byte[in.readInt()];
        in.readFully(body);
        if (length != 4 + 2 + 4 + header.length + 4 + body.length) {
            throw new IOException("frame length " + length + " does not match its parts");
        }
        return new byte[][] {header, body};
    }

    /** An answer to the Base64 text of its gzip form. */
    static byte[] encode(byte[] answer) throws IOException {
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
            out.write(answer);
        }
        return Base64.getEncoder().encode(zipped.toByteArray());
    }
}

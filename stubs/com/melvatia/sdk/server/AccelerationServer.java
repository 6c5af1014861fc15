// Stand-in for the acceleration server, which cannot be had here: a small HTTP server on this
// machine that reads each request's AccelerateParams and answers with the endpoints and switches
// it was started with.
package com.melvatia.sdk.server;

import com.melvatia.sdk.VipState;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AccelerationServer implements AutoCloseable {
    private final HttpServer server;
    private final JSONObject answer;
    private final List<JSONObject> requests = new CopyOnWriteArrayList<>();

    /**
     * Starts on 127.0.0.1 at a free port and points VipState's VIP ip and server port at it. Each
     * POST to /proxy whose body is a JSON object is kept and answered with {"code":0} plus the given
     * values (ProxyConfig's names: proxy1IpMain, proxy1PortMain, setId, use3w, temperatureSwitch,
     * ...); a "code" among them is answered as it is, so a non-zero one refuses. Another path gets
     * 404, a body that is no JSON object 400.
     */
    public static AccelerationServer start(JSONObject values) throws IOException {
        AccelerationServer s = new AccelerationServer(values);
        VipState.setVipIp("127.0.0.1");
        VipState.serverPort = s.getPort();
        return s;
    }

    private AccelerationServer(JSONObject values) throws IOException {
        try {
            answer = new JSONObject(values.toString());
            if (!answer.has("code")) {
                answer.put("code", 0);
            }
        } catch (Exception ex) {
            throw new IOException(ex);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body = "";
        if (!"POST".equals(exchange.getRequestMethod()) || !"/proxy".equals(exchange.getRequestURI().getPath())) {
            status = 404;
        } else {
            try {
                requests.add(new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                body = answer.toString();
            } catch (Exception ex) {
                status = 400;
            }
        }
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The AccelerateParams of each request so far, as received (JSON, ProxyConfig's field names). */
    public List<JSONObject> getRequests() {
        return requests;
    }

    /** Stops at once; later requests find the port closed. */
    @Override
    public void close() {
        server.stop(0);
    }
}

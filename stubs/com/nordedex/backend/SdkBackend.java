/* Stand-in for the SDK's backend server, which can't be had: a small HTTP server on loopback that
 * answers the SDK's two calls. Init (POST <base>) returns a custom token naming the user_id sent;
 * the notification switch (POST <base>/notification) echoes the enable flag sent. Both need the
 * app secret header, else 401. */
package com.nordedex.backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class SdkBackend {

    private static final String PATH = "/api/v1";
    private static final String SECRET_KEY = "x-nordedex-app-secret-key";

    private HttpServer server;

    public SdkBackend start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } catch (RuntimeException e) {
                    reply(exchange, 400, error("bad request: " + e));
                }
            }
        });
        server.start();
        return this;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String secret = exchange.getRequestHeaders().getFirst(SECRET_KEY);
        if (!exchange.getRequestMethod().equals("POST")) {
            reply(exchange, 405, error("POST only"));
            return;
        }
        if (secret == null || secret.isEmpty()) {
            reply(exchange, 401, error("missing app secret"));
            return;
        }
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        JsonObject request = JsonParser.parseString(body).getAsJsonObject();
        String userId = request.get("user_id").getAsString();
        JsonObject response = new JsonObject();
        if (path.equals(PATH) || path.equals(PATH + "/")) {
            JsonObject token = new JsonObject();
            token.addProperty("custom_token", customToken(userId));
            response.add("token", token);
        } else if (path.equals(PATH + "/notification")) {
            boolean enable = request.get("enable").getAsBoolean();
            response.addProperty("success", true);
            response.addProperty("enable", enable);
            response.addProperty("message", "Notifications " + (enable ? "enabled" : "disabled") + " for " + userId);
        } else {
            reply(exchange, 404, error("no such call: " + path));
            return;
        }
        reply(exchange, 200, response);
    }

    /** An unsigned JWT whose claims name the uid. */
    private static String customToken(String uid) {
        // The claims carry only the uid, and the header names no algorithm, so the token has no
        // signature; a real Firebase custom token is signed with RS256 and also carries iss, sub,
        // aud, iat and exp, which Firebase Auth checks before signing anyone in.
        JsonObject claims = new JsonObject();
        claims.addProperty("uid", uid);
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        return b64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8)) + ".";
    }

    private static JsonObject error(String message) {
        JsonObject json = new JsonObject();
        json.addProperty("success", false);
        json.addProperty("message", message);
        return json;
    }

    private static void reply(HttpExchange exchange, int code, JsonObject json) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

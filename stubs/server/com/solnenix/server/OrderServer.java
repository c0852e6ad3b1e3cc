/*
 * Stand-in for the game's order server, which can't be had here: serves the config and each
 * endpoint that SplashModel calls, from its own state, on a free port of this machine.
 */
package com.solnenix.server;

import com.solnenix.opalyer.network.orgokhttp.webfac.DefaultHttp;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;

import static java.nio.charset.StandardCharsets.UTF_8;

public class OrderServer {
    private static final String[] PATHS = {"create_order", "get_code", "get_token_and_ts",
            "android_huantv_callback", "get_goods_report", "android_google_callback"};
    private final Map<String, String> codeUids = new HashMap<>();
    private final Map<String, String> tokenTs = new HashMap<>();
    private final Set<String> unreportedOrders = new HashSet<>();
    private final Map<String, Integer> flowers = new HashMap<>();
    private String base;

    /** Starts a server with its own state; returns the URL of its config. */
    public static String start() throws IOException {
        OrderServer server = new OrderServer();
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", server::handle);
        http.start();
        server.base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        return server.base + "cfg";
    }

    private void handle(HttpExchange exchange) throws IOException {
        String reply = "{\"status\":0}";
        try {
            Map<String, String> q = parse(exchange.getRequestURI().getRawQuery());
            if (exchange.getRequestMethod().equals("POST")) {
                byte[] body = Base64.getDecoder().decode(exchange.getRequestBody().readAllBytes());
                q.putAll(parse(new String(DefaultHttp.aes(Cipher.DECRYPT_MODE, body), UTF_8)));
            }
            String id = UUID.randomUUID().toString();
            switch (exchange.getRequestURI().getPath().substring(1)) {
                case "cfg":
                    StringBuilder cfg = new StringBuilder("{");
                    for (String path : PATHS) {
                        cfg.append('"').append(path).append("\":\"").append(base).append(path).append("\",");
                    }
                    reply = cfg.append("\"status\":1}").toString();
                    break;
                case "get_code":
                    codeUids.put(id, q.get("uid"));
                    reply = ok("{\"code\":\"" + id + "\"}");
                    break;
                case "get_token_and_ts":
                    tokenTs.put(id, q.get("time"));
                    reply = ok("{\"token\":\"" + id + "\",\"ts\":\"" + q.get("time") + "\"}");
                    break;
                case "create_order":
                    int num = Integer.parseInt(q.get("goods_num"));
                    if (codeUids.containsKey(q.get("code")) && q.get("ts").equals(tokenTs.get(q.get("token")))) {
                        unreportedOrders.add(id);
                        reply = ok("{\"order\":\"" + id + "\",\"price\":\"" + num * 100 + "\",\"goods_name\":\"" + num + " flowers\"}");
                    }
                    break;
                case "android_google_callback":
                    if (tokenTs.containsKey(q.get("token")) && unreportedOrders.remove(q.get("cg_order_id"))) {
                        flowers.merge(q.get("ext"), Integer.parseInt(q.get("coin_num")), Integer::sum);
                        reply = ok("\"\"");
                    }
                    break;
                case "get_goods_report":
                    reply = ok("[\"" + flowers.getOrDefault(q.get("uid"), 0) + "\"]");
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        byte[] bytes = reply.getBytes(UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static String ok(String data) {
        return "{\"status\":1,\"data\":" + data + "}";
    }

    private static Map<String, String> parse(String text) {
        Map<String, String> values = new HashMap<>();
        for (String pair : text == null ? new String[0] : text.split("&")) {
            String[] kv = pair.split("=", 2);
            values.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
        }
        return values;
    }
}

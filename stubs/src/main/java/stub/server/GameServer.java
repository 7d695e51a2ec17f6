// Stand-in for the game's server and resource CDN (see the class comment).
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the game's server (RequestAddress: audit, login verify, order) and its resource CDN: a small
 * HTTP server on 127.0.0.1 that answers each request from its parameters. Signed requests (gwsign) are
 * checked with the secret it was started with.
 */
public class GameServer {

    private final HttpServer server;
    private final String gwSecret;
    private final String updateVersion;
    private final AtomicInteger nextOrderId = new AtomicInteger(100001);

    private GameServer(HttpServer server, String gwSecret, String updateVersion) {
        this.server = server;
        this.gwSecret = gwSecret;
        this.updateVersion = updateVersion;
    }

    /**
     * Starts on a free port. Any other path is a resource file whose content is made from its path; the audit
     * announces updateVersion (a download at this server) only when it is not null.
     */
    public static GameServer start(String gwSecret, String updateVersion) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        GameServer game = new GameServer(http, gwSecret, updateVersion);
        http.createContext("/", game::handle);
        http.start();
        return game;
    }

    /** "http://127.0.0.1:PORT/"; the game's paths are login-server/audit, login-server/login/, login-server/order/. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("/+", "/").replaceFirst("^/", "");
        byte[] body;
        String type = "application/json; charset=utf-8";
        try {
            if (path.startsWith("login-server/")) {
                Map<String, String> params = params(exchange);
                body = answer(path, params).toString().getBytes(StandardCharsets.UTF_8);
            } else {
                body = ("/* " + path + " */\n").getBytes(StandardCharsets.UTF_8);
                type = "application/octet-stream";
            }
        } catch (JSONException e) {
            body = ("{\"code\":2,\"msg\":\"bad request\"}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(String path, Map<String, String> params) throws JSONException {
        JSONObject answer = new JSONObject();
        if (path.equals("login-server/audit")) {
            answer.put("status", 0);
            answer.put("url", baseUrl() + "game/" + params.get("app_id") + "/?subPkgId=" + params.get("sub_pkg_id"));
            answer.put("update_type", updateVersion == null ? 0 : 2);
            answer.put("update_version", updateVersion == null ? "" : updateVersion);
            answer.put("update_url", updateVersion == null ? "" : baseUrl() + "update/game-" + updateVersion + ".apk");
        } else if (!signed(params)) {
            answer.put("code", 1);
            answer.put("msg", "sign error");
        } else if (path.startsWith("login-server/login/")) {
            String uid = params.get("uid");
            String token = md5(uid + ":" + params.get("time") + ":" + params.get("device"));
            answer.put("code", 0);
            answer.put("uid", uid);
            answer.put("token", token);
            answer.put("loginTime", Long.parseLong(params.get("time")));
            answer.put("needDot", 0);
            String audit = params.getOrDefault("auditState", "0");
            answer.put("gameAudit", audit.matches("\\d+") ? Integer.parseInt(audit) : 0);
            answer.put("moneyType", params.get("moneyType"));
            JSONObject extra = new JSONObject();
            extra.put("sdkUid", uid);
            extra.put("oauthStr", "uid=" + uid + "&token=" + token);
            answer.put("extra", extra);
        } else if (path.startsWith("login-server/order/")) {
            answer.put("code", 0);
            answer.put("orderID", nextOrderId.getAndIncrement());
        } else {
            answer.put("code", 404);
            answer.put("msg", "no such path");
        }
        return answer;
    }

    private boolean signed(Map<String, String> params) {
        String sign = params.remove("gwsign");
        if (sign == null || params.get("uid") == null) {
            return false;
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            text.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        return md5(text.append(gwSecret).toString()).equals(sign);
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException, JSONException {
        String text = new String(SdkServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).trim();
        Map<String, String> params = new TreeMap<>();
        if (text.startsWith("{")) {
            JSONObject json = new JSONObject(text);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                params.put(key, json.getString(key));
            }
        } else {
            params.putAll(SdkServer.parse(text));
        }
        return params;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

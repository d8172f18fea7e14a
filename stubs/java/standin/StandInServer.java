// Stand-in for the two ad services (the TGSDK service and the CysaRel ad server), which are not
// rebuilt here: a small HTTP server on localhost that serves the data files in stubs/data, keeps
// accounts in memory and prints every counter and tracker hit it gets. The "/test" prefix serves
// the same as the test server.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class StandInServer {
    /** The port the manifest settings name. */
    public static final int PORT = 18231;

    private static HttpServer server;

    private static final File data = new File(System.getProperty("standin.data", "stubs/data"));
    private static final Map<String, String[]> platformUsers = new HashMap<>();
    private static final Map<String, String[]> partnerUsers = new HashMap<>();
    private static final Map<String, String> sessions = new HashMap<>();
    private static int nextId = 1000;

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        } catch (BindException e) {
            System.out.println("[stand-in server] port " + PORT + " is in use: using the server there");
            return;
        }
        server.createContext("/", StandInServer::handle);
        server.start();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String prefix = "[stand-in server] ";
        if (path.startsWith("/test/")) {
            path = path.substring(5);
            prefix = "[stand-in test server] ";
        }
        int status = 200;
        String type = "application/json";
        byte[] body;
        try {
            JSONObject request = "POST".equals(exchange.getRequestMethod())
                    ? new JSONObject(read(exchange.getRequestBody())) : new JSONObject();
            JSONObject answer = new JSONObject();
            if (path.equals("/tgsdk/init")) {
                JSONObject apps = new JSONObject(file("tgsdk-apps.json"));
                answer = apps.optJSONObject(request.optString("appid"));
                System.out.println(prefix + "init " + request.optString("appid") + " tgid=" + request.optString("tgid"));
                if (answer == null) {
                    status = 403;
                    answer = error("unknown app id " + request.optString("appid"));
                }
            } else if (path.equals("/tgsdk/user")) {
                answer = user(request);
                status = answer.has("error") ? 403 : 200;
                System.out.println(prefix + "user " + request.optString("action") + " -> " + answer);
            } else if (path.equals("/tgsdk/counter")) {
                System.out.println(prefix + "counter " + request.getString("name") + " "
                        + request.getJSONObject("values") + " custom=" + request.optString("custom"));
            } else if (path.equals("/cysarel/ad")) {
                Map<String, String> params = params(query);
                Object payload = new JSONObject(file("cysarel-ads.json")).opt(params.get("unit"));
                System.out.println(prefix + "ad request " + params);
                if (payload == null) {
                    status = 404;
                    answer = error("unknown ad unit " + params.get("unit"));
                } else {
                    exchange.getResponseHeaders().set("Content-Type", type);
                    send(exchange, 200, payload.toString().getBytes(StandardCharsets.UTF_8));
                    return;
                }
            } else if (path.startsWith("/track/")) {
                System.out.println(prefix + "tracker " + path.substring(7) + (query == null ? "" : "?" + query));
            } else if (path.startsWith("/files/") && new File(data, path.substring(7)).isFile()) {
                type = path.endsWith(".png") ? "image/png" : "text/html; charset=utf-8";
                exchange.getResponseHeaders().set("Content-Type", type);
                send(exchange, 200, Files.readAllBytes(new File(data, path.substring(7)).toPath()));
                return;
            } else {
                status = 404;
                answer = error("not found: " + path);
            }
            body = answer.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            status = 400;
            body = ("{\"error\":" + JSONObject.quote(e.getMessage()) + "}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        send(exchange, status, body);
    }

    /**
     * Accounts: register gives an id; login needs the right password (a partner logs in with the
     * token it registered under); bind adds a platform name to the account logged in on that device.
     */
    private static synchronized JSONObject user(JSONObject request) throws JSONException {
        String action = request.optString("action");
        String username = request.optString("username");
        String password = request.optString("password");
        String tgid = request.optString("tgid");
        Map<String, String[]> users = action.startsWith("partner") ? partnerUsers : platformUsers;
        String[] account = users.get(action.equals("partnerLogin") ? request.optString("token") : username);
        switch (action) {
            case "platformRegister":
            case "partnerRegister":
                if (username.isEmpty() || account != null) {
                    return error(username.isEmpty() ? "empty user name" : "user " + username + " exists");
                }
                account = new String[] {password, String.valueOf(nextId++)};
                users.put(username, account);
                return new JSONObject().put("id", account[1]);
            case "platformLogin":
            case "partnerLogin":
                if (account == null) {
                    return error(action.equals("partnerLogin") ? "unknown token" : "unknown user " + username);
                }
                if (action.equals("platformLogin") && !account[0].equals(password)) {
                    return error("wrong password");
                }
                sessions.put(tgid, account[1]);
                return new JSONObject().put("id", account[1]).putOpt("role", request.opt("role"));
            case "partnerBind":
                String id = sessions.get(tgid);
                if (id == null) {
                    return error("not logged in");
                }
                if (platformUsers.containsKey(username)) {
                    return error("user " + username + " exists");
                }
                platformUsers.put(username, new String[] {password, id});
                return new JSONObject().put("id", id);
            default:
                return error("unknown action " + action);
        }
    }

    private static JSONObject error(String message) throws JSONException {
        return new JSONObject().put("error", message);
    }

    private static String file(String name) throws IOException {
        return new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8);
    }

    private static Map<String, String> params(String query) {
        Map<String, String> params = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.size() == 0 ? "{}" : out.toString(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

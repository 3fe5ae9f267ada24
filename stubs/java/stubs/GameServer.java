// Stand-in for the game server: an in-memory HTTP server on port 8080 that answers
// http://HOST:8080/crossword/<name>.php as design.md's table says, each answer
// computed from what it was sent.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameServer {

    public static final int PORT = 8080;

    static class User {
        String contact, type;
        int score;
    }

    private static HttpServer server;
    private static final Map<String, User> users = new LinkedHashMap<String, User>();
    // Game requests, each {From, To}
    private static final List<String[]> requests = new ArrayList<String[]>();

    // Starts the server once; later calls leave it running.
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/crossword/", GameServer::handle);
        server.start();
    }

    // Stops the server, as when it can't be reached; start() starts it again.
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    // Forgets every user and request.
    public static synchronized void reset() {
        users.clear();
        requests.clear();
    }

    public static synchronized int score(String name) {
        return users.get(name).score;
    }

    public static synchronized boolean hasRequest(String from, String to) {
        return findRequest(from, to) != null;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String endpoint = path.substring(path.lastIndexOf('/') + 1);
        String form = "GET".equals(exchange.getRequestMethod())
                ? exchange.getRequestURI().getRawQuery()
                : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        byte[] body;
        int status = 200;
        try {
            body = answer(endpoint, parse(form)).toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            status = 404;
            body = e.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new HashMap<String, String>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    private static JSONObject result(int success, String key, Object value) throws JSONException {
        JSONObject json = new JSONObject().put("success", success);
        return key == null ? json : json.put(key, value);
    }

    private static String[] findRequest(String from, String to) {
        for (String[] request : requests) {
            if (request[0].equals(from) && request[1].equals(to)) {
                return request;
            }
        }
        return null;
    }

    static synchronized JSONObject answer(String endpoint, Map<String, String> p) throws JSONException {
        User user = users.get(p.get("user"));
        switch (endpoint) {
        case "storeUsers.php": {
            String name = p.get("name");
            User known = users.get(name);
            if (known == null) {
                known = new User();
                known.contact = p.get("contact");
                known.type = p.get("type");
                users.put(name, known);
                return result(1, "message", "Registered " + name);
            }
            if (known.contact.equals(p.get("contact"))) {
                return result(1, "message", "Welcome back " + name);
            }
            return result(0, "message", "The name " + name + " is taken");
        }
        case "giveScore.php":
            return user == null ? result(0, "message", "Unknown user")
                    : result(1, "data", String.valueOf(user.score));
        case "highScore.php": {
            List<Map.Entry<String, User>> ranked = new ArrayList<Map.Entry<String, User>>(users.entrySet());
            ranked.sort((a, b) -> b.getValue().score - a.getValue().score);
            JSONArray data = new JSONArray();
            for (Map.Entry<String, User> entry : ranked) {
                data.put(new JSONObject().put("name", entry.getKey())
                        .put("score", String.valueOf(entry.getValue().score)));
            }
            return result(1, "data", data);
        }
        case "updateUser.php":
            if (user == null) {
                return result(0, "message", "Unknown user");
            }
            user.type = p.get("type");
            return result(1, "message", "Category changed");
        case "onlineusers.php": {
            JSONArray data = new JSONArray();
            for (Map.Entry<String, User> entry : users.entrySet()) {
                if (entry.getValue().type.equals(p.get("type"))) {
                    data.put(new JSONObject().put("name", entry.getKey()));
                }
            }
            return data.length() == 0 ? result(0, "message", "No users") : result(1, "data", data);
        }
        case "userStatus.php":
            for (Map.Entry<String, User> entry : users.entrySet()) {
                if (entry.getValue().contact.equals(p.get("contact"))) {
                    if (!entry.getValue().type.equals(p.get("type"))) {
                        return result(0, "msg", entry.getKey() + " is not playing this category");
                    }
                    return result(1, "data", entry.getKey()).put("msg", entry.getKey() + " is playing");
                }
            }
            return result(0, "msg", "This number is not registered");
        case "addUsers.php":
            if (findRequest(p.get("From"), p.get("To")) == null) {
                requests.add(new String[] { p.get("From"), p.get("To") });
            }
            return result(1, "message", "Request sent");
        case "getUsers.php": {
            JSONArray data = new JSONArray();
            for (String[] request : requests) {
                if (request[1].equals(p.get("From"))) {
                    data.put(new JSONObject().put("From", request[0]));
                }
            }
            return data.length() == 0 ? result(0, "message", "No requests") : result(1, "data", data);
        }
        case "getToUsers.php": {
            String[] request = findRequest(p.get("To"), p.get("From"));
            if (request == null) {
                return result(0, "message", "No such request");
            }
            requests.remove(request);
            return result(1, "data", new JSONArray().put(
                    new JSONObject().put("message", p.get("From") + " accepted your request")));
        }
        case "updateScore.php":
            if (user == null) {
                return result(0, "message", "Unknown user");
            }
            user.score += Integer.parseInt(p.get("score"));
            return result(1, "message", "Score updated");
        default:
            throw new IllegalArgumentException("No such page: " + endpoint);
        }
    }
}

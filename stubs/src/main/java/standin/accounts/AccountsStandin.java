// Stand-in for the website accounts back-end; not the real service. Serves on 127.0.0.1 the one
// request the plug-in makes (accounts.api-url, e.g. http://127.0.0.1:8081/api):
//   POST <base>/link/request  X-Plugin-Secret, JSON {serverUuid, serverAddress, minecraftUuid,
//   minecraftName}  ->  200 {"code":"ABC234"}
// Codes are kept in memory for 10 minutes, one per server and player. The website's side is typed
// at stdin: "redeem <code> <account>" links the code's player to an account, "links" lists them.
// Usage: java standin.accounts.AccountsStandin [port=8081] [pluginSecret]  (secret given: must match)
package standin.accounts;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AccountsStandin {

    private static final String CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final long CODE_LIFETIME_MILLIS = 10 * 60 * 1000L;
    private static final SecureRandom RANDOM = new SecureRandom();

    private record Pending(JsonObject request, long expiresAt) {}

    private static final Map<String, Pending> codes = new ConcurrentHashMap<>();
    private static final List<String> links = new CopyOnWriteArrayList<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8081;
        String secret = args.length > 1 ? args[1] : null;
        serve(port, secret);
        System.out.println("[accounts] listening on http://127.0.0.1:" + port + "/api");

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String out = line.isBlank() ? "" : command(line);
            if (!out.isEmpty()) System.out.println(out);
        }
    }

    /** Serves the back-end on 127.0.0.1 until the returned server is stopped. */
    public static HttpServer serve(int port, String secret) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> handle(exchange, secret));
        server.start();
        return server;
    }

    /** Runs one line typed at the website's side and returns what it prints. */
    public static String command(String line) {
        String[] words = line.trim().split("\\s+");
        if (words[0].equals("links")) {
            return links.stream().map(l -> "[accounts] " + l).collect(java.util.stream.Collectors.joining("\n"));
        } else if (words[0].equals("redeem") && words.length == 3) {
            Pending p = codes.remove(words[1].toUpperCase());
            if (p == null || System.currentTimeMillis() > p.expiresAt()) return "[accounts] invalid or expired code";
            JsonObject r = p.request();
            String link = words[2] + " <- " + r.get("minecraftName").getAsString() + " (" + r.get("minecraftUuid").getAsString()
                    + ") on server " + r.get("serverUuid").getAsString() + " " + r.get("serverAddress").getAsString();
            links.add(link);
            return "[accounts] linked " + link;
        }
        return "[accounts] commands: redeem <code> <account> | links";
    }

    private static void handle(HttpExchange ex, String secret) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println("[accounts] " + ex.getRequestMethod() + " " + ex.getRequestURI() + " " + body);
        int status;
        JsonObject reply = new JsonObject();
        if (!ex.getRequestURI().getPath().endsWith("/link/request")) {
            status = 404;
            reply.addProperty("error", "not found");
        } else if (!"POST".equals(ex.getRequestMethod())) {
            status = 405;
            reply.addProperty("error", "POST only");
        } else if (secret != null && !secret.equals(ex.getRequestHeaders().getFirst("X-Plugin-Secret"))) {
            status = 401;
            reply.addProperty("error", "bad plugin secret");
        } else {
            JsonObject req = JsonParser.parseString(body).getAsJsonObject();
            String who = req.get("serverUuid").getAsString() + "/" + req.get("minecraftUuid").getAsString();
            // A new request replaces the player's earlier code; expired codes are dropped here too.
            long now = System.currentTimeMillis();
            codes.values().removeIf(p -> now > p.expiresAt() || who.equals(
                    p.request().get("serverUuid").getAsString() + "/" + p.request().get("minecraftUuid").getAsString()));
            String code;
            do {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < 6; i++) sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
                code = sb.toString();
            } while (codes.putIfAbsent(code, new Pending(req, now + CODE_LIFETIME_MILLIS)) != null);
            status = 200;
            reply.addProperty("code", code);
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
        System.out.println("[accounts] -> " + status + " " + reply);
    }
}

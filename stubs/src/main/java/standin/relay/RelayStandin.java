// Stand-in for the web-control relay; not the real service. Listens on 127.0.0.1 for the plug-in's
// agent (web-control.relay-url, e.g. ws://127.0.0.1:8080/agent), prints every message the agent
// sends, and sends each stdin line to the agent as a viewer command:
//   {"type":"login",...}                 raw JSON, sent as typed (viewerId "stdin" added if absent)
//   login username=Steve password=secret  -> {"type":"login","viewerId":"stdin","username":...}
//   kick reason=being rude               words without '=' continue the previous value
// Usage: java standin.relay.RelayStandin [port=8080] [agentToken]  (token given: hello must match)
package standin.relay;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public final class RelayStandin extends WebSocketServer {

    private final String agentToken;
    private final Set<WebSocket> agents = ConcurrentHashMap.newKeySet();
    /** Every message the agents sent, in order. */
    public final List<String> received = new CopyOnWriteArrayList<>();

    public RelayStandin(int port, String agentToken) {
        super(new InetSocketAddress("127.0.0.1", port));
        this.agentToken = agentToken;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        RelayStandin relay = new RelayStandin(port, args.length > 1 ? args[1] : null);
        relay.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (!line.isBlank()) relay.command(line.trim());
        }
        relay.stop();
    }

    /** Sends one typed line to the agents as a viewer command. */
    public void command(String line) {
        JsonObject cmd;
        try {
            cmd = toCommand(line);
        } catch (RuntimeException e) {
            System.out.println("[relay] bad line: " + e.getMessage());
            return;
        }
        if (agents.isEmpty()) System.out.println("[relay] no agent connected");
        for (WebSocket agent : agents) agent.send(cmd.toString());
        System.out.println("[relay] -> " + cmd);
    }

    private static JsonObject toCommand(String line) {
        JsonObject cmd;
        if (line.startsWith("{")) {
            cmd = JsonParser.parseString(line).getAsJsonObject();
        } else {
            String[] words = line.split("\\s+");
            cmd = new JsonObject();
            cmd.addProperty("type", words[0]);
            String key = null;
            for (int i = 1; i < words.length; i++) {
                int eq = words[i].indexOf('=');
                if (eq > 0) {
                    key = words[i].substring(0, eq);
                    cmd.addProperty(key, words[i].substring(eq + 1));
                } else if (key != null) {
                    cmd.addProperty(key, cmd.get(key).getAsString() + " " + words[i]);
                }
            }
        }
        if (!cmd.has("viewerId")) cmd.addProperty("viewerId", "stdin");
        return cmd;
    }

    @Override
    public void onStart() {
        System.out.println("[relay] listening on ws://" + getAddress().getHostString() + ":" + getPort() + "/agent");
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        System.out.println("[relay] connection from " + conn.getRemoteSocketAddress() + " to " + handshake.getResourceDescriptor());
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        received.add(message);
        System.out.println("[agent] " + (message.length() > 2000
                ? message.substring(0, 2000) + "... (" + message.length() + " chars)" : message));
        if (agents.contains(conn)) return;
        // The first frame must be the agent's hello; its token is checked when one was given.
        JsonObject hello = JsonParser.parseString(message).getAsJsonObject();
        boolean isHello = "hello".equals(hello.get("type").getAsString()) && hello.has("role")
                && "agent".equals(hello.get("role").getAsString());
        if (!isHello || (agentToken != null && !agentToken.equals(hello.get("agentToken").getAsString()))) {
            System.out.println("[relay] rejected: not an agent hello with the expected token");
            conn.close(1008, "bad hello");
            return;
        }
        agents.add(conn);
        System.out.println("[relay] agent registered: " + hello.get("serverHost").getAsString());
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        agents.remove(conn);
        System.out.println("[relay] closed (" + code + "): " + reason);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        System.out.println("[relay] error: " + ex);
    }
}

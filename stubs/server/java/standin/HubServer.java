// Stand-in for the tracking hub server (https://tracker-hub.example, hub "LocationHub"), serving
// stubs/signalr's HubConnection over TCP on 127.0.0.1 with newline-delimited UTF-8 JSON.
package standin;

import com.google.gson.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.*;

public final class HubServer {
    private static final String HUB = "LocationHub";
    private final ServerSocket listener;
    private final List<Client> clients = new CopyOnWriteArrayList<>();

    private HubServer(ServerSocket listener) { this.listener = listener; }

    /** Listens on 127.0.0.1:port (0 = any free port) and accepts clients on a background thread. */
    public static HubServer start(int port) throws IOException {
        final HubServer server = new HubServer(new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1")));
        daemon(server::acceptLoop, "HubServer-accept");
        return server;
    }

    public String url() { return "http://127.0.0.1:" + listener.getLocalPort(); }

    /** Closes the listener and every client. */
    public void stop() {
        try { listener.close(); } catch (IOException ignored) { }
        for (Client c : clients) drop(c);
    }

    private void acceptLoop() {
        while (!listener.isClosed()) {
            try {
                final Client c = new Client(listener.accept());
                clients.add(c);
                if (listener.isClosed()) drop(c); else daemon(() -> serve(c), "HubServer-client");
            } catch (IOException ignored) { } // the loop ends once the listener is closed
        }
    }

    private void serve(Client c) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(c.socket.getInputStream(), StandardCharsets.UTF_8));
            String line = in.readLine();
            JsonObject handshake = line == null ? null : parse(line);
            if (handshake == null) return;
            if (handshake.get("Hubs") instanceof JsonArray) {
                for (JsonElement h : handshake.getAsJsonArray("Hubs")) c.hubs.add(h.getAsString().toLowerCase());
            }
            if (!c.send("{\"C\":\"connected\"}")) return;
            while ((line = in.readLine()) != null) {
                JsonObject msg = parse(line);
                if (msg == null || !str(msg, "H").equalsIgnoreCase(HUB) || !str(msg, "M").equalsIgnoreCase("SendLocation")) continue;
                JsonElement args = msg.get("A");
                if (args instanceof JsonArray && ((JsonArray) args).size() > 0 && ((JsonArray) args).get(0).isJsonObject()) {
                    relayLocation(((JsonArray) args).get(0).getAsJsonObject());
                }
            }
        } catch (IOException | RuntimeException ignored) {
            // socket failed or closed, or a malformed handshake: drop the client below
        } finally {
            drop(c);
        }
    }

    private void relayLocation(JsonObject position) {
        position.addProperty("DateTimeStr", Instant.now().truncatedTo(ChronoUnit.SECONDS).toString());
        String out = "{\"H\":\"" + HUB + "\",\"M\":\"sendLocation\",\"A\":[" + position + "]}";
        for (Client c : clients) if (c.hubs.contains(HUB.toLowerCase()) && !c.send(out)) drop(c);
    }

    private void drop(Client c) {
        clients.remove(c);
        try { c.socket.close(); } catch (IOException ignored) { }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e instanceof JsonPrimitive ? e.getAsString() : "";
    }

    private static JsonObject parse(String line) {
        try {
            JsonElement e = new JsonParser().parse(line);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static void daemon(Runnable r, String name) {
        Thread t = new Thread(r, name); t.setDaemon(true); t.start();
    }

    private static final class Client {
        final Socket socket;
        final Set<String> hubs = new CopyOnWriteArraySet<>(); // lower-case names from the handshake
        private final Writer writer;

        Client(Socket socket) throws IOException {
            this.socket = socket;
            this.writer = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        }

        /** Writes one line; false if the socket failed. */
        synchronized boolean send(String line) {
            try { writer.write(line + "\n"); writer.flush(); return true; } catch (IOException e) { return false; }
        }
    }
}

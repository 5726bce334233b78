// Stand-in for the SignalR Java client's HubConnection, talking to stubs/server's HubServer over
// TCP: newline-delimited UTF-8 JSON; handshake {"Hubs":[...]}, ack {"C":"connected"}, then
// messages {"H":hub,"M":method,"A":[args]} both ways.
package microsoft.aspnet.signalr.client.hubs;

import com.google.gson.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import microsoft.aspnet.signalr.client.SignalRFuture;

/**
 * Opens a plain TCP socket to the URL's host and port and exchanges newline-delimited JSON, unlike
 * the SignalR Java client, which negotiates over HTTP and then uses a transport such as WebSockets
 * or long polling. After the server's ack, one background thread reads incoming lines and hands
 * each one to the proxy for its hub. When that thread ends, the link simply closes, with no
 * reconnect.
 */
public class HubConnection {
    private static final int TIMEOUT_MS = 10000;
    private final String url;
    private final Map<String, HubProxy> proxies = new ConcurrentHashMap<>(); // key: lower-case hub name
    private final Object lock = new Object();      // guards socket, writer, stopped
    private final Object writeLock = new Object(); // serialises writes; stop() never waits for it
    private Socket socket;
    private Writer writer; // set once the server has acknowledged
    private boolean stopped;
    private SignalRFuture<Void> startFuture;

    public HubConnection(String url) { this.url = url; }

    public HubProxy createHubProxy(String hubName) {
        HubProxy proxy = new HubProxy(this, hubName);
        proxies.put(hubName.toLowerCase(), proxy);
        return proxy;
    }

    /** Connects in a background thread; the future completes on the server's ack, or fails. */
    public synchronized SignalRFuture<Void> start() {
        if (startFuture != null) return startFuture;
        final SignalRFuture<Void> future = startFuture = new SignalRFuture<>();
        Thread t = new Thread(() -> connectAndRead(future), "HubConnection-" + url);
        t.setDaemon(true);
        t.start();
        return future;
    }

    /** Closes the connection; safe to call more than once. */
    public void stop() {
        synchronized (lock) { stopped = true; writer = null; closeQuietly(socket); }
    }

    private void connectAndRead(SignalRFuture<Void> future) {
        Socket s = new Socket();
        try {
            URI uri = new URI(url);
            if (uri.getHost() == null) throw new IllegalArgumentException("No host in URL: " + url);
            // An https URL only picks port 443 here; the socket stays plaintext, with no TLS
            // handshake.
            int port = uri.getPort() > 0 ? uri.getPort() : "https".equalsIgnoreCase(uri.getScheme()) ? 443 : 80;
            synchronized (lock) { if (stopped) throw new IOException("Connection stopped"); socket = s; }
            s.connect(new InetSocketAddress(uri.getHost(), port), TIMEOUT_MS);
            s.setSoTimeout(TIMEOUT_MS);
            Writer w = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            JsonArray hubs = new JsonArray();
            for (HubProxy p : proxies.values()) hubs.add(p.hubName());
            JsonObject handshake = new JsonObject();
            handshake.add("Hubs", hubs);
            w.write(handshake + "\n"); w.flush();
            awaitAck(in);
            s.setSoTimeout(0);
            synchronized (lock) { if (stopped) throw new IOException("Connection stopped"); writer = w; }
            future.setResult(null);
            for (String line; (line = in.readLine()) != null; ) {
                JsonObject msg = parse(line);
                if (msg == null || !(msg.get("H") instanceof JsonPrimitive) || !(msg.get("M") instanceof JsonPrimitive)) continue;
                HubProxy proxy = proxies.get(msg.get("H").getAsString().toLowerCase());
                JsonElement args = msg.get("A");
                if (proxy != null) proxy.dispatch(msg.get("M").getAsString(), args instanceof JsonArray ? (JsonArray) args : new JsonArray());
            }
        } catch (Exception e) {
            future.setException(e);
        } finally {
            synchronized (lock) { writer = null; }
            closeQuietly(s);
        }
    }

    private static void awaitAck(BufferedReader in) throws IOException {
        try {
            for (String line; (line = in.readLine()) != null; ) {
                JsonObject msg = parse(line);
                if (msg != null && msg.get("C") instanceof JsonPrimitive && "connected".equals(msg.get("C").getAsString())) return;
            }
            throw new IOException("Connection closed before the server acknowledged");
        } catch (SocketTimeoutException e) {
            throw new IOException("No acknowledgement from the server within " + TIMEOUT_MS + " ms", e);
        }
    }

    /** Writes one message line; throws IllegalStateException if not connected. */
    void send(JsonObject message) throws IOException {
        synchronized (writeLock) {
            Writer w;
            synchronized (lock) { w = writer; }
            if (w == null) throw new IllegalStateException("HubConnection is not connected");
            w.write(message + "\n"); w.flush();
        }
    }

    static JsonObject parse(String line) {
        try {
            JsonElement e = new JsonParser().parse(line);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static void closeQuietly(Socket s) {
        try { if (s != null) s.close(); } catch (IOException ignored) { }
    }
}

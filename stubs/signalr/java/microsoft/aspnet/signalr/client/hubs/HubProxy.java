// Stand-in for the SignalR Java client's HubProxy: sends hub calls and dispatches hub events over
// the stand-in HubConnection's TCP link to stubs/server's HubServer.
package microsoft.aspnet.signalr.client.hubs;

import com.google.gson.*;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import microsoft.aspnet.signalr.client.SignalRFuture;

public class HubProxy {
    private static final Gson GSON = new Gson();
    private final HubConnection connection;
    private final String hubName;
    private final Map<String, List<Consumer<JsonElement>>> handlers = new ConcurrentHashMap<>(); // key: lower-case method

    HubProxy(HubConnection connection, String hubName) {
        this.connection = connection;
        this.hubName = hubName;
    }

    String hubName() { return hubName; }

    /** Registers a handler for this hub's eventName messages from the server (case-insensitive). */
    public <E> void on(String eventName, SubscriptionHandler1<E> handler, Class<E> parameter) {
        handlers.computeIfAbsent(eventName.toLowerCase(), k -> new CopyOnWriteArrayList<>())
                .add(arg -> handler.run(arg == null ? null : GSON.fromJson(arg, parameter)));
    }

    /** Sends the call with Gson-encoded args; the future completes once written, or fails. */
    public SignalRFuture<Void> invoke(String method, Object... args) {
        SignalRFuture<Void> future = new SignalRFuture<>();
        try {
            JsonArray a = new JsonArray();
            if (args != null) for (Object arg : args) a.add(GSON.toJsonTree(arg));
            JsonObject msg = new JsonObject();
            msg.addProperty("H", hubName);
            msg.addProperty("M", method);
            msg.add("A", a);
            connection.send(msg);
            future.setResult(null);
        } catch (Exception e) {
            future.setException(e);
        }
        return future;
    }

    /** Called on the connection's reader thread for each message addressed to this hub. */
    void dispatch(String method, JsonArray args) {
        List<Consumer<JsonElement>> list = handlers.get(method.toLowerCase());
        if (list == null) return;
        for (Consumer<JsonElement> h : list) {
            try {
                h.accept(args.size() > 0 ? args.get(0) : null);
            } catch (RuntimeException e) {
                e.printStackTrace(); // a bad message or handler must not end the reader thread
            }
        }
    }
}

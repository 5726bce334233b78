// Stand-in for the SignalR Java client's Platform: only remembers the loaded platform component.
package microsoft.aspnet.signalr.client;

public class Platform {
    private static volatile PlatformComponent component;

    public static void loadPlatformComponent(PlatformComponent component) {
        Platform.component = component;
    }
}

// Stand-in for the SignalR Java client's PlatformComponent interface (a marker here).
package microsoft.aspnet.signalr.client;

public interface PlatformComponent {
}

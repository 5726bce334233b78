// Stand-in for the SignalR Java client's AndroidPlatformComponent (does nothing here).
package microsoft.aspnet.signalr.client.http.android;

import microsoft.aspnet.signalr.client.PlatformComponent;

public class AndroidPlatformComponent implements PlatformComponent {
    public AndroidPlatformComponent() {
    }
}

// Stand-in for the SignalR Java client's SubscriptionHandler1: a one-argument hub event handler.
package microsoft.aspnet.signalr.client.hubs;

public interface SubscriptionHandler1<E> {
    void run(E p1);
}

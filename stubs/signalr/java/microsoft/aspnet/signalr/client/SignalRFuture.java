// Stand-in for the SignalR Java client's SignalRFuture: a Future completed or failed by the
// stand-in HubConnection/HubProxy (stubs/signalr) once its TCP work is done.
package microsoft.aspnet.signalr.client;

import java.util.concurrent.*;

public class SignalRFuture<V> implements Future<V> {
    private final CountDownLatch done = new CountDownLatch(1);
    private volatile V result;
    private volatile Throwable error;

    /** Completes the future with a value; ignored if it is already done. */
    public synchronized void setResult(V value) {
        if (done.getCount() > 0) { result = value; done.countDown(); }
    }

    /** Fails the future: get() then throws ExecutionException(cause). Ignored if already done. */
    public synchronized void setException(Throwable cause) {
        if (done.getCount() > 0) { error = cause; done.countDown(); }
    }

    @Override public boolean cancel(boolean mayInterruptIfRunning) { return false; }
    @Override public boolean isCancelled() { return false; }
    @Override public boolean isDone() { return done.getCount() == 0; }

    @Override public V get() throws InterruptedException, ExecutionException {
        done.await();
        return outcome();
    }

    @Override public V get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        if (!done.await(timeout, unit)) throw new TimeoutException("SignalRFuture not done in time");
        return outcome();
    }

    private V outcome() throws ExecutionException {
        if (error != null) throw new ExecutionException(error);
        return result;
    }
}

package com.dalviren.eot.utils;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.dalviren.eot.model.UserPosition;
import com.dalviren.eot.view.HomeActivity;

import java.util.concurrent.ExecutionException;

import microsoft.aspnet.signalr.client.Platform;
import microsoft.aspnet.signalr.client.SignalRFuture;
import microsoft.aspnet.signalr.client.http.android.AndroidPlatformComponent;
import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;
import microsoft.aspnet.signalr.client.hubs.SubscriptionHandler1;

/**
 * Holds the hub connection to "LocationHub". It sends this user's position and passes positions
 * broadcast by the hub to the attached HomeActivity.
 */
public class SignalRService extends Service {
    private final String SERVER_URL = Constants.hubUrl();
    private final IBinder mBinder = new LocalBinder();
    private HubConnection mHubConnection;
    private HubProxy mHubProxy;
    private Handler mHandler;
    private HomeActivity activity;

    /**
     * An earlier connection is stopped first. future.get() waits in a thread of its own, so the
     * caller, the main thread, does not block until the connection starts or fails. On failure it
     * returns before the "sendLocation" handler is registered, so no incoming positions are shown.
     */
    private void startSignalR () {
        if (mHubConnection != null) {
            mHubConnection.stop();
        }
        Platform.loadPlatformComponent(new AndroidPlatformComponent());

        mHubConnection = new HubConnection(SERVER_URL);
        mHubProxy = mHubConnection.createHubProxy("LocationHub");
        final HubProxy hubProxy = mHubProxy;

        final SignalRFuture<Void> future = mHubConnection.start();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    future.get();
                } catch (InterruptedException | ExecutionException e) {
                    e.printStackTrace();
                    return;
                }

                hubProxy.on("sendLocation", new SubscriptionHandler1<UserPosition>() {
                    @Override
                    public void run(final UserPosition position) {
                        final HomeActivity target = activity;
                        if (target != null && !target.isDestroyed()) {
                            // showMarker is posted to the main looper so it runs on the UI thread.
                            // The activity is read once and checked first because it may be unset
                            // or destroyed.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    target.showMarker(position);
                                }
                            });
                        }
                    }
                }, UserPosition.class);
            }
        }).start();
    }

    public HomeActivity getActivity() {
        return activity;
    }

    @Override
    public IBinder onBind(Intent intent) {
        startSignalR();
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs before onBind and onStartCommand, so the handler exists before any
        // subscription can fire.
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onDestroy() {
        mHubConnection.stop();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int result = super.onStartCommand(intent, flags, startId);
        startSignalR();
        return result;
    }

    public void sendMyLocation(UserPosition position) {
        // Requires startSignalR to have run, because mHubProxy is null until then.
        mHubProxy.invoke("SendLocation", position);
    }

    /**
     * May be set to null. While it is null, incoming positions are ignored.
     */
    public void setActivity(HomeActivity activity) {
        this.activity = activity;
    }

    public class LocalBinder extends Binder {
        public SignalRService getService() {
            return SignalRService.this;
        }
    }
}

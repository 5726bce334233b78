// Stand-in for the Play services GoogleApiClient class (no device renderer / Play services app here).
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import com.google.android.gms.common.ConnectionResult;
import java.util.ArrayList;
import java.util.List;

/** Connecting always succeeds, so the failed listeners are never called. */
public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(@Nullable Bundle bundle);
        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(@NonNull ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();

        public Builder(Context context) { this.context = nonNull(context, "context"); }
        public Builder addConnectionCallbacks(ConnectionCallbacks cb) { callbacks.add(nonNull(cb, "callbacks")); return this; }
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener l) { nonNull(l, "listener"); return this; }
        public Builder addApi(Api api) { nonNull(api, "api"); return this; }
        public GoogleApiClient build() { return new GoogleApiClient(this); }
    }

    private final Context context;
    private final List<ConnectionCallbacks> callbacks;
    private boolean connecting, connected;

    GoogleApiClient(Builder b) {
        context = b.context;
        callbacks = new ArrayList<>(b.callbacks);
    }

    /** The Context the client was built with (LocationServices reads location through it). */
    public Context getContext() { return context; }

    /**
     * Returns at once; a task posted to the main looper then marks the client connected and calls
     * each ConnectionCallbacks.onConnected(null). Does nothing while connected or connecting.
     */
    public void connect() {
        if (connected || connecting) return;
        connecting = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            connecting = false;
            connected = true;
            for (ConnectionCallbacks cb : new ArrayList<>(callbacks)) cb.onConnected(null);
        });
    }

    public boolean isConnected() { return connected; }

    private static <T> T nonNull(T value, String what) {
        if (value == null) throw new NullPointerException(what + " must not be null");
        return value;
    }
}

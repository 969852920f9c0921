// Stand-in for Google Play services, which a device provides: only what this library calls.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * A client of the device's Play services. connect() answers asynchronously on the main looper,
 * as the real service does: this device always has Play services, so the connection succeeds.
 */
public abstract class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public abstract void connect();

    public abstract void disconnect();

    public abstract boolean isConnected();

    public abstract boolean isConnecting();

    /** The context the client was built with, for the APIs that hand on to Android. */
    public abstract Context getContext();

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();
        private final List<Api<?>> apis = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public Builder addApi(Api<?> api) {
            apis.add(api);
            return this;
        }

        /**
         * The failure listeners and APIs gathered above are dropped here, so no failure is ever
         * reported and a client without any API still builds. Play services' builder, by contrast,
         * rejects a client with no API added.
         */
        public GoogleApiClient build() {
            return new DeviceClient(context, callbacks);
        }
    }

    private static final class DeviceClient extends GoogleApiClient {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private boolean connected;
        private boolean connecting;

        DeviceClient(Context context, List<ConnectionCallbacks> callbacks) {
            this.context = context;
            this.callbacks = new ArrayList<>(callbacks);
        }

        @Override
        public synchronized void connect() {
            if (connected || connecting) {
                return;
            }
            connecting = true;
            handler.post(() -> {
                synchronized (DeviceClient.this) {
                    if (!connecting) {
                        return;
                    }
                    connecting = false;
                    connected = true;
                }
                for (ConnectionCallbacks callback : callbacks) {
                    callback.onConnected(null);
                }
            });
        }

        @Override
        public synchronized void disconnect() {
            connecting = false;
            connected = false;
        }

        @Override
        public synchronized boolean isConnected() {
            return connected;
        }

        @Override
        public synchronized boolean isConnecting() {
            return connecting;
        }

        @Override
        public Context getContext() {
            return context;
        }
    }
}

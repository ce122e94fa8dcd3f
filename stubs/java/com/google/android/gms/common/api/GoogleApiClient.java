/* Stand-in for Google Play services' client (see games/Games): connecting signs the device's
 * player in and tells the callbacks on the main thread. */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.Games;

public class GoogleApiClient
{
    public interface ConnectionCallbacks
    {
        void onConnected(android.os.Bundle connectionHint);
        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener
    {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder
    {
        private final ConnectionCallbacks callbacks;

        public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener)
        {
            this.callbacks = callbacks;
        }

        public Builder addApi(Api api, Games.GamesOptions options) { return this; }
        public Builder addScope(Scope scope) { return this; }
        public Builder setViewForPopups(View view) { return this; }
        public GoogleApiClient build() { return new GoogleApiClient(callbacks); }
    }

    private final ConnectionCallbacks callbacks;
    private boolean connected = false;

    private GoogleApiClient(ConnectionCallbacks callbacks) { this.callbacks = callbacks; }

    public boolean isConnected() { return connected; }

    public void connect() { connect(0); }

    public void connect(int signInMode)
    {
        if (connected) return;
        connected = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() { callbacks.onConnected(null); }
        });
    }

    public void disconnect() { connected = false; }
}

/* Stand-in for Google Play services' client (see games/Games): connecting signs the device's
 * player in, or fails with sign-in required and the account screen as its resolution while
 * PlayGamesServer.signInRequired, and tells the callbacks on the main thread. */
package com.google.android.gms.common.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.PlayGamesServer;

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
        private final OnConnectionFailedListener failedListener;

        public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener)
        {
            this.callbacks = callbacks;
            this.failedListener = failedListener;
        }

        /**
         * The API, options, scope and popup view are ignored here, so the built client connects
         * the same whatever is added.
         */
        public Builder addApi(Api api, Games.GamesOptions options) { return this; }
        public Builder addScope(Scope scope) { return this; }
        public Builder setViewForPopups(View view) { return this; }
        public GoogleApiClient build() { return new GoogleApiClient(callbacks, failedListener); }
    }

    private final ConnectionCallbacks callbacks;
    private final OnConnectionFailedListener failedListener;
    private boolean connected = false;

    private GoogleApiClient(ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener)
    {
        this.callbacks = callbacks;
        this.failedListener = failedListener;
    }

    public boolean isConnected() { return connected; }

    public void connect() { connect(0); }

    public void connect(int signInMode)
    {
        if (connected) return;
        final boolean fails = PlayGamesServer.signInRequired;
        // isConnected turns true at once, before onConnected has run, whereas the real client
        // reports connected only once the connection is made.
        connected = !fails;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run()
            {
                if (fails) failedListener.onConnectionFailed(new ConnectionResult(PlayGamesServer.SIGN_IN_REQUIRED, new Intent("com.google.android.gms.signin.ACCOUNT_PICKER")));
                else callbacks.onConnected(null);
            }
        });
    }

    public void disconnect() { connected = false; }
}

package com.solsatra.android.PackageUtils.GooglePlay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.solsatra.android.PackageUtils.JNIBridge;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

/**
 * Owns the GoogleApiClient and the sign-in state, and reports changes to native code.
 * setGamesOptions must come before setup, which runs once. Start, signIn and the rest need the
 * built client.
 */
public class ClientHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
    private boolean setupDone = false;

    /**
     * connecting is true from a connect request until success, cancellation or a reported failure.
     * resolving is true while a resolution activity for request 9001 is in flight. userCancelled
     * records that the user dismissed that activity.
     */
    private boolean connecting = false, resolving = false, userCancelled = false;

    Activity activity = null;
    View view = null;

    GoogleApiClient.Builder clientBuilder = null;
    Games.GamesOptions gamesOptions = Games.GamesOptions.builder().build();
    public GoogleApiClient apiClient = null;

    int requestedApis = 0;
    /**
     * start connects only while autoSignIn is true. connectPending marks a sign-in requested
     * through signIn, whose outcome is also reported through NativePlayGamesOnConnectFinished.
     */
    boolean autoSignIn = true, connectPending = false;

    /**
     * Last connection failure, kept so the next signIn resolves it directly instead of connecting
     * again.
     */
    ConnectionResult connectionResult = null;
    /**
     * Automatic resolution stops once the stored count reaches this. With 19 cancellations a
     * failure still opens the resolution; with 20 it only reports signed out, unless a signIn is
     * pending.
     */
    int maxSignInCancellations = 20;

    public ClientHelper(Activity activity, View view)
    {
        super();

        this.activity = activity;
        this.view = view;
    }

    public void setup( int requestedApis)
    {
        // Ensure the helper hasn't been setup previously.
        if (setupDone) {
            throw new IllegalStateException("ClientHelper: you cannot call ClientHelper.setup() more than once!");
        }

        // Store the requested APIs,
        this.requestedApis = requestedApis;

        // We proceed with the creation of the internal client builder,
        if (clientBuilder == null) {
            // Runs after requestedApis is stored, because the builder reads bit 1 from it.
            createApiClientBuilder();
        }

        // Once we have the builder, we proceed with the creation of the client.
        apiClient = clientBuilder.build();

        // The builder is needed only to build the client. setupDone, not clientBuilder, guards
        // against a second build.
        clientBuilder = null;

        // We mark the setup as done,
        setupDone = true;
    }

    public GoogleApiClient.Builder createApiClientBuilder() {

        if (setupDone) {
            throw new IllegalStateException("ClientHelper: you called ClientHelper.createApiClientBuilder() after calling setup. You can only get a client builder BEFORE performing setup.");
        }

        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(activity, this, this);

        // Bit 1 requests the Games API.
        if ((requestedApis & 1) != 0) {
            builder.addApi(Games.API, gamesOptions);
            builder.addScope(Games.SCOPE_GAMES);
        }

        builder.setViewForPopups(view);

        clientBuilder = builder;

        return clientBuilder;
    }

    /**
     * Activity and view are replaced on every start because stop clears the activity. An already
     * connected client gets no callback here.
     */
    public void start( Activity activity, View view) {

        this.activity = activity;
        this.view = view;

        checkSetup("onStart");

        if( autoSignIn) {
           if( !apiClient.isConnected()) {
               connecting = true;
               apiClient.connect();
           }
        }
        else {
            JNIBridge.NativePlayGamesOnSignStateChanged(false);
        }
    }

    public void stop()
    {
        // We ensure we received the setup.
        checkSetup("onStop");

        // We disconnect from the services,
        if (apiClient.isConnected()) {
            apiClient.disconnect();
        }

        connecting = false;
        resolving = false;

        // While activity is null, resolveConnectionFailure returns without resolving.
        activity = null;
    }

    public boolean handleActivityResult(int request, int response, Intent data) {

        // 9001 is the request code of the sign-in resolution.
        if (request != 9001) {
            return false;
        }

        // The resolution screen has closed, whatever it answered.
        resolving = false;

        // A result arriving when no connection is in progress is still consumed, but changes
        // nothing.
        if( !connecting) {
            return true;
        }

        if( response == Activity.RESULT_OK || response == 10001) {
            // The result of having gone through the sign-in flow. So now we should connect to the services again.
            connectClient();
        }
        else if( response == Activity.RESULT_CANCELED) {
            // This does not mean the user's credentials were not valid, they might of cancelled the login process or closed the popup.
            // We keep a track of the cancellations to avoid making the user choose between sign in or cancel over and over again.

            JNIBridge.NativePlayGamesOnSignStateChanged(false);
            if (connectPending) JNIBridge.NativePlayGamesOnConnectFinished(false);

            // These keep the next automatic attempt from reopening the sign-in screen: start no
            // longer connects, and onConnectionFailed resolves only for a pending signIn.
            userCancelled = true;
            autoSignIn = false;
            connectPending = false;
            connecting = false;

            // The connection to Google Play games services failed, so we disconnect the client.
            apiClient.disconnect();

            // Increase the number of cancellations.
            incrementSignInCancellations();
        }
        else {
            // For all other response types we cancel sign in and wait for a new manual request.
            cancelSignIn();
        }

        // We report the event was properly processed.
        return true;
    }

    public GoogleApiClient getApiClient() {
        if (apiClient == null) {
            throw new IllegalStateException("No GoogleApiClient. Did you call setup()?");
        }
        return apiClient;
    }

    public boolean isSignedIn() {
        return apiClient != null && apiClient.isConnected();
    }

    public void disconnect() {
        if (apiClient.isConnected()) {
            apiClient.disconnect();
        }
    }

    public void signIn() {
        // An explicit sign-in clears the cancellation count and userCancelled, so automatic
        // resolution is allowed again.
        resetSignInCancellations();

        userCancelled = false;
        autoSignIn = true;

        // When the user signs in we report the current state.
        if( apiClient.isConnected()) {
            JNIBridge.NativePlayGamesOnSignStateChanged(true);
            return;
        }

        // If we are already performing the login, we ignore this call.
        if( connecting) {
            // connectPending stays as it was, so this call gets no
            // NativePlayGamesOnConnectFinished of its own.
            return;
        }

        connectPending = true;

        // Depending on whether or not we have a connection result, the library notified us of a connection error, or not,
        // we may be able to proceed with the failure resolution or connect directly to the library.
        if( connectionResult != null) {
            connecting = true;
            resolveConnectionFailure();
        }
        else {
            connectClient();
        }
    }

    public void signOut() {
        // Sign out is performed only if there is a client available.
        if (apiClient.isConnected()) {

            // Counts the sign-out as a cancellation, moving the count towards
            // maxSignInCancellations. Clearing autoSignIn also stops start from reconnecting.
            incrementSignInCancellations();

            if ((requestedApis & 1) != 0) {
                Games.signOut(apiClient);
            }

            autoSignIn = false;
            connecting = false;
            apiClient.disconnect();
        }

        // Reported even when the client was not connected.
        JNIBridge.NativePlayGamesOnSignStateChanged(false);
        JNIBridge.NativePlayGamesOnDisconnectFinished(true);
    }

    void checkSetup(String operation) {

        if (!setupDone) {
            String error = "ClientHelper error: Operation attempted without setup: " + operation + ". The setup() method must be called before attempting any other operation.";
            throw new IllegalStateException(error);
        }
    }

    void checkOptionsAllowed() {

        if (clientBuilder != null) {
            throw new IllegalStateException("ClientHelper: you cannot call set*ApiOptions after the client builder has been created. Call it before calling createApiClientBuilder() or setup().");
        }
    }

    public void setGamesOptions(Games.GamesOptions gamesOptions) {

        checkOptionsAllowed();

        this.gamesOptions = gamesOptions;
    }

    void connectClient() {

        if (apiClient.isConnected()) {
            return;
        }

        connecting = true;
        // Sign-in mode 1 requires the user to be signed in.
        apiClient.connect(1);
    }

    /**
     * Reports before clearing connectPending, so NativePlayGamesOnConnectFinished fires only for a
     * sign-in requested through signIn. Clearing connectionResult makes the next signIn connect
     * rather than resolve an old failure.
     */
    void onSignInSucceeded() {

        JNIBridge.NativePlayGamesOnSignStateChanged(true);
        if( connectPending) {
            JNIBridge.NativePlayGamesOnConnectFinished(true);
        }

        autoSignIn = true;
        connectPending = false;
        connecting = false;
        connectionResult = null;
    }

    void resetSignInCancellations() {

        // Get the helper's shared preferences.
        Context appContext = activity.getApplicationContext();
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("GOOGLE_CLIENT_HELPER_SHARED_PREFS", Context.MODE_PRIVATE);

        // Reset the sign in cancellations to 0.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("SIGN_IN_CANCELLATIONS_KEY", 0);

        // Commit the change.
        editor.commit();
    }

    int getSignInCancellations() {

        // Get the helper's shared preferences.
        Context appContext = activity.getApplicationContext();
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("GOOGLE_CLIENT_HELPER_SHARED_PREFS", Context.MODE_PRIVATE);

        // Return the value or 0 if not found.
        return sharedPreferences.getInt("SIGN_IN_CANCELLATIONS_KEY", 0);
    }

    /**
     * commit writes synchronously, so the next getSignInCancellations sees the new count. For
     * example, a stored 3 is written as 4 and 4 is returned.
     */
    int incrementSignInCancellations() {

        // Get the number of sign in cancellations so far.
        int cancellations = getSignInCancellations();

        // Get the helper's shared preferences.
        Context appContext = activity.getApplicationContext();
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("GOOGLE_CLIENT_HELPER_SHARED_PREFS", Context.MODE_PRIVATE);

        // Increment the sign in cancellations by 1.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("SIGN_IN_CANCELLATIONS_KEY", cancellations + 1);

        // Commit and return the result.
        editor.commit();
        return cancellations + 1;
    }

    /**
     * Requires connectionResult to be set, which both callers ensure first. Returns with
     * connecting unchanged when a resolution is already showing or there is no activity.
     */
    void resolveConnectionFailure() {

        if (resolving) {
            return;
        }

        // If the activity has been closed we cannot access a valid activity to connect, so we cancel.
        if( activity == null) {
            return;
        }

        // Depending on the right to resolve the issue or not, we take different flows.
        if( connectionResult.hasResolution()) {
            try {
                resolving = true;

                connectionResult.startResolutionForResult( activity, 9001);
                // The outcome comes back through handleActivityResult with request 9001. resolving
                // stays true until that result, onConnected or stop.
                return;
            }
            catch (IntentSender.SendIntentException ex) {

                // The intent was canceled before it was sent. Return to the default state and attempt to connect to get an updated
                // ConnectionResult.
                resolving = false;
                connectClient();
            }
        }
        else {
            // Without a resolution there is nothing to show. Clearing the result makes the next
            // signIn try a fresh connection.
            cancelSignIn();
            connectionResult = null;
        }
    }

    void cancelSignIn() {

        autoSignIn = false;
        disconnect();
        connecting = false;

        JNIBridge.NativePlayGamesOnSignStateChanged(false);
        // A pending signIn hears that it ended.
        if (connectPending) JNIBridge.NativePlayGamesOnConnectFinished(false);
        connectPending = false;
    }

    @Override
    public void onConnected( Bundle connectionHint) {

        // Cleared here as well, since a successful connection ends any resolution in progress.
        resolving = false;
        onSignInSucceeded();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        connecting = false;

        JNIBridge.NativePlayGamesOnSignStateChanged(false);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {

        // Stored first, so resolveConnectionFailure or a later signIn can act on it.
        connectionResult = result;

        boolean resolveIssues = true;
        int signInCancellations = getSignInCancellations();

        // Resolve when the user asked to connect, or while automatic sign-in has not been cancelled too often.
        if( connectPending || ( !userCancelled && signInCancellations < maxSignInCancellations)) {
            resolveIssues = true;
        }
        else {
            resolveIssues = false;
        }

        if( resolveIssues) {
            resolveConnectionFailure();
        }
        else {
            // Without resolving, the failure is kept for the next signIn and the attempt ends
            // here.
            connectionResult = result;
            connecting = false;

            JNIBridge.NativePlayGamesOnSignStateChanged(false);
        }
    }
}

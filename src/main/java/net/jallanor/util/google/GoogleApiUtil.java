/*
 * Runs the connection lifecycle of a GoogleApiClient that a subclass builds in
 * createGoogleApiClient. connectGooglePlayServices stores the context and listener, creates the
 * client and starts an asynchronous connect. The client's connection callbacks arrive here; they
 * log, update state and are passed on to the GoogleApiListener while one is set. A suspension
 * starts a new connect.
 */
package net.jallanor.util.google;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import net.jallanor.util.develop.Debug;

/**
 * GoogleApiClient 接続処理
 */
public abstract class GoogleApiUtil implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    private static final int REQUEST_OAUTH = 100;
    private Context mContext;
    private GoogleApiClient mGoogleApiClient;
    private GoogleApiListener mGoogleApiListener;// lisner
    /**
     * The state goes NON, then CREATED when connecting starts, then CONNECTED in onConnected.
     * Failure, suspension and disconnect leave it unchanged.
     */
    STATE state = STATE.NON;// Google Service の現在状態

    private enum STATE { // GoogleApiClient
        NON,
        CREATED,
        CONNECTED
    }

    /** GoogleApiClient の生成と接続 */
    public void connectGooglePlayServices(Context context, GoogleApiListener googleApiListener) {
        mContext = context;
        mGoogleApiListener = googleApiListener;
        // Each call builds a fresh client through the subclass hook and replaces the stored
        // reference.
        mGoogleApiClient = this.createGoogleApiClient();// GoogleApiClient
        state = STATE.CREATED;
        // connect returns immediately; its outcome is reported through the connection callbacks.
        mGoogleApiClient.connect();
    }

    /** GoogleApiClient の切断 */
    public void disConnectGooglePlayServices() {
        // This does nothing if the client is neither connected nor connecting, and it throws if
        // connect was never called because the client is still null.
        if (mGoogleApiClient.isConnected() || mGoogleApiClient.isConnecting()) {
            mGoogleApiClient.disconnect();
            // Clearing the listener stops later callbacks from being forwarded, which is why every
            // callback checks for null.
            mGoogleApiListener = null;
        }
    }
    /** Google Play Service 接続完了 */
    @Override
    public void onConnected(Bundle connectionHint) {
        Debug.Develop("Google Service 接続成功:");
        state = STATE.CONNECTED;
        if(mGoogleApiListener != null) mGoogleApiListener.onConnected();
    }
    /** GoogleApiClient の接続失敗 */
    @Override
    public void onConnectionFailed(final ConnectionResult result) {
        Debug.Develop("Google Service 接続失敗: ConnectionResult.getErrorCode() = "
                + result.getErrorCode());
        if(mGoogleApiListener != null) mGoogleApiListener.onConnectionFailed(result);
    }
    @Override
    public void onConnectionSuspended(int cause) {
        Debug.Develop("Google Service サスペンド");
        if(mGoogleApiListener != null) mGoogleApiListener.onConnectionSuspended();
        // 接続が遮断されたので再接続する
        mGoogleApiClient.connect();
    }
    protected abstract GoogleApiClient createGoogleApiClient();
    public GoogleApiClient getGoogleApiClient() {
        return mGoogleApiClient;
    }
}

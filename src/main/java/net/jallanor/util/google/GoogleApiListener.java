/*
 * Callbacks that GoogleApiUtil forwards when its client connects, fails or is suspended.
 */
package net.jallanor.util.google;

import com.google.android.gms.common.ConnectionResult;

public interface GoogleApiListener {
    public void onConnected();

    public void onConnectionFailed(ConnectionResult connectionResult);

    public void onConnectionSuspended();
}

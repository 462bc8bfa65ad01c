/*
 * Tracks the device position through the fused location provider and reports each update to the
 * listener held by SensorBaseCtl. startLocation builds a high-accuracy request through
 * startLocationImp. When no provider is enabled or no location permission is granted, a retry is
 * posted on the handler after the same interval, until a request starts or stopLocation cancels
 * it. Each delivered batch replaces lastLocation and triggers notifyChange, and
 * getLastLocationData hands out a copy.
 */
package net.jallanor.util.sensor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import java.util.Calendar;

import net.jallanor.util.data.LocationData;
import net.jallanor.util.develop.Debug;
import net.jallanor.util.task.ApiTaskManager;

public class LocationCtl extends SensorBaseCtl {
    private LocationRequest mLocationRequest;
    /**
     * Interval last passed to startLocationImp; RetryRunnable reuses it, and 0 means no updates
     * are wanted.
     */
    private long mRequestMillis = 0;
    /**
     * Set by startLocation and cleared only by stopLocation; while it is true, further
     * startLocation calls are ignored, so changing the interval needs a stop first.
     */
    private boolean mStarting = false;
    private FusedLocationProviderClient mFusedLocationProviderClient;
    private CustomLocationCallback mCustomLocationCallback = new CustomLocationCallback();
    /**
     * Built with the no-argument constructor, so retries are posted to the Looper of the thread
     * that constructs this object, which must have one.
     */
    private Handler mHandler = new Handler();

    RetryRunnable retryRunnable = new RetryRunnable();

    /**
     * Most recent fix, stamped with the time it was received rather than the fix's own time; null
     * until the first result arrives.
     */
    LocationData lastLocation;

    public LocationCtl(Context target, ApiTaskManager taskManager) {
        super(target, taskManager);
        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(target);
    }

    class CustomLocationCallback extends LocationCallback {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            synchronized (this) {
                // When a batch holds several locations, only the last one stays in lastLocation,
                // and notifyChange runs once per batch, after the loop.
                for (Location location : locationResult.getLocations()) {
                    double latitude = location.getLatitude();  // 緯度
                    double longitude = location.getLongitude();  // 経度
                    Debug.Info("onLocationResult longitude=" + longitude + "/latitude=" + latitude);
                    synchronized (this) {
                        lastLocation = new LocationData(Calendar.getInstance().getTimeInMillis(), latitude, longitude);
                    }
                }
                notifyChange();
            }
        }
    }

    private class RetryRunnable implements Runnable {
        @Override
        public void run() {
            startLocationImp(mRequestMillis);
        }
    }

    private void startLocationImp(long millis) {
        // Cancels any pending retry and drops the previous request first, so at most one request
        // or retry is active; a call with millis 0 therefore just stops updates and schedules
        // nothing.
        mHandler.removeCallbacks(retryRunnable);

        if (mLocationRequest != null) {
            mFusedLocationProviderClient.removeLocationUpdates(mCustomLocationCallback);
            mLocationRequest = null;
        }

        if (millis != 0) {
            boolean isStart = false;

            if (isLocationEnabled()) {
                Debug.Develop("startLocation millis=" + millis);
                // With millis 5000 the request asks for fixes about every 5 s, accepts them as
                // often as every 1000 ms, and wants at least 1 m of movement between them.
                mLocationRequest = LocationRequest.create();
                mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                mLocationRequest.setInterval(millis);
                mLocationRequest.setSmallestDisplacement(1);
                mLocationRequest.setFastestInterval(1000);

                // Either fine or coarse permission is enough to start; with neither, isStart stays
                // false and the retry below is scheduled.
                if (ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    mFusedLocationProviderClient.requestLocationUpdates(mLocationRequest, mCustomLocationCallback, null);
                    isStart = true;
                }
            }

            // 開始できなかった場合は同じ間隔で再試行する
            if (!isStart) {
                mHandler.postDelayed(retryRunnable, millis);
            }
        }
        // Recorded even when starting failed, so the retry and getRequestInterval see the
        // requested interval.
        mRequestMillis = millis;
    }

    public LocationData getLastLocationData() {
        synchronized (this) {
            // Returns a copy made under the lock, so callers cannot change the stored fix.
            return lastLocation != null ? new LocationData(lastLocation) : null;
        }
    }

    public boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);

        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        // True if either the GPS or the network provider is enabled.
        return gpsEnabled || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    @SuppressLint("MissingPermission")
    public void startLocation(long millis) {
        if (!mStarting) {
            startLocationImp(millis);
            mStarting = true;
        }
    }

    /**
     * Cancels a pending retry but does not clear mLocationRequest, so isRequesting() can stay true
     * after stopping.
     */
    public void stopLocation() {
        mHandler.removeCallbacks(retryRunnable);
        mFusedLocationProviderClient.removeLocationUpdates(mCustomLocationCallback);
        // Clearing the flag lets the next startLocation call through again.
        mStarting = false;
    }

    private boolean isStarting() {
        return mStarting;
    }

    public long getRequestInterval() {
        return mRequestMillis;
    }

    public boolean isRequesting() {
        return mLocationRequest != null;
    }
}

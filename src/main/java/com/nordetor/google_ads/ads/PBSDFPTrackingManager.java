/*
 * Registers itself with the system LocationManager for every update (0 ms, 0 m) from the network
 * and GPS providers, delivered on the main thread. It keeps the latest fix and forwards each one
 * to subscribers according to its provider. Subscribers are added and removed under the object's
 * lock, and each callback loops over a copy of the list, so a listener may unsubscribe while it is
 * being notified. Call subscribe, then init; stop removes every registration but keeps the cached
 * fix, which getLocation goes on returning.
 */
package com.nordetor.google_ads.ads;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the device's location for ad targeting, from the network and the GPS providers, and
 * tells its subscribers of each fix and of the GPS being switched on or off.
 */
public class PBSDFPTrackingManager implements LocationListener {

    private static final String TAG = "PBSDFPTrackingManager";

    private final LocationManager mLocationManager;
    private final List<PBSDFPTrackingManagerListener> mListeners = new ArrayList<PBSDFPTrackingManagerListener>();
    /**
     * Set only by onLocationChanged and never cleared, so after the first fix getLocation stops
     * asking the providers.
     */
    private Location mLocation;
    /**
     * Becomes true once any provider accepts a registration, so it stays true when only GPS
     * failed; only stop sets it back to false.
     */
    private boolean mActive;

    public PBSDFPTrackingManager(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Adds a listener once; a second subscribe of the same listener does nothing. */
    public synchronized void subscribe(PBSDFPTrackingManagerListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public synchronized void unsubscribe(PBSDFPTrackingManagerListener listener) {
        mListeners.remove(listener);
    }

    /** Starts updates from the network and the GPS providers. */
    public void init() {
        requestUpdates(LocationManager.NETWORK_PROVIDER);
        initGPS();
    }

    /** Starts, or starts again, updates from the GPS provider. */
    public void initGPS() {
        requestUpdates(LocationManager.GPS_PROVIDER);
    }

    /** Stops all updates. */
    public void stop() {
        mLocationManager.removeUpdates(this);
        mActive = false;
    }

    public boolean isActive() {
        return mActive;
    }

    /** The latest fix, else the last one a provider knows; null when there is none. */
    public Location getLocation() {
        if (mLocation != null) {
            return mLocation;
        }
        try {
            // Falls back to the providers' last known fixes, GPS first. A missing permission or
            // provider yields null instead of an exception.
            Location gps = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            return gps != null ? gps : mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    private void requestUpdates(String provider) {
        try {
            // A SecurityException (no location permission) or an IllegalArgumentException (unknown
            // provider) is logged and skipped, so init still tries GPS after the network provider
            // fails.
            mLocationManager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
            mActive = true;
        } catch (SecurityException | IllegalArgumentException e) {
            Log.w(TAG, "No location updates from " + provider + ": " + e.getMessage());
        }
    }

    private synchronized List<PBSDFPTrackingManagerListener> listeners() {
        // The copy is taken under the lock so that listeners can be notified outside it.
        return new ArrayList<PBSDFPTrackingManagerListener>(mListeners);
    }

    @Override
    public void onLocationChanged(Location location) {
        mLocation = location;
        // Every provider other than GPS, network or otherwise, is reported through
        // setNetworkPosition.
        boolean gps = LocationManager.GPS_PROVIDER.equals(location.getProvider());
        for (PBSDFPTrackingManagerListener listener : listeners()) {
            if (gps) {
                listener.setGPSPosition(location);
            } else {
                listener.setNetworkPosition(location);
            }
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
        // Only GPS switching is reported; the network provider being turned on or off is ignored.
        if (LocationManager.GPS_PROVIDER.equals(provider)) {
            for (PBSDFPTrackingManagerListener listener : listeners()) {
                listener.gpsActivate();
            }
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        if (LocationManager.GPS_PROVIDER.equals(provider)) {
            for (PBSDFPTrackingManagerListener listener : listeners()) {
                listener.gpsDesactivate();
            }
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    public interface PBSDFPTrackingManagerListener {
        void gpsActivate();

        void gpsDesactivate();

        void setNetworkPosition(Location location);

        void setGPSPosition(Location location);
    }
}

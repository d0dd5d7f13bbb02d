/*
 * Under Robolectric, checks that the tracking manager passes a simulated GPS position once to a
 * listener subscribed twice and keeps it as its location. It also checks that the ad DAO still
 * builds a banner on a device with GPS whose user has granted no location permission.
 */
package com.nordetor.google_ads.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.ads.AdSize;
import com.valdavio.replicapp.dao.AbsSingleBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PBSDFPTrackingManagerTest {

    @Test
    public void fixesReachEachSubscriberOnceByProvider() {
        Application app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted, so the manager may ask the LocationManager for
        // updates.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        final List<String> calls = new ArrayList<String>();
        PBSDFPTrackingManager.PBSDFPTrackingManagerListener listener = new PBSDFPTrackingManager.PBSDFPTrackingManagerListener() {
            public void gpsActivate() { calls.add("on"); }
            public void gpsDesactivate() { calls.add("off"); }
            public void setNetworkPosition(Location location) { calls.add("network"); }
            public void setGPSPosition(Location location) { calls.add("gps"); }
        };
        PBSDFPTrackingManager track = new PBSDFPTrackingManager(app);
        track.subscribe(listener);
        // A second subscribe of the same listener; the single call counted below shows it is not
        // notified twice.
        track.subscribe(listener);
        track.init();
        assertTrue(track.isActive());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.4);
        fix.setLongitude(-3.7);
        // The shadow hands the position to the registered listeners; idling the main looper runs
        // the callbacks queued on it.
        shadowOf(locationManager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        // Only "gps" is seen: no activate, deactivate or network callback comes with this
        // position.
        assertEquals(1, calls.size());
        assertEquals("gps", calls.get(0));
        assertEquals(40.4, track.getLocation().getLatitude(), 0);
    }

    /** A device with GPS whose user has not granted location still gets its banner requested. */
    @Test
    public void aBannerIsRequestedWithoutTheLocationPermission() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        AbsSingleBase.install(app);
        // The static instance is emptied so that getInstance does not reuse a DAO built by an
        // earlier test in this JVM.
        PBSDFPAdDAO.INSTANCE = null;
        // Unlike the first test, no permission is granted here; only the GPS feature is declared.
        assertNotNull(PBSDFPAdDAO.getInstance().createBanner("/1000000/alborada_app/noticias/mpu1", AdSize.BANNER));
    }
}

/*
 * Builds a GEOInfo from the system's cached locations without asking for a fresh fix. It needs
 * either location permission, picks the newer of the GPS and network fixes, and then tries a
 * reverse geocode for place names. Geocoder.getFromLocation blocks, so this should run off the UI
 * thread.
 */
package com.obravan.sdk.common.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Process;
import android.util.Log;

import java.util.List;

public class GEOUtils {
    private static final String TAG = "ENJOY_GAME";

    /**
     * The newest last-known location (GPS before network on a tie), or null when there is none or
     * no location permission is granted.
     */
    public static GEOInfo getLatestLocation(Context context) {
        int pid = Process.myPid(), uid = Process.myUid();
        // Either fine or coarse permission is enough. With neither, null is returned before
        // LocationManager is touched.
        if (context.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, pid, uid) != PackageManager.PERMISSION_GRANTED
                && context.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, pid, uid) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location gps = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Location network = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        // For example, GPS at time 100 and network at 90 picks GPS, and equal times also pick GPS.
        // With no GPS fix, network is picked.
        boolean useGps = gps != null && (network == null || gps.getTime() >= network.getTime());
        Location location = useGps ? gps : network;
        if (location == null) return null;
        // Type 1 is GPS and 2 is network, as GEOInfo defines.
        GEOInfo info = new GEOInfo(useGps ? 1 : 2, location.getLatitude(), location.getLongitude());
        try {
            // The place names come only when the Geocoder answers.
            List<Address> addresses = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                info.setPlace(address.getLocality(), address.getAdminArea(), address.getAddressLine(0));
            }
        } catch (Exception e) {
            // A geocoder failure keeps the coordinates and leaves the place names null.
            Log.w(TAG, "getLatestLocation Geocoder Error => " + e);
        }
        return info;
    }
}

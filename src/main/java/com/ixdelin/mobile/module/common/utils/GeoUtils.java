package com.ixdelin.mobile.module.common.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Process;

import com.amap.api.maps2d.model.LatLng;
import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.models.DistScope;

import java.util.List;

/**
 * Location and delivery-area checks: whether the device reports its position (location switched
 * on, and the app allowed to read it), whether addresses are picked on the map, and whether a
 * point lies in a mall's delivery area (a polygon of points, or a radius in metres around the
 * mall).
 */
public class GeoUtils {

    private static final double EARTH_RADIUS_M = 6371000d;

    /** The device's location is switched on (GPS or network). */
    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) return false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return manager.isLocationEnabled();
        }
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static boolean isGpsEnabled(Context context) {
        return isLocationEnabled(context);
    }

    public static boolean isLocationServiceEnabled(Context context) {
        return isLocationEnabled(context);
    }

    /** Location is on and the app may read it, so a position can be had. */
    public static boolean isLocationAvailable(Context context) {
        return isLocationEnabled(context) && hasLocationPermission(context);
    }

    public static boolean hasLocationAccess(Context context) {
        return isLocationAvailable(context);
    }

    /** Sorting by distance needs the user's position. */
    public static boolean isDistanceSortEnabled(Context context) {
        return isLocationAvailable(context);
    }

    private static boolean hasLocationPermission(Context context) {
        int pid = Process.myPid();
        int uid = Process.myUid();
        return context.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, pid, uid) == PackageManager.PERMISSION_GRANTED
                || context.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, pid, uid) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isNetworkAvailable(Context context) {
        return AppInfo.isNetworkConnected(context);
    }

    /** Addresses are picked on the Amap map, with its place search (the amap_enabled setting). */
    public static boolean isAmapEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.amap_enabled);
    }

    public static boolean isMapSelectEnabled(Context context) {
        return isAmapEnabled(context);
    }

    /** Merchant sign-up needs the multi-merchant mall (the business module on). */
    public static boolean isMerchantSettleAvailable(Context context) {
        return context.getResources().getInteger(R.integer.business) < 1001;
    }

    public static boolean isAvailable(Context context) {
        return isMerchantSettleAvailable(context);
    }

    /** Whether the point lies inside the polygon whose corners are the scope's points. */
    public static boolean isInDistScope(DistScope point, List<DistScope> polygon) {
        if (point == null || polygon == null || polygon.size() < 3) return false;
        double x = point.getLongitude();
        double y = point.getLatitude();
        boolean inside = false;
        for (int i = 0, j = polygon.size() - 1; i < polygon.size(); j = i++) {
            double xi = polygon.get(i).getLongitude(), yi = polygon.get(i).getLatitude();
            double xj = polygon.get(j).getLongitude(), yj = polygon.get(j).getLatitude();
            if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi) {
                inside = !inside;
            }
        }
        return inside;
    }

    /** Whether the two points are at most radius metres apart. */
    public static boolean isInRange(LatLng point, LatLng center, double radius) {
        return distance(point, center) <= radius;
    }

    public static boolean isWithinDistance(LatLng point, LatLng center, double radius) {
        return isInRange(point, center, radius);
    }

    /** Great-circle distance in metres. */
    public static double distance(LatLng a, LatLng b) {
        double lat1 = Math.toRadians(a.latitude), lat2 = Math.toRadians(b.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}

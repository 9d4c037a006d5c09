/*
 * Gets one device location and a city name for it. A page calls checkLocationPermission first,
 * because getMyLocation works only with fine location already granted. getMyLocation then picks
 * the network provider, else GPS, and either uses the last known location or asks for one update
 * on the main looper. resolveCity geocodes on a new thread and posts the result back, so the
 * listener runs on the main thread some time after getMyLocation has returned true.
 */
package com.brarador.buddhas.tencent.logic;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.util.List;
import java.util.Locale;

/**
 * 定位：通过系统 LocationManager 取得一次位置，反查城市后回调 OnLocationListener
 */
public class TCLocationHelper {
    private static final String TAG = "TCLocationHelper";
    /**
     * 定位权限申请的 requestCode，页面在 onRequestPermissionsResult 的 case 1 中处理
     */
    public static final int LOCATION_PERMISSION_REQ_CODE = 1;

    public interface OnLocationListener {
        /**
         * @param code 0 成功，其它失败
         */
        void onLocationChanged(int code, double lat1, double long1, String location);
    }

    /**
     * 已有定位权限返回 true；否则发起权限申请并返回 false
     */
    public static boolean checkLocationPermission(Activity activity) {
        // Only fine location counts as granted. When it is missing, both fine and coarse are
        // requested, and the answer arrives later in the page's onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION_REQ_CODE);
        return false;
    }

    public static boolean getMyLocation(Fragment fragment, String rationale, OnLocationListener listener) {
        // A fragment not attached to an activity returns false without any toast or request.
        return fragment.getActivity() != null && getMyLocation(fragment.getActivity(), rationale, listener);
    }

    /**
     * 开始定位；没有权限或定位服务未开启时提示 rationale 并返回 false
     */
    public static boolean getMyLocation(Activity activity, String rationale, final OnLocationListener listener) {
        final Context context = activity.getApplicationContext();
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String provider = null;
        if (lm != null) {
            // The network provider is preferred when both are enabled; with neither enabled,
            // provider stays null.
            if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                provider = LocationManager.NETWORK_PROVIDER;
            } else if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                provider = LocationManager.GPS_PROVIDER;
            }
        }
        // A missing provider and a missing permission give the same rationale toast, so the caller
        // cannot tell them apart from the false result.
        if (provider == null || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(activity, rationale, Toast.LENGTH_SHORT).show();
            return false;
        }
        try {
            // A cached location is used as is, with no check of its age.
            Location last = lm.getLastKnownLocation(provider);
            if (last != null) {
                resolveCity(context, last, listener);
            } else {
                // requestSingleUpdate delivers at most one location on the main looper and then
                // stops. If no location is found, the listener is never called.
                lm.requestSingleUpdate(provider, new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        resolveCity(context, location, listener);
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                    }

                    @Override
                    public void onProviderEnabled(String provider) {
                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                    }
                }, Looper.getMainLooper());
            }
            // True means a lookup has started, not that a location was found.
            return true;
        } catch (SecurityException e) {
            // A SecurityException from the location calls lands here and returns false, and the
            // listener is not called.
            Log.e(TAG, "getMyLocation: " + e.getMessage());
            return false;
        }
    }

    /**
     * 在后台线程反查城市名，结果回到主线程；反查不到城市时 code 为 -1，经纬度仍然给出
     */
    private static void resolveCity(final Context context, final Location location, final OnLocationListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String city = null;
                try {
                    // Geocoder lookups block, so this runs off the main thread, and only the first
                    // address is requested.
                    List<Address> list = new Geocoder(context, Locale.getDefault())
                            .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (list != null && !list.isEmpty()) {
                        Address address = list.get(0);
                        // Falls back to the admin area when the locality is empty.
                        city = TextUtils.isEmpty(address.getLocality()) ? address.getAdminArea() : address.getLocality();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "resolveCity: " + e.getMessage());
                }
                final String cityName = city == null ? "" : city;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            // An empty city gives code -1, but the coordinates are still passed.
                            // The listener null check happens here, after the lookup has already
                            // run.
                            listener.onLocationChanged(TextUtils.isEmpty(cityName) ? -1 : 0,
                                    location.getLatitude(), location.getLongitude(), cityName);
                        }
                    }
                });
            }
        }).start();
    }
}

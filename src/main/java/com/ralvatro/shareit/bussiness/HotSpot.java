/*
 * Turns on a Wi-Fi hotspot for MainActivity. On Android O and later it starts a local-only hotspot
 * and keeps its reservation, SSID and key. Older versions call setWifiApEnabled through
 * reflection. On the O path, isLocationPermissionEnable first starts an async location-settings
 * check and requests fine location if it is missing; the check's callback retries turnOnHotspot
 * while locationPermissionRequested is set. Outcomes reach the activity as an int under "hotspot"
 * through handlerHotsPot.
 */
package com.ralvatro.shareit.bussiness;

import android.Manifest;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.Task;
import com.ralvatro.shareit.activities.MainActivity;
import com.ralvatro.shareit.utils.Constants;

import java.lang.reflect.Method;

public class HotSpot {
    MainActivity activity;
    /**
     * Holds the reservation from onStarted; key and ussid are read from its WifiConfiguration.
     */
    private WifiManager.LocalOnlyHotspotReservation mReservation;
    private boolean isHotspotEnabled = false;
    private boolean locationPermissionRequested = false;
    private final int REQUEST_ENABLE_LOCATION_SYSTEM_SETTINGS = 101;
    public HotSpot(MainActivity activity){ this.activity = activity; }
    /**
     * Both stay empty until onStarted; the older reflective path never sets them.
     */
    public String key = "";
    public String ussid = "";
    public void enableApHotsPot(){
        // Only the O and later path reports to the activity; the result of turnOnHotspotLower is
        // discarded here.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            turnOnHotspot();
        }else{
            turnOnHotspotLower();
        }
    }
    public boolean isLocationPermissionEnable() {
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){
            // Starts an async location-settings check. When the permission had to be requested,
            // its success calls turnOnHotspot once more, which then runs no second check.
            if (!locationPermissionRequested) enableLocationSettings();
            // The local hotspot needs fine location from Android 10 on; coarse is not enough.
            if (ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                locationPermissionRequested = true;
                activity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_ENABLE_LOCATION_SYSTEM_SETTINGS);
                return false;
            }
        }
        return true;
    }
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void turnOnHotspot() {
        try {
            if (!isLocationPermissionEnable()) {
                return;
            }
            WifiManager manager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (manager != null) {
                // new Handler() binds to the calling thread's looper, so this must run on a looper
                // thread such as the main thread. Otherwise the exception is caught and a failure
                // is sent.
                manager.startLocalOnlyHotspot(new WifiManager.LocalOnlyHotspotCallback() {

                    @Override
                    public void onStarted(WifiManager.LocalOnlyHotspotReservation reservation) {
                        super.onStarted(reservation);
                        mReservation = reservation;
                        isHotspotEnabled = true;
                        key = mReservation.getWifiConfiguration().preSharedKey;
                        ussid = mReservation.getWifiConfiguration().SSID;
                        // The activity learns the hotspot is up only through handlerHotsPot, with
                        // "hotspot" set to 0; a failure sends 1.
                        sendMessage(Constants.HANDLE_HOTSPOT_ON);
                    }

                    @Override
                    public void onStopped() {
                        super.onStopped();
                        // A stop sends no message, so the activity is not told when the hotspot
                        // goes down.
                        isHotspotEnabled = false;

                    }

                    @Override
                    public void onFailed(int reason) {
                        super.onFailed(reason);
                        isHotspotEnabled = false;
                        sendMessage(Constants.HANDLE_HOTSPOT_FAIL);
                    }
                }, new Handler());
            }
        }catch(Exception e){
            // Any exception here, such as a refused permission check, is reported to the activity
            // as a failure.
            sendMessage(Constants.HANDLE_HOTSPOT_FAIL);
        }
    }
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void enableLocationSettings() {
        // Uses a default LocationRequest to check whether device location settings are enabled;
        // setAlwaysShow(false) is passed to the builder.
        LocationRequest locationRequest = new LocationRequest();
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest).setAlwaysShow(false);
        Task<LocationSettingsResponse> result = LocationServices.getSettingsClient(activity).checkLocationSettings(builder.build());
        result.addOnCompleteListener(task -> {
            try {
                task.getResult(ApiException.class);
                // Retries only when a permission request was made since this check began.
                if (locationPermissionRequested) turnOnHotspot();
            } catch (ApiException e) {
                switch (e.getStatusCode()) {
                    // The resolution dialog uses request code 101, the same as the permission
                    // request. Errors starting it are ignored, and other status codes send no
                    // message.
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            ResolvableApiException resolvableApiException = (ResolvableApiException) e;
                            resolvableApiException.startResolutionForResult(activity, REQUEST_ENABLE_LOCATION_SYSTEM_SETTINGS);
                        } catch (IntentSender.SendIntentException sendIntentException) {

                        }
                        catch (ClassCastException classCastException){

                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        break;
                }
            }
            // Cleared after every completion, success or failure, so the next permission check
            // starts a new settings check.
            locationPermissionRequested = false;
        });
    }
    public boolean turnOnHotspotLower()
    {
        try
        {
            WifiManager wifimanager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Any exception, including a device with no such method, makes this return false.
            // Otherwise it returns the boxed result of the reflective call.
            Method method = wifimanager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            return (Boolean) method.invoke(wifimanager, null, true);
        }
        catch (Exception e) {
            Log.e(this.getClass().toString(), "", e);
            return false;
        }
    }
    private void sendMessage(int result){
        // The message carries only the result code, under the Bundle key "hotspot".
        Message message = activity.handlerHotsPot.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putInt("hotspot", result);
        message.setData(bundle);
        activity.handlerHotsPot.sendMessage(message);
    }
}

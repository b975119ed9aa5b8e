/*
 * Starts or toggles a Wi-Fi hotspot, reports whether the device is connected to Wi-Fi or sharing a
 * hotspot, and finds the device's IPv4 address. Instance methods reach the system services through
 * the Activity given to the constructor, while the static ones take a Context. checkNetworkEnabled
 * is true when either checkWifiConnected or the reflective hotspot check succeeds, and
 * getIpAddress filters interface addresses through isValidInet4Address.
 */
package com.ralvatro.shareit.bussiness;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static android.content.ContentValues.TAG;

public class Wifi {
    /**
     * Every instance method reads its WifiManager or ConnectivityManager through this Activity's
     * application context, so it must be non-null.
     */
    Activity activity;

    public Wifi(Activity activity){
        this.activity=activity;

    }
    public void turnOnHotspot(){
        WifiManager wifi =  (WifiManager) activity.getApplicationContext().getSystemService(activity.WIFI_SERVICE);

        // Asks the system for a local-only hotspot; the callbacks only log and nothing is reported
        // back to the caller. The no-argument Handler binds to the calling thread's Looper, so
        // this must run on a thread that has one, such as the main thread.
        wifi.startLocalOnlyHotspot(new WifiManager.LocalOnlyHotspotCallback() {

            @Override
            public void onStarted(WifiManager.LocalOnlyHotspotReservation reservation) {
                super.onStarted(reservation);
                Log.d(TAG, "Wifi Hotspot is on now");

            }

            @Override
            public void onStopped() {
                super.onStopped();
                Log.d(TAG, "onStopped: ");
            }

            @Override
            public void onFailed(int reason) {
                super.onFailed(reason);
                Log.d(TAG, "onFailed: ");
            }
        } , new Handler());

    }
    private static boolean isWifiOn(Context context) {
        WifiManager wifimanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        boolean wifiOn = wifimanager.isWifiEnabled();
        return wifiOn;
    }
    /**
     * Turns Wi-Fi off if it is on, then calls the hidden setWifiApEnabled through reflection with
     * a null configuration and the negation of a fresh Wi-Fi state read. Returns true when the
     * reflective call throws nothing and false on any exception, including the method being absent
     * on the platform.
     */
    public static boolean turnOnHotspotLower(Context context){
        WifiManager wifimanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        try{
            boolean isWifiOn = isWifiOn(context);
            if(isWifiOn){
                wifimanager.setWifiEnabled(false);
            }
            Method method = wifimanager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class,boolean.class);
            method.invoke(wifimanager,null,!isWifiOn(context));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public Boolean checkNetworkEnabled() {
        return checkWifiConnected() || checkApHotspotEnabled();
    }

    /**
     * Reads the hidden isWifiApEnabled through reflection; setAccessible allows a non-public
     * declaration, and any failure, such as the method not existing, is reported as false rather
     * than thrown.
     */
    private Boolean checkApHotspotEnabled()   {
        Boolean isEnabled;
        try {
            WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            Method method = wifi.getClass().getDeclaredMethod("isWifiApEnabled");
            method.setAccessible(true);
            isEnabled=(Boolean)method.invoke(wifi);
        }
        catch (Exception e)
        {
            isEnabled=false;
        }
        return isEnabled;
    }


    public Boolean checkWifiConnected() {
        Context context=activity.getApplicationContext();
        Boolean isEnabled = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // The adapter must be enabled and the Wi-Fi network connected; a null NetworkInfo, as on a
        // device without Wi-Fi, gives false.
        if(isWifiOn(context) && wifiInfo != null && wifiInfo.isConnected())
            isEnabled = true;
        return isEnabled;
    }

    /**
     * Walks every interface and address, keeping a non-loopback dotted IPv4 address from any
     * interface whose name lacks tun; a later match overwrites an earlier one, so the last in
     * enumeration order wins. Returns an empty string when nothing matches or any exception
     * occurs.
     */
    public String getIpAddress() {
        String ip = "";
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : interfaces) {

                List<InetAddress> addrs = Collections.list(networkInterface.getInetAddresses());

                for (InetAddress address : addrs) {
                    if (!address.isLoopbackAddress()) {
                        String sAddr = address.getHostAddress();

                        boolean isIPv4 = Wifi.isValidInet4Address(sAddr);

                        if (isIPv4) {
                            boolean isTunnel = false;

                            if (networkInterface.getName().contains("tun")) {
                                isTunnel = true;
                            }

                            if (!isTunnel) {
                                ip = sAddr;
                            }
                        }
                    }
                }
            }
        } catch (Exception ee) {
        }
        return ip;
    }

    public static boolean isValidInet4Address(String ip)
    {
        // Verifies that the string is a valid dotted IPv4 address.
        Pattern IPADDRESS_PATTERN = Pattern.compile(
                "^(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})$");

        if(ip == null)
            return false;

        Matcher matcher = IPADDRESS_PATTERN.matcher(ip);

        if(!matcher.matches())
            return false;

        String[] groups = ip.split("\\.");

        try
        {
            for(String group : groups)
            {
                int i = Integer.parseInt(group);

                if((i > 255) || ((group.length() > 1) && group.startsWith("0")))
                    return false;
            }
        }
        catch(NumberFormatException e)
        {
            return false;
        }

        return true;
    }
}

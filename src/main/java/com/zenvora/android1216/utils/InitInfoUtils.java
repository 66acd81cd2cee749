/*
 * Supplies a fixed SDK version string and the name of the current Wi-Fi network, for the init
 * request.
 */
package com.zenvora.android1216.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class InitInfoUtils {
    public static String getSdkVersion(){
        return "1.0.0";
    }

    /*当前WiFi的名称，不带引号；没有时为""*/
    public static String getWifiname(Context context){
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        // UNKNOWN_SSID, which Android reports when the name can't be read, is treated the same as
        // having no Wi-Fi.
        if(info == null || info.getSSID() == null || WifiManager.UNKNOWN_SSID.equals(info.getSSID())){
            return "";
        }
        // Android wraps UTF-8 names in double quotes, so "home" becomes home. Every quote is
        // removed, including any inside the name itself.
        return info.getSSID().replace("\"", "");
    }
}

/*
 * Reads the IMEI from the telephony service and the Android id from secure settings, for the init
 * request.
 */
package com.zenvora.android1216.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class DeviceIDUtils {
    /*IMEI；没有READ_PHONE_STATE权限或系统不给时为""*/
    public static String getimei(Context context){
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * Settings.Secure.getString gives null when the value is absent, and nothing here turns that
     * into "".
     */
    public static String getAndroidId(Context context){
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}

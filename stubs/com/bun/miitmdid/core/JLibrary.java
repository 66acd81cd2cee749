// Stand-in for the OAID service: after InitEntry, an OAID derived from the Android id.
package com.bun.miitmdid.core;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

public class JLibrary {
    private static boolean loaded;

    public static void InitEntry(Context base){
        loaded = true;
    }

    public static String getOAID(Context context){
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return !loaded || androidId == null ? null : UUID.nameUUIDFromBytes(androidId.getBytes()).toString();
    }
}

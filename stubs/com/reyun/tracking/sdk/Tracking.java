// Stand-in for the Reyun attribution SDK: it only logs; its device id is the Android id.
package com.reyun.tracking.sdk;

import android.app.Application;
import android.provider.Settings;
import android.util.Log;

public class Tracking {
    private static Application application;

    public static void initWithKeyAndChannelId(Application app, String appKey, String channelId){
        application = app;
        Log.i("Tracking", "init " + appKey + " " + channelId);
    }

    public static String getDeviceId(){
        String id = application == null ? null
                : Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}

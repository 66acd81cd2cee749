// Stand-in for the TT attribution SDK: it only logs.
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

public class AppLog {
    public static void setEnableLog(boolean enable){
        //the stand-in always logs its start
    }

    public static void init(Context context, InitConfig config){
        Log.i("AppLog", "init " + config.aid + " " + config.channel + " " + config.uriConfig + " " + config.enablePlay);
    }
}

// Stand-in for the GDT attribution SDK: it only logs.
package com.qq.gdt.action;

import android.content.Context;
import android.util.Log;

public class GDTAction {
    public static void init(Context context, String appId, String secretKey, String channelId){
        Log.i("GDTAction", "init " + appId + " " + channelId);
    }
}

/*
 * Holds the form fields for initGame, and only packagename is filled here. HttpUtils.getMap sends
 * the other public fields under their own names and leaves out any that are null.
 */
package com.zenvora.android1216.bean;

import android.content.Context;

public class InitRequestBean {
    public String wifiname;
    public String idfa;
    public String imei;
    public String imei2;
    public String oaid;
    public String androidid;
    public String packagename;

    public InitRequestBean(Context context){
        packagename = context.getPackageName();
    }
}

/*
 * Calls JLibrary.InitEntry on base context attach, then in onCreate asks MiitHelper for device IDs
 * and keeps the value its callback delivers in oaid, which MainActivity reads for the init
 * request.
 */
package com.zenvora.android1216;

import android.app.Application;
import android.content.Context;

import com.bun.miitmdid.core.JLibrary;
import com.zenvora.android1216.utils.MiitHelper;

public class MyApplication extends Application {
    /**
     * Stays "notfound" until OnIdsAvalid runs.
     */
    public String oaid = "notfound";
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        JLibrary.InitEntry(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MiitHelper.AppIdsUpdater _listener = new MiitHelper.AppIdsUpdater() {

            @Override
            public void OnIdsAvalid(String ids) {
                oaid = ids;
            }
        };
        MiitHelper miitHelper = new MiitHelper(_listener);
        miitHelper.getDeviceIds(getApplicationContext());
    }
}

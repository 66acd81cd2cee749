/*
 * Asks JLibrary for the OAID and hands it to the callback only when it is neither null nor empty.
 * Otherwise the callback never fires.
 */
package com.zenvora.android1216.utils;

import android.content.Context;
import android.text.TextUtils;

import com.bun.miitmdid.core.JLibrary;

public class MiitHelper {
    /**
     * A null callback given here would throw in getDeviceIds, but only once a non-empty OAID is
     * found.
     */
    private final AppIdsUpdater _listener;

    public MiitHelper(AppIdsUpdater callback){
        _listener = callback;
    }

    public void getDeviceIds(Context context){
        String oaid = JLibrary.getOAID(context);
        if(!TextUtils.isEmpty(oaid)){
            _listener.OnIdsAvalid(oaid);
        }
    }

    public interface AppIdsUpdater {
        void OnIdsAvalid(String ids);
    }
}

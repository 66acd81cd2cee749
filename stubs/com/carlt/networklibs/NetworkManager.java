// Stand-in for the networklibs SDK: tells @NetWork methods the network on registering and on each change.
package com.carlt.networklibs;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.carlt.networklibs.annotation.NetWork;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NetworkManager {
    private static final NetworkManager instance = new NetworkManager();
    private final List<Object> observers = new CopyOnWriteArrayList<>();
    private Application application;

    public static NetworkManager getInstance(){
        return instance;
    }

    public void init(Application app){
        if(app == application){
            return;
        }
        observers.clear();
        application = app;
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                for(Object observer : observers){
                    post(observer);
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void registerObserver(Object observer){
        if(!observers.contains(observer)){
            observers.add(observer);
            post(observer);
        }
    }

    public void unRegisterObserver(Object observer){
        observers.remove(observer);
    }

    public void unRegisterAllObserver(){
        observers.clear();
    }

    private void post(Object observer){
        NetType type = getNetType();
        for(Method method : observer.getClass().getMethods()){
            NetWork netWork = method.getAnnotation(NetWork.class);
            if(netWork != null && (netWork.netType() == NetType.AUTO || netWork.netType() == type)){
                try {
                    method.invoke(observer, type);
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    private NetType getNetType(){
        NetworkInfo info = ((ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if(info == null || !info.isConnected()){
            return NetType.NONE;
        }
        if(info.getType() == ConnectivityManager.TYPE_WIFI){
            return NetType.WIFI;
        }
        String apn = info.getExtraInfo();
        return apn != null && apn.toLowerCase().contains("wap") ? NetType.CMWAP : NetType.CMNET;
    }
}

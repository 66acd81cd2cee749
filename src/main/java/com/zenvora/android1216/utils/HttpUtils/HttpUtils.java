/*
 * getMap builds the initGame form from a bean's public fields by reflection. getApiManager builds
 * a Retrofit client on BASE_URL that parses replies with Gson and runs callbacks on the main
 * thread.
 */
package com.zenvora.android1216.utils.HttpUtils;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class HttpUtils {
    /**
     * This is read only when getApiManager builds a client. A change, as the test makes, affects
     * only clients built afterwards.
     */
    public static String BASE_URL = "http://localhost:8080/";

    public static Map<String, String> getMap(Object bean){
        Map<String, String> map = new HashMap<>();
        // getFields covers public fields only, inherited ones included. Null values are skipped
        // and the others go through String.valueOf, so an int 2 is sent as "2".
        for(Field field : bean.getClass().getFields()){
            try {
                Object value = field.get(bean);
                if(value != null){
                    map.put(field.getName(), String.valueOf(value));
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /*回调在主线程执行，与设备上一致*/
    public static ApiManager getApiManager(){
        Handler handler = new Handler(Looper.getMainLooper());
        // A new Retrofit and proxy are built on every call; nothing is cached between calls.
        return new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(handler::post)
                .build()
                .create(ApiManager.class);
    }
}

/*
 * Runs a full-screen WebView game shell. onCreate asks for phone-state and Wi-Fi-state
 * permissions, sets up the window, the cache interceptor and the WebView, and listens for the soft
 * keyboard. Once both permission answers arrive, a network observer is registered, and each Wi-Fi
 * or mobile event makes initData collect device identifiers and post them to the init API. A "200"
 * response sets keyboardMode, the game URL, the external scheme list and the orientation, then
 * loads the game through the cache interceptor. After every page finishes, webjs writes the idfa
 * into localStorage.
 */
package com.zenvora.android1216;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.carlt.networklibs.NetType;
import com.carlt.networklibs.NetworkManager;
import com.carlt.networklibs.annotation.NetWork;
import com.qq.gdt.action.GDTAction;
import com.reyun.tracking.sdk.Tracking;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zenvora.android1216.bean.InitRequestBean;
import com.zenvora.android1216.bean.ResponseBean;
import com.zenvora.android1216.utils.DeviceIDUtils;
import com.zenvora.android1216.utils.HttpUtils.HttpUtils;
import com.zenvora.android1216.utils.InitInfoUtils;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.Map;
import java.util.Objects;

import ren.yale.android.cachewebviewlib.CacheType;
import ren.yale.android.cachewebviewlib.WebViewCacheInterceptor;
import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity {
    private WebView mWebView;
    /**
     * Game URL decoded from the response's agreement field, with "&idfa=" appended; empty until a
     * successful init response.
     */
    private String mUrl="";
    /**
     * Comma-separated URL prefixes decoded from the response's xt field; while it is empty,
     * checkScheme matches nothing.
     */
    private String mPayUrl="";
    private String ryDeviceID="";
    /**
     * initData overwrites this with the Tracking device ID before the request is built.
     */
    private String jyIdfa = "notFound";
    /**
     * Time of the last back press that showed the exit toast; onBackPressed compares against it.
     */
    private long mLastTime=0;

//    tt
    private static final String ttAid = "YOUR_TT_APP_ID";
    private static final String ttChannel = "test01";
//    热云
    private static final String ry_APP_KEY = "YOUR_REYUN_APP_KEY";
    private static final String ry_CHANNEL_ID = "yxtest0108";
//    广点通
    private static final String GDTID="YOUR_GDT_APP_ID";
    private static final String GDTSecreKey="YOUR_GDT_SECRET_KEY";
    private static final String GDTChannelID="yxtest0309";
    //    write js function
    private String webjs = "";
    /**
     * Worked example: a touch at raw Y 1500 on a 2000 px tall WebView gives 0.75.
     */
    private float userScaleY = 0; //用户触摸点的百分比scaleY
    private float keyboardScaleH = 0; //键盘scaleY
    /**
     * Only "ne" turns on the keyboard lift below; the value comes from the response field be, or
     * "auto" when be is null.
     */
    private String keyboardMode = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Permission requests start first; their callbacks later start the SDKs and the network
        // observer, which in turn loads the game.
        checkPermission();
        initWindow();
        setContentView(R.layout.activity_main);
        // The interceptor is set up inside initWebFunction before the WebView, so the client can
        // serve the first load from it.
        initWebFunction();
        Log.i("------当前壳SDK版本", InitInfoUtils.getSdkVersion());
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                // Computes the share of the content view covered by the keyboard plus a fixed 116
                // px margin, and lifts the WebView only if the last touch falls inside that band.
                if(keyboardMode.equals("ne")){
                    Rect rect = new Rect();
                    FrameLayout decorView = getWindow().getDecorView().findViewById(android.R.id.content);
                    View mChildView = decorView.getChildAt(0);
                    mChildView.getWindowVisibleDisplayFrame(rect);
                    int cornerH = 44 + 72;
                    int decorViewH = decorView.getHeight();
                    // Example: keyboard 800 px, content 2000 px gives (800+116)/2000 = 0.458; with
                    // a touch at 0.75, 0.75 > 0.542 holds, so fy = (0.75-0.542)*2000 = 416 px of
                    // upward shift.
                    keyboardScaleH = (height + cornerH) / (float)decorViewH;
                    if(userScaleY + keyboardScaleH > 1){
                        if(userScaleY > 1 - keyboardScaleH){
                            // 上移WebView，使触摸点不被键盘遮挡
                            float fy = (userScaleY - (1- keyboardScaleH)) * decorViewH;
                            ObjectAnimator animator = ObjectAnimator.ofFloat(mWebView, "translationY",-fy);
                            AnimatorSet set = new AnimatorSet();
                            set.setDuration(200);
                            set.playTogether(animator);
                            set.start();
                        }
                    }
                }
            }
            @Override
            public void keyBoardHide(int height) {
                // Animates translationY back to 0 over 200 ms, undoing any lift made in
                // keyBoardShow.
                if(keyboardMode.equals("ne")){
                    ObjectAnimator animator = ObjectAnimator.ofFloat(mWebView, "translationY",0);
                    AnimatorSet set = new AnimatorSet();
                    set.setDuration(200);
                    set.playTogether(animator);
                    set.start();
                }
            }
        });
    }
    /*获取权限*/
    int pendingPermissions = 2; //尚未响应的权限请求数
    /**
     * Neither callback looks at aBoolean, so the same steps run whether permission is granted or
     * denied.
     */
    private void checkPermission(){
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions
                .request(Manifest.permission.READ_PHONE_STATE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        Log.e("------ ","点击了电话权限");
                        pendingPermissions = pendingPermissions -1;
                        if(pendingPermissions<=0){
                            initNetworkReach();
                        }
                        // The three SDKs start only from the phone-state answer. In that answer
                        // they start after initNetworkReach when it is the second answer.
                        initTracking();
                        initGDT();
                        initTTSDK();
                    }
                });
        rxPermissions
                .request(Manifest.permission.ACCESS_WIFI_STATE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        Log.e("------ ","点击了网络权限");
                        pendingPermissions = pendingPermissions -1;
                        if(pendingPermissions<=0){
                            initNetworkReach();
                        }
                    }
                });
    }

    /*初始化广点通*/
    private void initGDT(){
        GDTAction.init(this,GDTID,GDTSecreKey,GDTChannelID);
    }

    /*初始化热云*/
    private void initTracking(){
        // initData later reads Tracking.getDeviceId() as the idfa, so it relies on this
        // initialisation.
        Tracking.initWithKeyAndChannelId(getApplication(), ry_APP_KEY, ry_CHANNEL_ID);
    }

    /*初始化tt*/
    private void initTTSDK(){
        InitConfig config = new InitConfig(ttAid, ttChannel);
        config.setUriConfig(0);
        config.setEnablePlay(true);
        // Logging is switched off before AppLog.init so that init runs with it already off.
        AppLog.setEnableLog(false);
        AppLog.init(this, config);
    }

    /*获取设备信息并请求游戏配置*/
    private void initData(){
        // Runs on the worker thread started by networkIsOK, once per network event.
        ryDeviceID = Tracking.getDeviceId();
        String imei = DeviceIDUtils.getimei(this);
        String oaid = ((MyApplication)getApplication()).oaid;
        String andID = DeviceIDUtils.getAndroidId(this);
        jyIdfa = ryDeviceID;  /*用热云设备ID*/

        InitRequestBean request = new InitRequestBean(getApplicationContext());
        request.wifiname=InitInfoUtils.getWifiname(getApplicationContext());
        request.idfa=jyIdfa;
        Log.e("------idfa:",request.idfa);
        // webjs is filled before the request, so pages that finish after this point store the same
        // idfa that is sent to the server.
        createWebjsUChar(request.idfa);
        // Fallback order for the imei field: device IMEI, then OAID, then Android ID. oaid starts
        // as "notfound" in MyApplication, so the Android ID is used only when that field is null
        // or empty.
        if(TextUtils.isEmpty(imei)){
            if(!TextUtils.isEmpty(oaid)){
                imei = oaid;
            }else{
                imei = andID;
            }
        }
        request.imei = imei;
        request.imei2 = "noFound";
        request.oaid = oaid;
        request.androidid=andID;
        Map<String, String> map=  HttpUtils.getMap(request);
        // The request is asynchronous. On Android, Retrofit delivers these callbacks on the main
        // thread by default, which is what lets onResponse touch the WebView and the orientation.
        HttpUtils.getApiManager().initGame(map).enqueue(new Callback<ResponseBean>() {
            @Override
            public void onResponse(Call<ResponseBean> call, Response<ResponseBean> response) {

                ResponseBean responseBean = response.body();
                // A null body falls through silently, with no toast and no page load.
                if(responseBean != null) {
                    // code is compared as the string "200", so any other value, including null,
                    // shows the server-error toast.
                    if("200".equals(responseBean.code)) {
                        if(responseBean.be!=null){
                            keyboardMode = responseBean.be;
                        }
                        else{
                            keyboardMode = "auto";
                        }
                        // The Base64 field is decoded into the game URL. The idfa is joined with
                        // "&", which presumes the decoded URL already carries a query string.
                        mUrl = new String(Base64.decode(responseBean.agreement,Base64.DEFAULT));
                        mUrl+="&idfa="+jyIdfa;
                        mPayUrl = new String(Base64.decode(responseBean.xt,Base64.DEFAULT));
                        // tp selects the orientation: even values give portrait and odd values
                        // give landscape.
                        setRequestedOrientation(getScreenDirection(responseBean.tp));
                        WebViewCacheInterceptorInst.getInstance().loadUrl(mWebView,mUrl);
                        NetworkManager.getInstance().unRegisterObserver(this);
                        // After a successful load, every observer is removed, so later network
                        // changes do not send the request again.
                        NetworkManager.getInstance().unRegisterAllObserver();
                    }
                    else {
                        toast("服务器错误");
                    }
                }
            }
            @Override
            public void onFailure(Call<ResponseBean> call, Throwable t) {
                // No retry happens here. The observer stays registered after a failure, so the
                // next Wi-Fi or mobile event runs initData again.
                toast("网络异常，请重新打开游戏");
            }

        });
    }
    /*设置idfa，写入localStorage*/
    private void createWebjsUChar(String idfa){
        // Stores idfa under the localStorage key kUChar. onPageFinished runs the script through a
        // "javascript:" URL.
        webjs = String.format("window.localStorage.setItem('kUChar', '%s');", idfa);

    }

    /*WebView*/
    private void initWebFunction(){
        initCache();
        initWebView();
    }

    private void initCache(){
        WebViewCacheInterceptor.Builder
                builder = new WebViewCacheInterceptor.Builder(this);
        // Cache files live under the app's files directory in game_cache, capped at 1 GiB
        // (1024*1024*1024 bytes), with 30 s connect and 20 s read timeouts.
        File cacheData = new File(getApplicationContext().getFilesDir(),"game_cache");
        builder.setCachePath(cacheData)
                .setCacheSize(1024 * 1024 * 1024L)
                .setConnectTimeoutSecond(30L)
                .setReadTimeoutSecond(20L)
                .setCacheType(CacheType.FORCE);

        // The interceptor also looks up responses in the game_local_assets folder; the next call
        // turns on suffix matching for those asset files.
        builder.setAssetsDir("game_local_assets");
        /*是否拦截assets文件夹下的对应后缀*/
        builder.isAssetsSuffixMod(true);
        // init must run before initAssetsData and before any loadUrl or interceptRequest call on
        // this singleton.
        WebViewCacheInterceptorInst.getInstance().init(builder);
        WebViewCacheInterceptorInst.getInstance().initAssetsData();
    }
    private void initWebView(){
        mWebView = findViewById(R.id.web_view);
        // The client is attached before any load, so every navigation and resource request passes
        // through mWebViewClient.
        mWebView.setWebViewClient(mWebViewClient);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        // File URLs may load, but scripts on file pages are denied access to other file URLs and
        // other origins by the two lines above.
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction()==MotionEvent.ACTION_DOWN){
                    float touchY = event.getRawY();
                    // getRawY is a screen coordinate, while the divisor is the view height, so the
                    // ratio matches keyboardScaleH's scale only when the WebView fills the screen.
                    userScaleY = touchY /v.getHeight();

                }
                // Returning false leaves the event to the WebView, so recording the touch does not
                // block taps or scrolling.
                return false;
            }
        });

    }
    /**
     * Every navigation is taken over. URLs matching checkScheme go to an external activity, and
     * all others are reloaded through the cache interceptor; true is returned either way.
     */
    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if (checkScheme(request.getUrl().toString())) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(request.getUrl().toString()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
            WebViewCacheInterceptorInst.getInstance().loadUrl(mWebView,request.getUrl().toString());
            return true;
        }

        // This String overload is the one WebView calls on API levels below 24; it follows the
        // same rules as the request version.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (checkScheme(url)) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
            WebViewCacheInterceptorInst.getInstance().loadUrl(mWebView,url);
            return true;
        }

        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // The interceptor returns a cached or asset response. A null return lets the WebView
            // fetch the resource itself.
            return WebViewCacheInterceptorInst.getInstance().interceptRequest(request);
        }

        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return WebViewCacheInterceptorInst.getInstance().interceptRequest(url);
        }

        @Override
        public void onPageStarted(WebView webview, String url, Bitmap bitmap) {
            super.onPageStarted(webview, url, bitmap);
        }

        @Override
        public void onPageFinished(WebView webview, String url) {
            super.onPageFinished(webview, url);
            // Runs webjs after each page finishes, so kUChar is written again on every navigation.
            WebViewCacheInterceptorInst.getInstance().loadUrl(mWebView,"javascript:" + webjs);

        }

    };

    /*网络监听*/
    private void initNetworkReach(){
        // init must precede registerObserver. After registration, network(NetType) below is called
        // for connectivity changes.
        NetworkManager.getInstance().init(this.getApplication());
        NetworkManager.getInstance().registerObserver(MainActivity.this);
    }
    /**
     * Each call starts a separate thread that waits 100 ms and then runs initData, so two events
     * before a successful response send two init requests.
     */
    private void networkIsOK(){
        synchronized (MainActivity.this){
            Thread thread = new Thread(){
                @Override
                public void run() {
                    super.run();
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    }
                    initData();
                }
            };
            thread.start();
        }
    }
    @NetWork(netType = NetType.AUTO)
    public void network(NetType netType){
        switch (netType){
            case WIFI:{
                Log.e("network>>>","network-wifi");
                networkIsOK();
            }break;
            case CMNET:
            case CMWAP:{
                Log.e("network>>>","network-4G");
                networkIsOK();
            }break;
            case NONE:{
                Log.e("network>>>","network-无网络");
            }break;
        }
    }


    /*窗口参数*/
    private void initWindow(){
        // requireNonNull throws if the activity's theme provides no action bar.
        Objects.requireNonNull(getSupportActionBar()).hide();
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    /**
     * Examples: 0 or 2 give portrait and 1 gives landscape. For -1, -1 % 2 is -1, which is not 0,
     * so the result is landscape.
     */
    private int getScreenDirection(int direction){
        if(direction % 2 == 0){
            return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }
    /**
     * Prefix match against each comma-separated entry, skipping empty ones. While mPayUrl is
     * empty, "".split(",") yields one empty entry, so the result is false.
     */
    private boolean checkScheme(String url){
        String[] schArr = mPayUrl.split(",");
        for(String str:schArr){
            if(url.startsWith(str) && !str.isEmpty()){
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // A second press within 1500 ms of the one that showed the toast exits; otherwise the
        // toast shows again and the timer restarts.
        long curTime=System.currentTimeMillis();
        if(curTime-mLastTime<1500){
            super.onBackPressed();
        }else {
            toast("再按一次退出");
            mLastTime=curTime;
        }
    }
    //这是一个自定义Toast方法
    private void toast(String msg){
        Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the activity from NetworkManager when the activity is destroyed.
        NetworkManager.getInstance().unRegisterObserver(this);
    }
}

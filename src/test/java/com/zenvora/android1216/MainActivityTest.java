/*
 * Robolectric tests that start MainActivity while a MockWebServer answers initGame. They check the
 * form the activity posts, how the WebView is set up and loaded, and how it reacts to network,
 * permission, keyboard and back-button events. setUp points HttpUtils.BASE_URL at the server
 * before any activity is built. open enqueues one answer and builds the activity. awaitAnswer then
 * stores the posted form in sent and idles the main looper until a URL is loaded or a toast
 * appears.
 */
package com.zenvora.android1216;

import static android.Manifest.permission.ACCESS_WIFI_STATE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;
import android.content.pm.ActivityInfo;
import android.net.*;
import android.net.wifi.*;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.*;
import android.webkit.*;

import com.zenvora.android1216.utils.HttpUtils.HttpUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.*;
import okio.Buffer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    //agreement: http://game.test/?a=1, xt: weixin://,alipays://
    private static final String GAME = "{\"code\":\"200\",\"agreement\":\"aHR0cDovL2dhbWUudGVzdC8/YT0x\",\"xt\":\"d2VpeGluOi8vLGFsaXBheXM6Ly8=\",\"tp\":";
    /**
     * GAME ends just before the tp value, so appending 0} closes the JSON. Tests append other
     * endings to pick other cases.
     */
    private static final String PORTRAIT = GAME + "0}";
    private final MockWebServer server = new MockWebServer();
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;
    private WebView webView;
    /**
     * Holds the decoded form body of the last initGame request, filled by awaitAnswer. It is empty
     * when that request had no body.
     */
    private String sent;

    @Before
    public void setUp() throws Exception {
        server.start();
        // HttpUtils reads BASE_URL only when it builds a client, so this has to come before open.
        HttpUtils.BASE_URL = server.url("/").toString();
        // This is set before app.onCreate so that the tests can expect a1b2c3 as the idfa, as
        // androidid and as the imei fallback.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        app.onCreate(); //Robolectric建应用时还没有Android id，重取OAID
        // Both permissions are granted up front so that the permission step passes at once. One
        // test denies wifi state again to check the waiting path.
        shadowOf(app).grantPermissions(READ_PHONE_STATE, ACCESS_WIFI_STATE);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void open(MockResponse response){
        server.enqueue(response);
        // setup() runs create, start, resume and visible, so the activity's request is sent during
        // these calls or on a later looper idle.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = activity.findViewById(R.id.web_view);
    }

    private static MockResponse answer(String body){
        return new MockResponse().setBody(body);
    }

    private void start(String body) throws Exception {
        open(answer(body));
        awaitAnswer();
    }

    private void awaitAnswer() throws Exception {
        ShadowLooper.idleMainLooper();
        // If no request arrives within five seconds, takeRequest gives null and the test fails
        // here with a NullPointerException.
        Buffer body = server.takeRequest(5, TimeUnit.SECONDS).getBody();
        sent = body == null ? "" : body.readUtf8();
        // The Retrofit callback is posted to the main looper from OkHttp's thread, so this loop
        // polls. It runs at most 500 rounds of 10 ms, about five seconds, and stops once the
        // WebView has a loaded URL or any toast exists.
        for(int i = 0; i < 500 && shadowOf(webView).getLastLoadedUrl() == null && ShadowToast.getLatestToast() == null; i++){
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    private void assertNoRequest() throws Exception {
        ShadowLooper.idleMainLooper();
        // This waits half a second, and a null result shows that no initGame request was sent in
        // that time.
        assertNull(server.takeRequest(500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void startOpensFullScreenWebViewWithOaid() throws Exception {
        start(PORTRAIT);
        String oaid = ((MyApplication) app).oaid;
        assertNotEquals("notfound", oaid);
        // When an OAID exists it is also sent as imei. oaid follows another field, hence the
        // leading &.
        assertTrue(sent.contains("&oaid=" + oaid) && sent.contains("imei=" + oaid + "&"));
        assertFalse(activity.getSupportActionBar().isShowing());
        // Masking the flags makes unrelated flags irrelevant; both bits must be set.
        int fullScreenKeptOn = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        assertEquals(fullScreenKeptOn, activity.getWindow().getAttributes().flags & fullScreenKeptOn);
        assertTrue(webView.getSettings().getJavaScriptEnabled() && webView.getSettings().getDomStorageEnabled());
    }

    @Test
    public void phoneAnswerStartsSdksAndBothAnswersWatchNetwork() throws Exception {
        // Without ACCESS_WIFI_STATE the activity has to ask for it and must not call initGame yet.
        shadowOf(app).denyPermissions(ACCESS_WIFI_STATE);
        open(answer(PORTRAIT));
        // Each SDK stub logs under its class name when it is initialised, so a log entry shows the
        // activity started it before any answer.
        for(String sdk : new String[]{"Tracking", "GDTAction", "AppLog"}){
            assertFalse(sdk, ShadowLog.getLogsForTag(sdk).isEmpty());
        }
        assertNoRequest();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        shadowOf(app).grantPermissions(ACCESS_WIFI_STATE);
        // Robolectric does not deliver the result by itself, so it is passed in by hand. Here 0 is
        // PERMISSION_GRANTED, and the activity then sends the request that awaitAnswer collects.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0});
        awaitAnswer();
        assertNotNull(shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void waitsWithoutNetworkAndFetchesConfigOnWifi() throws Exception {
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        // A null active network counts as NONE in the NetworkManager stub, so nothing is sent yet.
        network.setActiveNetworkInfo(null);
        // The SSID is set while offline and must appear in the request sent once Wi-Fi connects.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE))
                .setConnectionInfo(new WifiInfo.Builder().setSsid("home".getBytes()).build());
        open(answer(PORTRAIT));
        assertNoRequest();
        network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The NetworkManager stub listens for this broadcast and tells its observers the new
        // network type.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        awaitAnswer();
        assertTrue(sent.contains("wifiname=home&"));
    }

    @Test
    public void sendsIdsLoadsGameUrlSetsOrientationAndStopsWatching() throws Exception {
        start(GAME + "2}");
        // imei2 is expected to be noFound when there is no second IMEI.
        for(String field : new String[]{"idfa=a1b2c3", "androidid=a1b2c3", "packagename=com.zenvora.android1216", "imei2=noFound"}){
            assertTrue(sent, sent.contains(field));
        }
        // The decoded agreement URL already has ?a=1, and the idfa follows it as &idfa=a1b2c3.
        assertEquals("http://game.test/?a=1&idfa=a1b2c3", shadowOf(webView).getLastLoadedUrl());
        // tp 2 gives portrait here and tp 1 gives landscape below.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // After a successful answer the activity stops watching the network, so another
        // connectivity broadcast must not send a second request.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertNoRequest();

        // This is a second activity on the same server, and start enqueues a fresh answer for it.
        start(GAME + "1}");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void serverErrorAndFailedCallShowToasts() throws Exception {
        // A code other than 200 gives the server-error toast. The second half drops the connection
        // so that the call itself fails.
        start("{\"code\":\"500\"}");
        assertEquals("服务器错误", ShadowToast.getTextOfLatestToast());

        // The toast is cleared so that the next assertion sees only a new toast and awaitAnswer
        // waits for one.
        ShadowToast.reset();
        open(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        awaitAnswer();
        assertEquals("网络异常，请重新打开游戏", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void imeiIsSentElseAndroidIdWithoutOaid() throws Exception {
        ShadowTelephonyManager telephony = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        // An IMEI from telephony is sent exactly as it is.
        telephony.setDeviceId("860000000000001");
        start(PORTRAIT);
        assertTrue(sent.contains("imei=860000000000001&"));

        // With neither an IMEI nor an OAID, imei falls back to the Android id a1b2c3.
        telephony.setDeviceId(null);
        ((MyApplication) app).oaid = "";
        start(PORTRAIT);
        assertTrue(sent.contains("imei=a1b2c3&"));
    }

    @Test
    public void pageFinishedWritesIdfaToLocalStorage() throws Exception {
        start(PORTRAIT);
        // This is called by hand because Robolectric's WebView loads no pages. The activity
        // answers by storing the idfa under kUChar through a javascript: URL.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://game.test/?a=1");
        assertEquals("javascript:window.localStorage.setItem('kUChar', 'a1b2c3');", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void payLinksOpenOutsideOtherLinksLoadInWebView() throws Exception {
        start(PORTRAIT);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // alipays is listed in xt, so this URL goes out as an ACTION_VIEW intent. The http URL
        // below is loaded in the WebView instead, and both calls return true.
        assertTrue(client.shouldOverrideUrlLoading(webView, "alipays://pay?id=1"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("alipays://pay?id=1", intent.getDataString());

        assertTrue(client.shouldOverrideUrlLoading(webView, "http://game.test/next"));
        assertEquals("http://game.test/next", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void gameFilesComeFromAssetsOrDiskCache() throws Exception {
        start(PORTRAIT);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // This file is served from the bundled assets without any request to the server.
        assertTrue(read(client, "http://game.test/res/placeholder.txt").startsWith("Bundled game files"));
        // no-store would normally stop caching, so a cached second read shows that the configured
        // cache type rewrites Cache-Control.
        server.enqueue(answer("png").setHeader("Cache-Control", "no-store"));
        assertEquals("png", read(client, server.url("/a.png").toString()));
        assertEquals("png", read(client, server.url("/a.png").toString()));
        // There are two requests in all, initGame and one fetch of a.png; the second read came
        // from the disk cache.
        assertEquals(2, server.getRequestCount());
        // HTML URLs are not intercepted, so the WebView fetches them itself.
        assertNull(client.shouldInterceptRequest(webView, server.url("/index.html").toString()));
    }

    private String read(WebViewClient client, String url) throws Exception {
        return new String(client.shouldInterceptRequest(webView, url).getData().readAllBytes());
    }

    @Test
    public void keyboardMovesWebViewAboveTouchAndBack() throws Exception {
        // Setting be to ne turns on the keyboard handling checked here.
        start(GAME + "0,\"be\":\"ne\"}");
        ViewTreeObserver layouts = activity.getWindow().getDecorView().getViewTreeObserver();
        webView.setBottom(470); //Robolectric的WebView不排版，高度为0
        // A touch at y 450 marks the point that has to stay above the keyboard.
        webView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 450, 0));
        // Shrinking the screen and then dispatching a layout lets SoftKeyBoardListener see the
        // visible height drop.
        RuntimeEnvironment.setQualifiers("+h200dp");
        layouts.dispatchOnGlobalLayout();
        // Idles a second of main-looper time so that delayed work for the move runs before the
        // check.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(-366, webView.getTranslationY(), 1);

        RuntimeEnvironment.setQualifiers("+h470dp");
        layouts.dispatchOnGlobalLayout();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Once the screen is back at full height, the WebView returns to no offset.
        assertEquals(0, webView.getTranslationY(), 0);
    }

    @Test
    public void secondBackWithinOneAndAHalfSecondsCloses() throws Exception {
        start(PORTRAIT);
        activity.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        // 1.6 seconds is longer than the 1.5-second window, so the next press counts as a first
        // press again and shows a second toast.
        Thread.sleep(1600);
        activity.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        // This press falls within the window of the previous one, so the activity finishes.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}

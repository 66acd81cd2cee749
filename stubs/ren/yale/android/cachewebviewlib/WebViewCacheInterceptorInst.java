// Stand-in for the CacheWebView library: serves static files from assets or OkHttp's disk cache.
package ren.yale.android.cachewebviewlib;

import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class WebViewCacheInterceptorInst {
    private static final WebViewCacheInterceptorInst instance = new WebViewCacheInterceptorInst();
    private final List<String> assets = new ArrayList<>();
    private WebViewCacheInterceptor.Builder builder;
    private OkHttpClient client;

    public static WebViewCacheInterceptorInst getInstance(){
        return instance;
    }

    public void init(WebViewCacheInterceptor.Builder builder){
        this.builder = builder;
        OkHttpClient.Builder http = new OkHttpClient.Builder()
                .cache(new Cache(builder.cachePath, builder.cacheSize))
                .connectTimeout(builder.connectTimeout, TimeUnit.SECONDS)
                .readTimeout(builder.readTimeout, TimeUnit.SECONDS);
        if(builder.cacheType == CacheType.FORCE){
            http.addNetworkInterceptor(chain -> chain.proceed(chain.request()).newBuilder()
                    .removeHeader("Pragma").header("Cache-Control", "max-age=31536000").build());
        }
        client = http.build();
    }

    public void initAssetsData(){
        assets.clear();
        addAssets(builder.assetsDir);
    }

    private void addAssets(String path){
        try {
            String[] names = builder.context.getAssets().list(path);
            if(names.length == 0 && !path.equals(builder.assetsDir)){
                assets.add(path.substring(builder.assetsDir.length()));
            }
            for(String name : names){
                addAssets(path + "/" + name);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * This stub only loads the URL, unlike the library, which also records the page's referer,
     * origin and user agent for the requests it intercepts later.
     */
    public void loadUrl(WebView webView, String url){
        webView.loadUrl(url);
    }

    public WebResourceResponse interceptRequest(WebResourceRequest request){
        return "GET".equalsIgnoreCase(request.getMethod()) ? interceptRequest(request.getUrl().toString()) : null;
    }

    public WebResourceResponse interceptRequest(String url){
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if(!url.startsWith("http") || extension.isEmpty() || extension.startsWith("htm")){
            return null;
        }
        String path = Uri.parse(url).getPath();
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        try {
            for(String asset : assets){
                if(builder.suffixMod ? path.endsWith(asset) : path.equals(asset)){
                    return new WebResourceResponse(mimeType, null, builder.context.getAssets().open(builder.assetsDir + asset));
                }
            }
            Response response = client.newCall(new Request.Builder().url(url).build()).execute();
            if(!response.isSuccessful()){
                response.close();
                return null;
            }
            return new WebResourceResponse(mimeType, null, response.body().byteStream());
        } catch (IOException e) {
            return null;
        }
    }
}

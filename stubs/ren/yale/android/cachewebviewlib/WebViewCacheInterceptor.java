// Stand-in for the CacheWebView library: the interceptor's settings.
package ren.yale.android.cachewebviewlib;

import android.content.Context;

import java.io.File;

public class WebViewCacheInterceptor {
    public static class Builder {
        final Context context;
        File cachePath;
        /**
         * These default to 0 in this stub, unlike the library's Builder, which starts at 100 MB
         * and 20 seconds.
         */
        long cacheSize, connectTimeout, readTimeout;
        CacheType cacheType = CacheType.NORMAL;
        String assetsDir;
        boolean suffixMod;

        public Builder(Context context){
            this.context = context.getApplicationContext();
        }

        public Builder setCachePath(File cachePath){ this.cachePath = cachePath; return this; }
        public Builder setCacheSize(long cacheSize){ this.cacheSize = cacheSize; return this; }
        public Builder setConnectTimeoutSecond(long seconds){ connectTimeout = seconds; return this; }
        public Builder setReadTimeoutSecond(long seconds){ readTimeout = seconds; return this; }
        public Builder setCacheType(CacheType cacheType){ this.cacheType = cacheType; return this; }
        public Builder setAssetsDir(String assetsDir){ this.assetsDir = assetsDir; return this; }
        public Builder isAssetsSuffixMod(boolean suffixMod){ this.suffixMod = suffixMod; return this; }
    }
}

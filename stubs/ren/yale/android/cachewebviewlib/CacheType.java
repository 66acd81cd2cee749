// Stand-in for the CacheWebView library: FORCE caches whatever the server says.
package ren.yale.android.cachewebviewlib;

public enum CacheType {
    NORMAL, FORCE
}

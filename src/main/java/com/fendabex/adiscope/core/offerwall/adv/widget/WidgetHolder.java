package com.fendabex.adiscope.core.offerwall.adv.widget;

import android.util.LruCache;

/**
 * In-memory cache of downloaded images, keyed by URL and bounded by total size. It never touches
 * the network, so it may be read on the UI thread.
 */
public class WidgetHolder {

    private final LruCache<String, byte[]> cache = new LruCache<String, byte[]>(4 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, byte[] value) {
            return value.length;
        }
    };

    /**
     * Returns the cached bytes of url, or null when they have not been downloaded yet.
     */
    public byte[] getCachedBytes(String url) {
        return url == null ? null : cache.get(url);
    }

    public void putBytes(String url, byte[] bytes) {
        if (url != null && bytes != null) {
            cache.put(url, bytes);
        }
    }
}

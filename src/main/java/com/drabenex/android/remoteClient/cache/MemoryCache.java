/*
 * Keeps bitmaps in memory keyed by URL through soft references, so the garbage collector may drop
 * them when memory runs low. The map is synchronized so that several threads can share it.
 */
package com.drabenex.android.remoteClient.cache;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MemoryCache {
    private Map<String, SoftReference<Bitmap>> iconCache;

    public MemoryCache() {
        iconCache = Collections
                .synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
    }

    public Bitmap get(String url) {
        Bitmap bitmap = null;
        if(iconCache.containsKey(url)){
            SoftReference<Bitmap> sBitmap = iconCache.get(url);
            // A cleared reference yields null while its key stays in the map, so callers must
            // treat null as a miss.
            bitmap = sBitmap.get();
            if(bitmap == null){
                bitmap = null;
            }
        }
        return bitmap;
    }

    public void put(String url, Bitmap bitmap) {
        // Replaces any bitmap already stored for the URL.
        iconCache.put(url, new SoftReference<Bitmap>(bitmap));
    }

    public void clear() {
        iconCache.clear();
    }
}

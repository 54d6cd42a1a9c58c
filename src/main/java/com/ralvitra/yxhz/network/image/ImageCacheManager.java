/*
 * Lazily builds one Volley ImageLoader backed by an in-memory LRU bitmap cache over the queue from
 * RequestManager, which therefore must be initialized before the first getImageLoader call.
 */
package com.ralvitra.yxhz.network.image;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.ralvitra.yxhz.network.RequestManager;

/**
 * 图片加载，内存缓存
 */
public class ImageCacheManager {
    private static ImageCacheManager instance;
    private ImageLoader mImageLoader;

    public static ImageCacheManager getInstance() {
        if (instance == null) {
            instance = new ImageCacheManager();
        }
        return instance;
    }

    public ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            // The limit is 4 * 1024 * 1024 = 4194304 in sizeOf units, which are bytes here; e.g. a
            // 100x100 ARGB_8888 bitmap counts 400 * 100 = 40000.
            final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getRowBytes() * value.getHeight();
                }
            };
            // The queue is read once here, so a queue replaced later is not seen by this loader.
            mImageLoader = new ImageLoader(RequestManager.getRequestQueue(), new ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return mImageLoader;
    }
}

package com.lanraria.insmscollection.network;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.lanraria.insmscollection.MyApplication;

/**
 * One Volley request queue for the whole app, on the application context, and an image loader
 * with an in-memory cache of recent bitmaps.
 */
public class VolleySinglton {

    private static VolleySinglton instance;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    private VolleySinglton() {
        requestQueue = Volley.newRequestQueue(MyApplication.getAppContext());
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            // Sized in kilobytes: an eighth of what this process may use.
            private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return bitmap.getByteCount() / 1024;
                }
            };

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

    public static synchronized VolleySinglton getInstance() {
        if (instance == null) {
            instance = new VolleySinglton();
        }
        return instance;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}

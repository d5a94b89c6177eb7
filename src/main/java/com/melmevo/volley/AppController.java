/*
 * onCreate saves the instance and initialises the Facebook SDK. The request queue and the image
 * loader are each built on their first get. The loader uses the same queue as other requests.
 */
package com.melmevo.volley;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.facebook.FacebookSdk;

/**
 * The app's Application: one Volley request queue and image loader, and the Facebook SDK set up
 * at start.
 */
public class AppController extends Application {

    /**
     * Null until onCreate runs.
     */
    private static AppController mInstance;

    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        FacebookSdk.sdkInitialize(getApplicationContext());
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // Built with the application context, so the queue does not keep a reference to any
            // Activity.
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            // Bitmaps are cached in memory, up to an eighth of the heap (sizes in KB)
            final int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
            mImageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                // sizeOf counts KB to match cacheSize. When the total goes over the limit, the
                // least recently used bitmaps are evicted.
                private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(cacheSize) {
                    @Override
                    protected int sizeOf(String key, Bitmap bitmap) {
                        // For example, a 1000x1000 ARGB_8888 bitmap is 4,000,000 bytes, which
                        // counts as 3906 KB.
                        return bitmap.getByteCount() / 1024;
                    }
                };

                @Override
                public Bitmap getBitmap(String url) {
                    // The keys are whatever ImageLoader passes in; a miss returns null, and the
                    // loader then makes a request.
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

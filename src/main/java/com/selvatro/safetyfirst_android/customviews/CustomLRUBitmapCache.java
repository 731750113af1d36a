package com.selvatro.safetyfirst_android.customviews;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * In-memory bitmap cache of the image loader, using an eighth of the app's memory.
 */
public class CustomLRUBitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public CustomLRUBitmapCache() {
        // Sized in kilobytes.
        super((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return value.getRowBytes() * value.getHeight() / 1024;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}

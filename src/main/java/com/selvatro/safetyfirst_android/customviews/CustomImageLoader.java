package com.selvatro.safetyfirst_android.customviews;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * Volley image loader whose listener also carries the file name and the list position the image
 * was requested for.
 */
public class CustomImageLoader extends ImageLoader {

    public CustomImageLoader(RequestQueue queue, ImageCache imageCache) {
        super(queue, imageCache);
    }

    /**
     * Passes every answer to onCustomResponse with the name and position given at request time.
     * The first, immediate answer has a null bitmap unless the image was cached.
     */
    public static abstract class CustomImageListener implements ImageLoader.ImageListener {

        private String uploadedName;
        private int position;
        protected Context context;

        public CustomImageListener(String uploadedName, Context context, int position) {
            this.uploadedName = uploadedName;
            this.context = context;
            this.position = position;
        }

        @Override
        public void onResponse(ImageContainer response, boolean isImmediate) {
            onCustomResponse(response, isImmediate, uploadedName, position);
        }

        /**
         * A failed download leaves what the immediate answer showed (the placeholder).
         */
        @Override
        public void onErrorResponse(VolleyError error) {
        }

        public abstract void onCustomResponse(ImageContainer response, boolean isImmediate, String uploadedName, int position);
    }
}

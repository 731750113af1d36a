package com.selvatro.safetyfirst_android.interfaces;

import android.graphics.Bitmap;

/**
 * Receives a downloaded image together with the name it is stored under.
 */
public interface VolleyImageListener {

    void onImageReceive(Bitmap bitmap, String imageContext);
}

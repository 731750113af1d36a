package com.selvatro.safetyfirst_android.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

/**
 * Decodes image files scaled down for embedding in the report.
 */
public class DecodeFileHelper {

    /**
     * A missing or undecodable file (e.g. a .docx) throws IOException instead of returning null.
     */
    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) throws IOException {
        Bitmap bitmap = FileHelper.decodeSampledBitmapFromFileWithBounds(path, reqWidth, reqHeight, new BitmapFactory.Options());
        if (bitmap == null) {
            throw new IOException("Cannot decode " + path);
        }
        return bitmap;
    }
}

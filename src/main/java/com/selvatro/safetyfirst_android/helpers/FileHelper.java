package com.selvatro.safetyfirst_android.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.selvatro.safetyfirst_android.R;
import com.selvatro.safetyfirst_android.business.ApplicationClass;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Decoding of image files and saving of downloaded documents in the attachment folder.
 */
public class FileHelper {

    /**
     * Decodes the file scaled down by a power of two to about reqWidth x reqHeight. The decode
     * goes into options, so options.outWidth and outHeight are the returned bitmap's size.
     */
    public static Bitmap decodeSampledBitmapFromFileWithBounds(String path, int reqWidth, int reqHeight, BitmapFactory.Options options) {
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Largest power of two that keeps both sides at least as large as requested, e.g. 2000 x 2400
     * for 500 x 600 gives 4.
     */
    static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        while ((options.outHeight / (inSampleSize * 2)) >= reqHeight
                && (options.outWidth / (inSampleSize * 2)) >= reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * Writes the downloaded bytes (a byte[]) to the attachment folder as fileName; with isExt
     * ".docx" is appended. Failures are only printed and leave no file, as in ImageHelper.
     */
    public static void handleDownloadDocuments(Context context, Object response, String fileName, boolean isExt) {
        byte[] bytes = (byte[]) response;
        String attachPath = String.format("%s/%s/", ApplicationClass.getInstance().getFilesDir().toString(), context.getString(R.string.attachment_path));
        String documentName = isExt ? String.format("%s.%s", fileName, "docx") : fileName;

        File directory = new File(attachPath);
        if (!directory.isDirectory())
            directory.mkdirs();

        File file = new File(attachPath, documentName);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(bytes);
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}

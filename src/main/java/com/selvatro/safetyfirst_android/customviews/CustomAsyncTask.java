package com.selvatro.safetyfirst_android.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.selvatro.safetyfirst_android.helpers.ImageHelper;

/**
 * Saves a downloaded attachment image as uploadedName in the attachment folder, so the next bind
 * reads the file, then shows it if the row still shows the item it was requested for.
 */
public class CustomAsyncTask extends AsyncTask<Bitmap, Void, Bitmap> {

    private ImageView imageView;
    private String uploadedName;
    private int position;
    private int currentPosition;
    private Context context;

    /**
     * position is the row's position when the image was requested, currentPosition its position
     * now; they differ once the row was recycled for another item.
     */
    public CustomAsyncTask(ImageView imageView, String uploadedName, int position, int currentPosition, Context context) {
        this.imageView = imageView;
        this.uploadedName = uploadedName;
        this.position = position;
        this.currentPosition = currentPosition;
        this.context = context;
    }

    @Override
    protected Bitmap doInBackground(Bitmap... bitmaps) {
        ImageHelper.handleDownloadImageByServer(context, bitmaps[0], uploadedName, false);
        return bitmaps[0];
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (position == currentPosition) {
            imageView.setImageBitmap(bitmap);
        }
    }
}

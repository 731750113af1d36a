/*
 * Saves images as PNG attachments in the app's internal files directory, builds camera-capture
 * intents and file Uris, and converts images between orientations. handleDownloadImageByServer
 * scales a Bitmap it is given, while handleDownloadImage decodes a file path through rotateImage;
 * both then write to the same attachment folder that getAttachmentPath and renameFile use.
 * getImageMainDirectory makes the Uri for a new photo file, which getCameraIntent places in every
 * capture intent as the output target. All members are static, and the only shared state is the
 * files on disk.
 */
package com.selvatro.safetyfirst_android.helpers;

import android.content.ComponentName;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.selvatro.safetyfirst_android.R;
import com.selvatro.safetyfirst_android.business.ApplicationClass;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Saves attachment images as PNG files under the app's internal attachment folder; failures are
 * only printed and leave no file, so callers get no other signal.
 */
public class ImageHelper {

    /**
     * imageResource must be a Bitmap, or the cast throws before anything is written. The image is
     * scaled to fit a 500 by 500 box and stored as fileName, with ".png" appended when isExt is
     * true.
     */
    public static void handleDownloadImageByServer(Context context, Object imageResource, String fileName, boolean isExt)
    {
        FileOutputStream out = null;

        Bitmap bitmap = (Bitmap) imageResource;
        new BitmapFactory.Options().inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap scaledBitmap = scaleBitmapAndKeepRatio(bitmap, 500, 500);

        File myDir=new File(android.os.Environment.getExternalStorageDirectory()+ File.separator+"MyDir"+File.separator);
        if(!myDir.isDirectory())
            myDir.mkdirs();

        // The folder path ends with a slash and matches getAttachmentPath, so renameFile later
        // finds the files saved here.
        String attachPath = String.format("%s/%s/", ApplicationClass.getInstance().getFilesDir().toString(), context.getString(R.string.attachment_path));
        // For example, fileName "a1" gives "a1.png" when isExt is true. When isExt is false the
        // name is used as given.
        String imageName = isExt ? String.format("%s.%s", fileName, "png") : fileName;
        File file = new File(attachPath, imageName);

        try {
            File directory = new File(attachPath);
            if (!directory.isDirectory())
                directory.mkdirs();

            // An existing file with the same name is overwritten.
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality argument of 70 does not change the output.
            scaledBitmap.compress(Bitmap.CompressFormat.PNG, 70, out);
        } catch (Exception e) {
            e.printStackTrace();
            // A file not written whole is removed, so it is not taken for the attachment.
            file.delete();
        } finally {
            // Flush and close run even when compress threw; a partly written file was removed
            // above.
            try {
                if (out != null) {
                    out.flush();
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * imagePath is a file path; the image is decoded and turned upright from its EXIF orientation
     * before saving.
     */
    public static void handleDownloadImage(Context context, String imagePath, String fileName, final boolean isExt)
    {
        // rotateImage supplies the decoded, upright bitmap, so no extra scaling to 500 by 500
        // happens here.
        FileOutputStream out = null;

        Bitmap bitmap = rotateImage(imagePath);

        File myDir=new File(android.os.Environment.getExternalStorageDirectory()+ File.separator+"MyDir"+File.separator);
        if(!myDir.isDirectory())
            myDir.mkdirs();

        String attachPath = String.format("%s/%s/", ApplicationClass.getInstance().getFilesDir().toString(), context.getString(R.string.attachment_path));
        String imageName = isExt ? String.format("%s.%s", fileName, "png") : fileName;
        File file = new File(attachPath, imageName);

        try {
            File directory = new File(attachPath);
            if (!directory.isDirectory())
                directory.mkdirs();

            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 70, out);
        } catch (Exception e) {
            e.printStackTrace();
            // A partly written file is deleted so it cannot be read as a finished attachment.
            file.delete();
        } finally {
            try {
                if (out != null) {
                    out.flush();
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Matrix.ScaleToFit.CENTER uses one scale factor for both axes, the smaller of the two fits,
     * and scales up as well as down. For a 1000x800 source in a 500 by 500 box the factor is
     * min(0.5, 0.625) = 0.5, giving 500x400. A 200x100 source gets 2.5, giving 500x250.
     */
    private static Bitmap scaleBitmapAndKeepRatio(Bitmap sourceBitmap, int targetWidthPx, int targetHeightPx) {

        Matrix m = new Matrix();
        m.setRectToRect(
                new RectF(
                        0,
                        0,
                        sourceBitmap.getWidth(),
                        sourceBitmap.getHeight()),
                new RectF(
                        0,
                        0,
                        targetHeightPx,
                        targetWidthPx),
                Matrix.ScaleToFit.CENTER);

        // createBitmap sizes the result to the bounds of the transformed rectangle, so the
        // centring offset from setRectToRect adds no empty border.
        return Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), m, true);
    }

    /**
     * Decodes the image at imagePath through FileHelper and rotates it upright using the EXIF
     * orientation tag. Only the 90, 180 and 270 degree tags rotate the image. Any other value,
     * including the flip tags, leaves the angle at 0.
     */
    public static Bitmap rotateImage(String imagePath) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap bm = FileHelper.decodeSampledBitmapFromFileWithBounds(imagePath, 500, 600, options);

        ExifInterface ei = null;
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        try {
            ei = new ExifInterface(imagePath);
        } catch (IOException e) {
            // Without its EXIF data the image is returned as decoded, unrotated.
            e.printStackTrace();
            return bm;
        }
        String orientString = ei.getAttribute(ExifInterface.TAG_ORIENTATION);

        // A missing orientation tag keeps ORIENTATION_NORMAL, which gives a rotation of 0.
        if(orientString != null)
            orientation = Integer.parseInt(orientString);

        int rotationAngle = 0;
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) rotationAngle = 90;
        else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) rotationAngle = 180;
        else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) rotationAngle = 270;


        Matrix matrix = new Matrix();
        // The rotation is about the bitmap's centre, and createBitmap resizes the output to the
        // rotated bounds. For example, a 400x600 bitmap turned by 90 degrees comes out as 600x400.
        matrix.setRotate(rotationAngle, (float) bm.getWidth() / 2, (float) bm.getHeight() / 2);
        // The source rectangle uses the sizes in options, which the decode call above is expected
        // to fill. They must not be larger than bm, or createBitmap throws.
        return Bitmap.createBitmap(bm, 0, 0, options.outWidth, options.outHeight, matrix, true);
    }

    /**
     * The path has no trailing slash, so callers must add a separator before a file name.
     */
    public static String getAttachmentPath(Context context)
    {
        return String.format("%s/%s", ApplicationClass.getInstance().getFilesDir().toString(), context.getString(R.string.attachment_path));
    }

    public static String getDownloadAttachmentPath(Context context)
    {
        // The path points at the attachment folder under the public Downloads directory and ends
        // with a slash.
        return String.format("%s/%s/", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString(), context.getString(R.string.attachment_path));
    }

    /**
     * A null intent counts as a camera result. A non-null intent counts only when its action is
     * ACTION_IMAGE_CAPTURE, so an intent with no action gives false.
     */
    public static boolean isCamera(Intent intent)
    {
        boolean flag;
        if(intent == null)
            flag = true;
        else
        {
            String action = intent.getAction();

            if ( action == null )
                flag = false;
            else
                flag = action.equals( MediaStore.ACTION_IMAGE_CAPTURE );
        }
        return flag;
    }

    /**
     * Returns one intent for each activity that can handle ACTION_IMAGE_CAPTURE. Each intent is
     * pinned to that activity and has imageUri as EXTRA_OUTPUT, so the photo is written to that
     * file. The list is empty when no camera app is installed.
     */
    public static List<Intent> getCameraIntent(Context context, Uri imageUri)
    {
        List<Intent> cameraIntents = new ArrayList<Intent>();

        final Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        for (ResolveInfo res : listCam)
        {
            final String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            cameraIntents.add(intent);
        }
        return cameraIntents;
    }

    public static Uri getImageMainDirectory(Context context)
    {
        File myDir=new File(android.os.Environment.getExternalStorageDirectory()+ File.separator+"MyDir"+File.separator);
        if(!myDir.isDirectory())
            myDir.mkdirs();

        String dateToStr = DateHelper.getMillisDate();
        // The file is only named here and is not created. Its name comes from
        // DateHelper.getMillisDate().
        File file = new File(myDir, dateToStr);

        Uri uri;

        // Only on API levels above 21 is a FileProvider content Uri used; older levels get a plain
        // file Uri. The authority must match a provider declared in the manifest, and FileProvider
        // throws IllegalArgumentException for a file outside its configured paths.
        if (Build.VERSION.SDK_INT > 21) {

            uri = FileProvider.getUriForFile(context, "com.selvatro.safetyfirst_android.fileprovider", file);

        } else {
            uri = Uri.fromFile(file);
        }

        return uri;
    }

    public static Uri getFileUri(Context context, File file) {
        Uri uri;

        if (Build.VERSION.SDK_INT > 21) {
            uri = FileProvider.getUriForFile(context, "com.selvatro.safetyfirst_android.fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }

        return uri;
    }

    /**
     * Both names are resolved inside the attachment folder. Nothing happens when that folder does
     * not exist yet.
     */
    public static void renameFile(Context context, String oldName, String newName)
    {
        String picPath = ImageHelper.getAttachmentPath(context);
        File attachmentDir = new File(picPath);
        if(attachmentDir.exists())
        {
            File from = new File(attachmentDir ,oldName);
            File to = new File(attachmentDir ,newName);

            from.renameTo(to);
        }
    }

    public static String getRealPathFromURI(Uri contentUri, Context context) {
        String[] proj = { MediaStore.Images.Media.DATA };
        // loadInBackground runs the query on the calling thread, so this method blocks until the
        // query finishes.
        CursorLoader loader = new CursorLoader(context, contentUri, proj, null, null, null);
        Cursor cursor = loader.loadInBackground();
        // No cursor or no row gives null; the cursor is closed whatever happens.
        if (cursor == null)
            return null;
        try {
            // getColumnIndexOrThrow throws IllegalArgumentException when the provider has no DATA
            // column, and the finally block still closes the cursor.
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            return cursor.moveToFirst() ? cursor.getString(column_index) : null;
        } finally {
            cursor.close();
        }
    }

    public static Bitmap rotateBitmap(Bitmap source, float angle)
    {
        Matrix matrix = new Matrix();
        // postRotate turns the image about its origin. createBitmap then shifts the result to the
        // bounds of the rotated image, so a 90 degree turn of 400x300 gives 300x400.
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
}

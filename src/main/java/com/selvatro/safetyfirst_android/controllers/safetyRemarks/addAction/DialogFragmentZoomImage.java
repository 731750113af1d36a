/*
 * Shows a full-screen, zoomable preview of one image file whose path arrives in the fragment
 * arguments under "png". initData reads the path, and initViews wires the slide animations and the
 * close button. Once the view exists, the file is decoded through FileHelper with target sizes 500
 * by 600, turned upright from its EXIF orientation and handed to the zoom view. A path that is not
 * an existing regular file leaves the preview empty.
 */
package com.selvatro.safetyfirst_android.controllers.safetyRemarks.addAction;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;

import com.selvatro.safetyfirst_android.R;
import com.selvatro.safetyfirst_android.bases.BaseDialogFragment;
import com.selvatro.safetyfirst_android.customviews.CustomZoomImageView;
import com.selvatro.safetyfirst_android.helpers.FileHelper;

import java.io.File;
import java.io.IOException;

public class DialogFragmentZoomImage extends BaseDialogFragment {


    private CustomZoomImageView ivPreview;
    private String imagePath;
    private Button btnClose;


    /**
     * The bundle becomes the fragment's arguments and must carry the image path under the "png"
     * key that initData reads.
     */
    public static DialogFragmentZoomImage createInstance(@Nullable Bundle bundle) {
        DialogFragmentZoomImage dialogFragmentZoomImage = new DialogFragmentZoomImage();
        dialogFragmentZoomImage.setArguments(bundle);
        return dialogFragmentZoomImage;
    }


    @Override
    protected boolean isCustomDialog() {
        return true;
    }

    @Override
    protected boolean hasToolbar() {
        return false;
    }

    @Override
    public void initMain() {
        setLayoutId(R.layout.dialog_fragment_zoom);
    }

    @Override
    public void initData(Bundle arguments) {
        imagePath = arguments.getString("png");
    }


    @Override
    public void initViews(View view, Bundle savedInstanceState) {
        setViewToAnimate(view.findViewById(R.id.rlParent));
        setAnimationEnter(R.anim.anim_slide_up_enter);
        setAnimationExit(R.anim.anim_slide_down_exit);

        ivPreview = (CustomZoomImageView)view.findViewById(R.id.ivPreview);
        btnClose = (Button)view.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setViews needs ivPreview and imagePath already assigned, so it runs after
        // super.onViewCreated.
        setViews();
    }

    private void setViews(){
        File imgFile = new  File(imagePath);
        // Missing paths and directories are skipped, which leaves the view without an image.
        if(imgFile.isFile()){
            ivPreview.setImageBitmap(rotateImage(imagePath));
        }
    }

    private Bitmap rotateImage(String photoPath){

        ExifInterface ei = null;
        Bitmap bitmap = null;
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // The helper receives these options with inJustDecodeBounds set, and their outWidth and
        // outHeight later size the rotated copy.
        bmOptions.inJustDecodeBounds = true;

        bitmap = FileHelper.decodeSampledBitmapFromFileWithBounds(photoPath, 500, 600, bmOptions);

        try {
            ei = new ExifInterface(photoPath);
        } catch (IOException e) {
            // Without its EXIF data the image is shown as decoded, unrotated.
            e.printStackTrace();
            return bitmap;
        }
        String orientationString = ei.getAttribute(ExifInterface.TAG_ORIENTATION);
        // An absent orientation tag counts as normal, which gives no rotation.
        int orientation = orientationString != null ? Integer.parseInt(orientationString) : ExifInterface.ORIENTATION_NORMAL;

        // Only the three pure rotations map to an angle, and any other orientation value, such as
        // a mirrored one, keeps 0; for example, ORIENTATION_ROTATE_270 yields 270.
        int rotationAngle = 0;
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) rotationAngle = 90;
        if (orientation == ExifInterface.ORIENTATION_ROTATE_180) rotationAngle = 180;
        if (orientation == ExifInterface.ORIENTATION_ROTATE_270) rotationAngle = 270;

        Matrix matrix = new Matrix();
        // The turn is about the bitmap's center, and createBitmap then computes the new bounds, so
        // a 90 or 270 degree turn swaps width and height.
        matrix.setRotate(rotationAngle, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);

        return Bitmap.createBitmap(bitmap, 0, 0, bmOptions.outWidth, bmOptions.outHeight, matrix, true);
    }


    /**
     * The dialog queues no requests of its own, so these base hooks for API results and token
     * refresh have nothing to do.
     */
    @Override
    protected void handleCommonAPI(int requestCode) {

    }

    @Override
    protected void handleRefreshToken() {

    }
}

/*
 * Shows a dialog with a drawing surface where the user signs with a finger. Clear wipes it, and
 * Save refuses an empty pad. Otherwise Save writes the image to a fixed file, then tells the
 * target fragment and closes. The file is written before the target is told, so the target reads
 * the new image. SignatureView keeps the strokes in one Path plus a flag that records whether
 * anything was touched since the last clear.
 */
package com.selvatro.safetyfirst_android.controllers.safetyRemarks.reviewList;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.selvatro.safetyfirst_android.R;
import com.selvatro.safetyfirst_android.bases.BaseDialogFragment;
import com.selvatro.safetyfirst_android.constants.CommonConstants;
import com.selvatro.safetyfirst_android.helpers.ImageHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Signature pad for the PDF export. Save writes the drawing as a PNG to CommonConstants.storedPath
 * and reports to the target fragment with its request code (10111), which reloads the file.
 */
public class DialogFragmentSignature extends BaseDialogFragment {

    /**
     * The layout must declare this view as DialogFragmentSignature.SignatureView, or the cast in
     * initViews fails.
     */
    private SignatureView signatureView;
    private Button btnClear, btnSave;

    @Override
    protected boolean hasToolbar() {
        return false;
    }

    @Override
    protected boolean isCustomDialog() {
        return false;
    }

    @Override
    public void initMain() {
        setLayoutId(R.layout.dialog_fragment_signature);
    }

    @Override
    public void initData(Bundle bundle) {

    }

    @Override
    public void initViews(View view, Bundle savedInstanceState) {
        setViewToAnimate(view.findViewById(R.id.rlParent));
        setAnimationEnter(R.anim.anim_slide_up_enter);
        setAnimationExit(R.anim.anim_slide_down_exit);

        signatureView = (SignatureView) view.findViewById(R.id.signatureView);
        btnClear = (Button) view.findViewById(R.id.btnClear);
        btnSave = (Button) view.findViewById(R.id.btnSave);

        // The fragment itself is the listener for both buttons, and onClick tells them apart by
        // view id.
        btnClear.setOnClickListener(this);
        btnSave.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A drawing view has no width of its own, so the dialog takes the full width.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnClear:
                signatureView.clear();
                break;
            case R.id.btnSave:
                // isEmpty only reports whether a finger went down since the last clear, so a
                // single tap is enough to pass.
                if (signatureView.isEmpty()) {
                    Toast.makeText(getContext(), "Please add signature", Toast.LENGTH_SHORT).show();
                    return;
                }
                saveSignature();
                // The Intent is empty because the target reads the image from the fixed stored
                // path and needs nothing else from here.
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, new Intent());
                hideParent();
                break;
            default:
                break;
        }
    }

    /**
     * The export shows the stored image turned by +90 degrees, so it is stored turned by -90 to
     * appear upright there.
     */
    private void saveSignature() {
        // mkdirs returns false when the folder already exists, and that result is ignored. Without
        // the folder, FileOutputStream would throw.
        new File(CommonConstants.DIRECTORY).mkdirs();
        Bitmap bitmap = ImageHelper.rotateBitmap(signatureView.getBitmap(), -90);
        // Try-with-resources closes the stream even if compress fails. PNG is lossless, so the
        // quality value 100 has no effect.
        try (FileOutputStream out = new FileOutputStream(CommonConstants.storedPath)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void handleCommonAPI(int id) {

    }

    @Override
    protected void handleRefreshToken() {

    }

    /**
     * Plain drawing surface: each finger stroke is added to one path, drawn in black on white.
     */
    public static class SignatureView extends View {

        /**
         * Holds every stroke since the last clear. Each stroke starts its own subpath, so strokes
         * are never joined by a line.
         */
        private final Path path = new Path();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Set on the first touch down and reset only by clear, so it stays true even if the drawn
         * strokes are tiny.
         */
        private boolean isSigned = false;

        public SignatureView(Context context, AttributeSet attrs) {
            super(context, attrs);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(6f);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // getAction is compared unmasked. Pointer-down and pointer-up events of a second
            // finger therefore fall to default, and moves follow the first pointer only.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    path.moveTo(event.getX(), event.getY());
                    isSigned = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                // Each move adds one straight segment to the latest sample; batched historical
                // points are not used. The up event adds the lift point, so the stroke ends
                // exactly there.
                case MotionEvent.ACTION_UP:
                    path.lineTo(event.getX(), event.getY());
                    break;
                default:
                    // Cancel and other actions are not handled, so the path keeps whatever was
                    // drawn up to that moment.
                    return false;
            }
            invalidate();
            // Returning true for ACTION_DOWN is what makes the view receive the MOVE and UP events
            // that follow.
            return true;
        }

        public void clear() {
            path.reset();
            isSigned = false;
            invalidate();
        }

        public boolean isEmpty() {
            return !isSigned;
        }

        /**
         * The drawing at the view's size, on a white background.
         */
        public Bitmap getBitmap() {
            // createBitmap throws if the width or height is 0, so the view must already be laid
            // out when this is called.
            Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // An ARGB_8888 bitmap starts fully transparent; without this fill, the PNG would have
            // a transparent background.
            canvas.drawColor(Color.WHITE);
            canvas.drawPath(path, paint);
            return bitmap;
        }
    }
}

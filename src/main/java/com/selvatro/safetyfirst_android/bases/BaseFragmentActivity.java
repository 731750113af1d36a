/*
 * Base fragment that builds Volley download requests for images and document files and saves each
 * successful answer under the app's files directory. Each answer passes through a wrapper from
 * savedAs, which records the requested file name in a shared field and then calls onSuccess or
 * onFailed. onSuccess writes the file under that name and then calls the subclass's
 * handleCommonAPI; onFailed calls it directly. Subclasses also supply initViews, and on detach the
 * child fragment manager field is cleared by reflection.
 */
package com.selvatro.safetyfirst_android.bases;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import com.android.volley.Request;
import com.selvatro.safetyfirst_android.R;
import com.selvatro.safetyfirst_android.api.CommonAPI;
import com.selvatro.safetyfirst_android.business.ApplicationClass;
import com.selvatro.safetyfirst_android.constants.APIRequestCode;
import com.selvatro.safetyfirst_android.dao.SyncDBTransaction;
import com.selvatro.safetyfirst_android.interfaces.ResponseHandler;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

public abstract class BaseFragmentActivity extends Fragment implements ResponseHandler {


    private SyncDBTransaction dbTransaction;

    /**
     * The name of the download being handled, set as each download's answer arrives.
     */
    private String imageFileName;

    public static Fragment createInstance(@Nullable Bundle bundle) {
        Fragment fragment = new Fragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        dbTransaction = new SyncDBTransaction(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Runs after the superclass step, handing subclasses the created view and the saved state
        // bundle, which may be null.
        initViews(view, bundle);

    }

    @Override
    public void onDetach() {
        super.onDetach();

        // The field is null when the static lookup failed, and then nothing is cleared; a failed
        // write is only logged.
        if (sChildFragmentManagerField != null) {
            try {
                sChildFragmentManagerField.set(this, null);

            } catch (Exception e) {
                Log.e("Fragment", "Error setting mChildFragmentManager field", e);
            }
        }
    }

    private static final Field sChildFragmentManagerField;

    static {
        Field f = null;
        try {
            // Looked up once when the class loads; setAccessible lets this class write the field
            // even if Fragment does not make it public.
            f = Fragment.class.getDeclaredField("mChildFragmentManager");
            f.setAccessible(true);
        } catch (NoSuchFieldException e) {
            Log.e("Fragment", "Error getting mChildFragmentManager field", e);
        }
        sChildFragmentManagerField = f;
    }


    protected abstract void initViews(View view, Bundle bundle);

    //api
    public Request downloadImage(String fileName) {
        // The request is only built and tagged here; the caller must add it to a queue, and the
        // tag lets RequestQueue.cancelAll drop pending image downloads.
        Request request = CommonAPI.downloadImageFromServer(APIRequestCode.CODE_DOWNLOAD_IMAGE, fileName, savedAs(fileName));
        request.setTag("download-image");
        return request;
    }

    public Request downloadDocFile(String fileName) {
        Request request = CommonAPI.downloadFileFromServer(APIRequestCode.CODE_DOWNLOAD_DOC_FILE, fileName, savedAs(fileName));
        request.setTag("download-doc-file");
        return request;
    }

    /**
     * Hands a download's answer on to this fragment with the name of that download's file.
     */
    private ResponseHandler savedAs(final String fileName) {
        return new ResponseHandler() {
            @Override
            public void onSuccess(int requestCode, Object data) {
                // Set right before dispatch so the write that follows names the file after this
                // download rather than an earlier one.
                imageFileName = fileName;
                BaseFragmentActivity.this.onSuccess(requestCode, data);
            }

            @Override
            public void onFailed(int requestCode, String error) {
                // No name is recorded here because a failure writes no file.
                BaseFragmentActivity.this.onFailed(requestCode, error);
            }
        };
    }

    public abstract void handleCommonAPI(int requestCode);



    /**
     * Request codes other than the two download codes fall through without calling
     * handleCommonAPI. For CODE_DOWNLOAD_IMAGE the bitmap is saved first, so the subclass is told
     * only after the file exists or was removed.
     */
    public void onSuccess(int requestCode, Object data) {
        switch (requestCode) {
            case APIRequestCode.CODE_DOWNLOAD_IMAGE:
                handleDownloadImage(data);
                handleCommonAPI(requestCode);
                break;
            case APIRequestCode.CODE_DOWNLOAD_DOC_FILE:
                handleDownloadDocuments(data);
                handleCommonAPI(requestCode);
                break;
        }
    }

    public void onFailed(int requestCode, String error) {
        handleCommonAPI(requestCode);
    }


    private void handleDownloadImage(Object response) {
        // The answer must be a Bitmap; anything else throws ClassCastException here, outside the
        // try, so no file is written and handleCommonAPI is not reached.
        Bitmap image = (Bitmap) response;
        // The directory is <filesDir>/<attachment_path>/; getString needs the fragment to be
        // attached, since it reads through the host context.
        String filepath = String.format("%s/%s/", ApplicationClass.getInstance().getFilesDir().toString(), getString(R.string.attachment_path));
        File file = new File(filepath, imageFileName);

        FileOutputStream out = null;

        try {
            File dir = new File(filepath);
            if (!dir.isDirectory())
                dir.mkdirs();//if this directory not exists make one.

            out = new FileOutputStream(file);
            // PNG is lossless, so the quality of 100 is ignored. A file not written whole is
            // removed, as a failed download leaves none, and handleCommonAPI still runs afterwards.
            if (!image.compress(Bitmap.CompressFormat.PNG, 100, out))
                file.delete();
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
        } finally {
            // Flush and close run even after a failed write; an error here is only printed.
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



    private void handleDownloadDocuments(Object response) {
        String filepath = String.format("%s/%s/", ApplicationClass.getInstance().getFilesDir().toString(), getString(R.string.attachment_path));

        // The answer must be a byte array; otherwise the cast throws ClassCastException before any
        // file is opened.
        byte[] fileBytes = (byte[]) response;
        File file = new File(filepath, imageFileName);
        File dir = new File(filepath);
        if (!dir.isDirectory())
            dir.mkdirs();//if this directory not exists make one.

        try (InputStream inputStream = new ByteArrayInputStream(fileBytes);
             BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file))) {
            // Bytes are copied in 1024-byte chunks: a 2500-byte answer is written as 1024, 1024
            // and 452 bytes before read returns -1. Both streams are closed by the try block even
            // when writing fails.
            final byte[] buffer = new byte[1024];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                bufferedOutputStream.write(buffer, 0, read);
            }
            bufferedOutputStream.flush();
        } catch (Exception ex) {
            // A file not written whole is removed, as a failed download leaves none.
            ex.printStackTrace();
            file.delete();
        }
    }
}

/*
 * Lists a form's attachments as thumbnails, each with a delete button. Word files get a fixed
 * icon. Other files are shown from local storage when present; otherwise they are fetched through
 * the app-wide Volley ImageLoader, passed to ImageHelper and displayed. The RecyclerView captured
 * in onAttachedToRecyclerView is used to post a row refresh once a download arrives. Delete taps
 * reach the listener with position -1, and other taps go through BaseViewHolder.
 */
package com.selvatro.safetyfirst_android.controllers.safetyRemarks.addAction;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.selvatro.safetyfirst_android.R;
import com.selvatro.safetyfirst_android.bases.BaseViewHolder;
import com.selvatro.safetyfirst_android.business.ApplicationClass;
import com.selvatro.safetyfirst_android.constants.APIConstants;
import com.selvatro.safetyfirst_android.helpers.ImageHelper;
import com.selvatro.safetyfirst_android.interfaces.RecyclerViewClickListener;
import com.selvatro.safetyfirst_android.models.Attachment;

import java.io.File;
import java.util.List;

public class AdapterAttachment extends RecyclerView.Adapter<AdapterAttachment.AttachmentViewHolder> {

    private List<Attachment> attachmentList;
    private RecyclerViewClickListener<Object> listener;
    private Context context;
    private ImageLoader imageLoader;
    /**
     * Captured when the adapter is attached so that download callbacks can post work to the list.
     */
    private RecyclerView mRecyclerView;

    public AdapterAttachment(Context context, List<Attachment> list, RecyclerViewClickListener<Object> listener) {
        this.attachmentList = list;
        this.listener = listener;
        this.context = context;
        imageLoader = ApplicationClass.getInstance().getImageLoader();
    }

    @Override
    public AttachmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_attachment_item, parent, false);
        return new AttachmentViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(AttachmentViewHolder holder, int position) {
        holder.setViews(attachmentList.get(position));
    }

    @Override
    public int getItemCount() {
        return attachmentList.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
    }

    public class AttachmentViewHolder extends BaseViewHolder<Object> {

        private ImageView ivUploadFile, ivDelete;
        private ApplicationClass applicationClass;

        public AttachmentViewHolder(View view, RecyclerViewClickListener<Object> listener) {
            super(view, listener);

            ivUploadFile = (ImageView) view.findViewById(R.id.nivAttachment);
            ivDelete = (ImageView) view.findViewById(R.id.ivDeletedAttachments);
            applicationClass = ApplicationClass.getInstance();

            ivUploadFile.setOnClickListener(this);
            view.setOnClickListener(this);
            ivDelete.setOnClickListener(this);
        }

        @Override
        public Object getObject() {
            return attachmentList.get(getAdapterPosition());
        }

        @Override
        public void setViews(Object object) {
            final Attachment uploadFile = (Attachment) object;
            // These are substring tests, and ".doc" also matches any ".docx" name; a name such as
            // "scan.doc.png" also gets the document icon.
            if (uploadFile.getUploadedName().contains(".docx")
                    || uploadFile.getUploadedName().contains(".doc"))
                ivUploadFile.setImageResource(R.drawable.ic_docx);
            else {
                String filePath;
                // A bare name is resolved under the app files dir and the attachment_path folder,
                // so "photo.jpg" becomes filesDir/attachment_path/photo.jpg; a name containing "/"
                // is already treated as a full path.
                if (!uploadFile.getUploadedName().contains("/"))
                    filePath = String.format("%s/%s/%s", applicationClass.getFilesDir().toString(), context.getString(R.string.attachment_path), uploadFile.getUploadedName());
                else
                    filePath = uploadFile.getUploadedName();
                // A file found on disk is decoded through ImageHelper.rotateImage and no network
                // request is made.
                if (new File(filePath).isFile())
                    ivUploadFile.setImageBitmap(ImageHelper.rotateImage(filePath));
                else {
                    // Not stored locally yet: download it, keep a local copy and show it
                    String url = String.format("%s/%s", APIConstants.DOWNLOAD_IMAGE_URL, uploadFile.getUploadedName());
                    // The download URL joins the download base and the same uploaded name with a
                    // "/".
                    imageLoader.get(url, new ImageLoader.ImageListener() {
                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                            // Volley's ImageLoader first calls onResponse at once with a null
                            // bitmap while the request is pending, so only a call that carries an
                            // image is acted on.
                            if (response.getBitmap() != null) {
                                // The bitmap and the uploaded name are handed to ImageHelper
                                // before the image is shown in the row.
                                ImageHelper.handleDownloadImageByServer(context, response.getBitmap(), uploadFile.getUploadedName(), false);
                                ivUploadFile.setImageBitmap(response.getBitmap());
                                // The row refresh is posted to the RecyclerView, so it runs in a
                                // later main-thread message rather than inside this callback.
                                mRecyclerView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        notifyItemChanged(getAdapterPosition());
                                    }
                                });
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    });
                }
            }
        }

        @Override
        public void onClick(View v) {
            // Delete sends -1 as the position along with the attachment, so the listener can tell
            // it apart; any other click goes to BaseViewHolder.onClick.
            if (v.getId() == R.id.ivDeletedAttachments)
                listener.onRecyclerItemClick(-1, getObject());
            else
                super.onClick(v);
        }
    }
}

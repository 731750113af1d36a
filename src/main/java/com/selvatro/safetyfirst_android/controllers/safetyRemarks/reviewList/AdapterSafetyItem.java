/*
 * Lists safety remarks with a text summary, a selection marker and an attachment thumbnail, and
 * supports search and a multi-select mode. Rows come from the caller's list, which filter rebuilds
 * in place from a snapshot; setActionCopy swaps that snapshot for a database query result, so a
 * search after it runs over the newly queried items. Binding a row looks up its attachment in the
 * database, shows a document icon, decodes a local image file, or downloads the image through the
 * shared image loader. In multi-select mode a tap toggles the item's selected flag; otherwise the
 * tap goes to the base holder.
 */
package com.selvatro.safetyfirst_android.controllers.safetyRemarks.reviewList;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.selvatro.safetyfirst_android.R;
import com.selvatro.safetyfirst_android.bases.BaseViewHolder;
import com.selvatro.safetyfirst_android.business.ApplicationClass;
import com.selvatro.safetyfirst_android.constants.APIConstants;
import com.selvatro.safetyfirst_android.customviews.CustomAsyncTask;
import com.selvatro.safetyfirst_android.customviews.CustomImageLoader;
import com.selvatro.safetyfirst_android.dao.SyncDBTransaction;
import com.selvatro.safetyfirst_android.helpers.DateHelper;
import com.selvatro.safetyfirst_android.interfaces.RecyclerViewClickListener;
import com.selvatro.safetyfirst_android.interfaces.VolleyImageListener;
import com.selvatro.safetyfirst_android.models.Attachment;
import com.selvatro.safetyfirst_android.models.FilterDataList;
import com.selvatro.safetyfirst_android.models.SafetyItem;
import com.selvatro.safetyfirst_android.models.SafetyItemData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AdapterSafetyItem extends RecyclerView.Adapter<AdapterSafetyItem.ActionViewHolder> {

    /**
     * Caller's list, displayed directly and cleared and refilled by filter.
     */
    private List<SafetyItem> safetyItemList;
    /**
     * Source for filter; filled from the caller's list at construction and replaced wholesale by
     * setActionCopy.
     */
    private List<SafetyItem> safetyItemCopy;
    private RecyclerViewClickListener<Object> listener;
    private Context context;
    private boolean isMultipleSelection = false;
    private RecyclerView mRecyclerView;
    private VolleyImageListener imageListener;
    private ApplicationClass applicationClass;
    /**
     * Shared by every holder: each bind overwrites it with that row's attachment, so it only holds
     * the last one looked up.
     */
    private Attachment attachment;
    private SyncDBTransaction dbTransaction;
    private CustomImageLoader imageLoader;

    public AdapterSafetyItem(Context mContext, List<SafetyItem> safetyItemList, RecyclerViewClickListener<Object> listener,VolleyImageListener imageListener) {
        this.safetyItemList = safetyItemList;
        this.safetyItemCopy = new ArrayList<>();
        this.safetyItemCopy.addAll(this.safetyItemList);
        this.listener = listener;
        this.context = mContext;
        this.imageListener=imageListener;
        this.applicationClass= ApplicationClass.getInstance();
        this.dbTransaction=new SyncDBTransaction<>(mContext);
        this.imageLoader=ApplicationClass.getInstance().getImageLoader();
    }

    @Override
    public ActionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_action_item, parent, false);
        return new ActionViewHolder(view, listener);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.mRecyclerView=recyclerView;
    }

    @Override
    public void onBindViewHolder(ActionViewHolder holder, int position) {
        holder.setViews(safetyItemList.get(position));
    }

    @Override
    public int getItemCount() {
        return safetyItemList.size();
    }

    public class ActionViewHolder extends BaseViewHolder<Object> {

        private TextView tvRemarkDetail, tvRemarks, tvDate, tvSubDetails;
        private ImageView ivSelection;
        private ImageView ivAttachment;
        private String currentUploadFileName;

        public ActionViewHolder(View itemView, final RecyclerViewClickListener<Object> listener) {
            super(itemView, listener);
            this.tvRemarkDetail = itemView.findViewById(R.id.tvDetails);
            this.tvRemarks = itemView.findViewById(R.id.tvRemarks);
            this.tvDate = itemView.findViewById(R.id.tvDate);
            this.tvSubDetails = itemView.findViewById(R.id.tvSubDetails);
            this.ivSelection = itemView.findViewById(R.id.ivSelection);
            this.ivAttachment=itemView.findViewById(R.id.ivAttachment);
            this.ivAttachment.setClipToOutline(true);
            itemView.setOnClickListener(this);
        }

        @Override
        public Object getObject() {
            return safetyItemList.get(getAdapterPosition());
        }

        @Override
        public void setViews(Object data) {
            final SafetyItem safetyItem = (SafetyItem) data;
            //initial set of attachment item to image view
            //load attachment from a local file, otherwise download it
            String filePath;
            this.tvRemarks.setText(safetyItem.getRemarks());
            this.tvRemarkDetail.setText(safetyItem.getRemarkTitle());
            this.tvSubDetails.setText(safetyItem.getAssignedTo());
            this.tvDate.setText(DateHelper.convertStrDateToListDate(safetyItem.getCreatedDate()));
            // The marker is hidden outside multi-select mode, but its green or grey icon is still
            // set so it is correct once the mode is turned on and the row rebinds.
            this.ivSelection.setVisibility(isMultipleSelection ? View.VISIBLE : View.GONE);
            if (safetyItem.getSelected())
                this.ivSelection.setImageResource(R.drawable.ic_check_circle_green);
            else
                this.ivSelection.setImageResource(R.drawable.ic_check_circle_grey);

            // Attachments are keyed by the remark's id in their rowId field; no match falls to the
            // placeholder branch below.
            attachment= (Attachment) dbTransaction.getAttachmentItem(Attachment.class,"rowId",safetyItem.getId());
            if(attachment!=null){
                attachment=(Attachment)dbTransaction.copyFromRealm(attachment);
                if(attachment.getUploadedName().contains(".docx") ||
                        attachment.getUploadedName().contains(".doc"))
                {
                    ivAttachment.setImageResource(R.drawable.ic_docx);
                }else {
                    // A name containing a slash is used as a full path; otherwise it is resolved
                    // under the app files directory, e.g. "a.jpg" becomes
                    // filesDir/attachment_path/a.jpg.
                    if(!attachment.getUploadedName().contains("/"))
                        filePath=String.format("%s/%s/%s",applicationClass.getFilesDir().toString(),
                                context.getString(R.string.attachment_path),attachment.getUploadedName());
                    else
                        filePath=attachment.getUploadedName();
                    File file=new File(filePath);
                    // A local file is decoded on the calling thread at full size; only when it is
                    // absent does the network path below run.
                    if(file.isFile()) {
                        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                        ivAttachment.setImageBitmap(bitmap);
                    }else{
                        // Clears any bitmap left from the item this recycled holder showed before,
                        // so it does not appear while the download is pending.
                        ivAttachment.setImageBitmap(null);
                        imageLoader.get(String.format("%s/%s",APIConstants.DOWNLOAD_IMAGE_URL,attachment.getUploadedName()),
                                new CustomImageLoader.CustomImageListener(attachment.getUploadedName(),context,getAdapterPosition()) {
                                    @Override
                                    public void onCustomResponse(ImageLoader.ImageContainer resp, boolean isImmediate, String uploadedName, int position) {
                                        if(resp.getBitmap()!=null) {
                                            CustomAsyncTask asyncTask = new CustomAsyncTask(ivAttachment, uploadedName, position, getAdapterPosition(), context);
                                            asyncTask.execute(resp.getBitmap());
                                        }else
                                            ivAttachment.setImageResource(R.drawable.ic_image_placeholder);
                                    }
                                });

                    }
                }
            }else{
                ivAttachment.setImageBitmap(null);
                ivAttachment.setImageResource(R.drawable.ic_image_placeholder);
            }
        }

        @Override
        public void onClick(View v) {
            // Selection toggles the item object itself, so the flag lives in the list data and
            // survives rebinding; only this row is redrawn.
            if (isMultipleSelection) {
                SafetyItem item = (SafetyItem) getObject();
                item.setSelected(!item.getSelected());
                notifyItemChanged(getAdapterPosition());
            } else {
                switch (v.getId()) {

                }
                super.onClick(v);

            }
        }
    }

    /**
     * Replaces the search snapshot with the database result for the given filters without touching
     * the displayed list or notifying, so nothing changes on screen until filter is called, e.g.
     * with an empty query to show the whole result.
     */
    public void setActionCopy(SafetyItemData safetyItemData, List<FilterDataList> selectedFilterDataList) {
        this.safetyItemCopy.clear();
        this.safetyItemCopy.addAll(dbTransaction.getActionsWithFilter(SafetyItem.class, safetyItemData, selectedFilterDataList));
    }

    /**
     * Rebuilds the displayed list from the snapshot. The fields are tried in order with else-if,
     * so a remark matching several of them is added once; null fields are skipped. For example
     * "deck" keeps a remark whose deck name is "Deck 3" even if no other field matches.
     */
    public void filter(String charText) {
        this.safetyItemList.clear();
        if (charText.isEmpty()) {
            this.safetyItemList.addAll(safetyItemCopy);
        } else {
            charText = charText.toLowerCase();
            for (SafetyItem safetyItem : safetyItemCopy) {
                if (safetyItem.getAreaName() != null && safetyItem.getAreaName().toLowerCase().contains(charText))
                    this.safetyItemList.add(safetyItem);
                else if (safetyItem.getRemarks() != null && safetyItem.getRemarks().toLowerCase().contains(charText))
                    this.safetyItemList.add(safetyItem);
                else if (safetyItem.getComments() != null && safetyItem.getComments().toLowerCase().contains(charText))
                    this.safetyItemList.add(safetyItem);
                else if (safetyItem.getDeckName() != null && safetyItem.getDeckName().toLowerCase().contains(charText))
                    this.safetyItemList.add(safetyItem);
                else if (safetyItem.getSafetyOwnerName() != null && safetyItem.getSafetyOwnerName().toLowerCase().contains(charText))
                    this.safetyItemList.add(safetyItem);
                else if (safetyItem.getDueDate() != null && safetyItem.getDueDate().toLowerCase().contains(charText))
                    this.safetyItemList.add(safetyItem);
                else if (safetyItem.getDisciplineName() != null && safetyItem.getDisciplineName().toLowerCase().contains(charText))
                    this.safetyItemList.add(safetyItem);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Only stores the flag; rows already on screen show or hide the marker and switch tap
     * behaviour only after they are rebound.
     */
    public void setMultipleSelection(boolean multipleSelection) {
        this.isMultipleSelection = multipleSelection;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so the same id points at a different remark after filter changes
        // the list.
        return position;
    }

}

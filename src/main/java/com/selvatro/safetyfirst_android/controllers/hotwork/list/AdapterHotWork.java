/*
 * Binds hot work permits to rows that show comments, reference number with contractor, and created
 * date. The adapter keeps the list object passed in by the activity, so the activity's additions
 * and clears are what it displays. A separate copy, refreshed from the database through
 * setActionCopy, is the source that filter rebuilds the shown list from. Row clicks are passed to
 * the listener through the view holder.
 */
package com.selvatro.safetyfirst_android.controllers.hotwork.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvatro.safetyfirst_android.R;
import com.selvatro.safetyfirst_android.bases.BaseViewHolder;
import com.selvatro.safetyfirst_android.dao.SyncDBTransaction;
import com.selvatro.safetyfirst_android.interfaces.RecyclerViewClickListener;
import com.selvatro.safetyfirst_android.models.FilterDataList;
import com.selvatro.safetyfirst_android.models.HotWork;
import com.selvatro.safetyfirst_android.models.SafetyItemData;

import java.util.ArrayList;
import java.util.List;

public class AdapterHotWork extends RecyclerView.Adapter<AdapterHotWork.ActionViewHolder> {

    private Context context;
    /**
     * The activity's own list, not a copy; both sides change the same object.
     */
    private List<HotWork> hotworkList;
    /**
     * Search source; filter reads from it and never writes to it, so clearing the shown list loses
     * nothing.
     */
    private List<HotWork> hotworkListCopy;
    private RecyclerViewClickListener<Object> listener;
    private SyncDBTransaction dbTransaction;

    public AdapterHotWork(Context context, List<HotWork> hotworkList, RecyclerViewClickListener<Object> listener) {
        this.hotworkList = hotworkList;
        this.hotworkListCopy = new ArrayList<>();
        // Snapshot at construction only; later updates come through setActionCopy.
        this.hotworkListCopy.addAll(hotworkList);
        this.listener = listener;
        this.context = context;
        dbTransaction = new SyncDBTransaction(context);
    }

    @Override
    public ActionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_action_item, parent, false);
        return new ActionViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(ActionViewHolder holder, int position) {
        holder.setViews(hotworkList.get(position));
    }

    @Override
    public int getItemCount() {
        return hotworkList.size();
    }

    public void setActionCopy(SafetyItemData selectedFilterParams, List<FilterDataList> selectedFilterParamList) {

        hotworkListCopy.clear();
        // The copy comes from the database query, not from the shown list, so search covers all
        // matching cached permits.
        hotworkListCopy.addAll((List<HotWork>) dbTransaction.getActionsWithFilter(
                HotWork.class, selectedFilterParams, selectedFilterParamList));
    }

    public void filter(String text) {
        hotworkList.clear();
        // Empty text restores every item in the copy.
        if(text.isEmpty()){
            hotworkList.addAll(hotworkListCopy);
        } else{
            // Matching is case-insensitive on both sides. The else-if chain adds each permit at
            // most once, so "ab1" matching both reference "AB12" and its comments adds it a single
            // time.
            text = text.toLowerCase();
            // Matches the texts a row shows: comments, reference number, contractor and date.
            for(HotWork hotWork: hotworkListCopy){
                if (hotWork.getComments() != null && hotWork.getComments().toLowerCase().contains(text)) {
                    hotworkList.add(hotWork);
                } else if (hotWork.getReferenceNo() != null && hotWork.getReferenceNo().toLowerCase().contains(text)) {
                    hotworkList.add(hotWork);
                } else if (hotWork.getContractorName() != null && hotWork.getContractorName().toLowerCase().contains(text)) {
                    hotworkList.add(hotWork);
                } else if (hotWork.getCreatedDate() != null && hotWork.getCreatedDate().toLowerCase().contains(text)) {
                    hotworkList.add(hotWork);
                }
            }
        }
        // The whole shown list may change, so a full refresh is sent.
        notifyDataSetChanged();
    }

    public class ActionViewHolder extends BaseViewHolder<Object> {

        private TextView tvRemarkDetail, tvRemarks, tvDate;

        public ActionViewHolder(View itemView, RecyclerViewClickListener<Object> aItemListener) {
            super(itemView, aItemListener);
            tvRemarkDetail = itemView.findViewById(R.id.tvDetails);
            tvRemarks = itemView.findViewById(R.id.tvRemarks);
            tvDate = itemView.findViewById(R.id.tvDate);
            itemView.setOnClickListener(this);
        }

        @Override
        public Object getObject() {
            // Returns the permit at the row's current adapter position, which the click path hands
            // to the listener.
            return hotworkList.get(getAdapterPosition());
        }


        @Override
        public void setViews(Object object) {
            HotWork details = (HotWork) object;
            tvRemarks.setText(details.getComments());

            // A null reference number prints as empty, so reference null with contractor "Acme"
            // shows " - Acme".
            tvRemarkDetail.setText(String.format("%s - %s",
                    details.getReferenceNo() == null ? "" : details.getReferenceNo(),
                    details.getContractorName()));
            tvDate.setText(details.getCreatedDate());
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
        }
    }

}

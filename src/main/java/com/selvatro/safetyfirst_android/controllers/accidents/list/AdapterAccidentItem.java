/*
 * Backs a RecyclerView list of accident items that can be narrowed by a text search. The adapter
 * holds two lists: the displayed list, which is the same list object the caller passed in, and a
 * private full copy that search results are drawn from. filter rebuilds the displayed list from
 * the copy and redraws. setActionCopy reloads the copy from a filtered database query, and the
 * change only appears after the next filter call. Each row shows the description, the type and
 * contractor, and the accident date, and row clicks reach the listener through the base holder.
 */
package com.selvatro.safetyfirst_android.controllers.accidents.list;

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
import com.selvatro.safetyfirst_android.models.AccidentItem;
import com.selvatro.safetyfirst_android.models.FilterDataList;
import com.selvatro.safetyfirst_android.models.SafetyItemData;

import java.util.ArrayList;
import java.util.List;

public class AdapterAccidentItem extends RecyclerView.Adapter<AdapterAccidentItem.ActionViewHolder> {

    /**
     * Rows currently shown. This is the caller's own list, so filter clears and refills the
     * caller's list too.
     */
    private List<AccidentItem> accidentItemList;
    /**
     * Full set that searches draw from. It starts as a snapshot of the constructor list, so
     * clearing the displayed list loses no items.
     */
    private List<AccidentItem> accidentItemCopy;
    private RecyclerViewClickListener<Object> listener;
    private SyncDBTransaction dbTransaction;
    private Context context;

    public AdapterAccidentItem(Context context,
                               List<AccidentItem> accidentItemList,
                               RecyclerViewClickListener<Object> listener) {
        this.accidentItemList = accidentItemList;
        accidentItemCopy = new ArrayList<>();
        accidentItemCopy.addAll(accidentItemList);
        this.listener = listener;
        this.context=context;
        dbTransaction = new SyncDBTransaction<>(context);
    }

    @Override
    public ActionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_action_item, parent, false);
        return new ActionViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(ActionViewHolder holder, int position) {
        holder.setViews(accidentItemList.get(position));
    }

    @Override
    public int getItemCount() {
        return accidentItemList.size();
    }
    /**
     * Replaces the search source with the database result for the given item data and filters. The
     * displayed rows stay as they are until filter runs again.
     */
    public void setActionCopy(SafetyItemData safetyItemData, List<FilterDataList> filterDataLists){
        accidentItemCopy.clear();
        accidentItemCopy.addAll((List<AccidentItem>)dbTransaction.getActionsWithFilter(AccidentItem.class,safetyItemData,filterDataLists));

    }

    /**
     * An empty string restores every item from the copy. Otherwise the match is a case-insensitive
     * substring test over six text fields in a fixed order, and null fields are skipped. The
     * else-if chain adds an item at most once even when several fields match. For example, "pipe"
     * matches the description "Pipe burst" and also a contractor containing "pipe", but the item
     * is added once.
     */
    public void filter(String value) {
        accidentItemList.clear();
        if (value.isEmpty()) {
            accidentItemList.addAll(accidentItemCopy);
        } else {
            value = value.toLowerCase();
            for (AccidentItem item : accidentItemCopy) {
                if (item.getAccidentDescription() != null && item.getAccidentDescription().toLowerCase().contains(value)) {
                    accidentItemList.add(item);
                } else if (item.getAccidentType() != null
                        && item.getAccidentType().toLowerCase().contains(value)) {
                    accidentItemList.add(item);
                } else if (item.getContractor() != null
                        && item.getContractor().toLowerCase().contains(value)) {
                    accidentItemList.add(item);
                }else if (item.getCreatedByName() != null
                        && item.getCreatedByName().toLowerCase().contains(value)) {
                    accidentItemList.add(item);
                }else if (item.getCreatedDate() != null
                        && item.getCreatedDate().toLowerCase().contains(value)) {
                    accidentItemList.add(item);
                }else if (item.getDateOfAccident() != null
                        && item.getDateOfAccident().toLowerCase().contains(value)) {
                    accidentItemList.add(item);
                }
            }
        }
        notifyDataSetChanged();
    }

    public class ActionViewHolder extends BaseViewHolder<Object> {
        private TextView tvRemarks;
        private TextView tvRemarkDetail, tvDate;

        public ActionViewHolder(View itemView, RecyclerViewClickListener<Object> listener) {
            super(itemView, listener);
            tvRemarkDetail = itemView.findViewById(R.id.tvDetails);
            tvRemarks = itemView.findViewById(R.id.tvRemarks);
            tvDate = itemView.findViewById(R.id.tvDate);
            itemView.setOnClickListener(this);
        }

        @Override
        public Object getObject() {
            // Reads from the displayed list, so a click maps to the row as it is currently
            // filtered.
            return accidentItemList.get(getAdapterPosition());
        }

        @Override
        public void setViews(Object o) {
            AccidentItem item = (AccidentItem) o;
            tvRemarks.setText(item.getAccidentDescription());
            // String.format writes a missing value as "null", so type "Fall" with no contractor
            // shows as "Fall-null".
            tvRemarkDetail.setText(String.format("%s-%s",
                    item.getAccidentType(),
                    item.getContractor()));
            tvDate.setText(item.getDateOfAccident());

        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

            }
            super.onClick(v);
        }

    }
}

/*
 * Shows dashboard tools as icon-and-label rows in a RecyclerView. Each entry is a display string:
 * the holder compares it with four string resources to pick the icon and label. Taps pass through
 * BaseViewHolder to the listener the caller supplied, and getObject hands back the tapped string.
 */
package com.selvatro.safetyfirst_android.controllers.mainDashboard;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvatro.safetyfirst_android.R;
import com.selvatro.safetyfirst_android.bases.BaseViewHolder;
import com.selvatro.safetyfirst_android.dao.SyncDBTransaction;
import com.selvatro.safetyfirst_android.interfaces.RecyclerViewClickListener;

import java.util.List;

public class AdapterTool extends RecyclerView.Adapter<AdapterTool.ToolViewHolder> {

    private List<String> toolList;
    private RecyclerViewClickListener<Object> listener;
    private Context context;
    private SyncDBTransaction dbTransaction;

    public AdapterTool(Context context, List<String> list, RecyclerViewClickListener<Object> listener) {
        this.toolList = list;
        this.listener = listener;
        this.context = context;
        dbTransaction = new SyncDBTransaction<>(context);
    }

    @Override
    public ToolViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_tool_item, parent, false);
        return new ToolViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(@NonNull ToolViewHolder holder, int position) {
        // Binding passes the raw string; setViews does the mapping to icon and label.
        holder.setViews(toolList.get(position));
    }

    @Override
    public int getItemCount() {
        return toolList.size();
    }

    public class ToolViewHolder extends BaseViewHolder<Object> {

        private ImageView ivToolIcon;
        private TextView tvToolName;

        public ToolViewHolder(View itemView, RecyclerViewClickListener<Object> listener) {
            super(itemView, listener);

            ivToolIcon = (ImageView) itemView.findViewById(R.id.ivToolIcon);
            tvToolName = (TextView) itemView.findViewById(R.id.tvToolName);

            itemView.setOnClickListener(this);
        }

        @Override
        public Object getObject() {
            // Reads the list at the holder's current adapter position, so the string returned is
            // the one the row shows at click time.
            return toolList.get(getAdapterPosition());
        }

        @Override
        public void setViews(Object object) {
            String tool = (String) object;
            // Matching is exact equality against localized strings, so entries must be built from
            // the same resources. A string that matches none leaves a recycled row showing its
            // previous icon and text.
            if (tool.equals(context.getString(R.string.main_label_safety_remarks))) {
                ivToolIcon.setImageResource(R.drawable.ic_safety_first);
                tvToolName.setText(context.getString(R.string.main_label_safety_remarks));
            } else if (tool.equals(context.getString(R.string.main_label_accidents))) {
                ivToolIcon.setImageResource(R.drawable.ic_accidents);
                tvToolName.setText(context.getString(R.string.main_label_accidents));
            } else if (tool.equals(context.getString(R.string.main_label_firewatch))) {
                ivToolIcon.setImageResource(R.drawable.ic_firewatch);
                tvToolName.setText(context.getString(R.string.main_label_firewatch));
            } else if (tool.equals(context.getString(R.string.main_label_hw_permit))) {
                ivToolIcon.setImageResource(R.drawable.ic_hotworks);
                tvToolName.setText(context.getString(R.string.main_label_hw_permit));
            }
        }

        @Override
        public void onClick(View v) {
            // Every click, whichever view it came from, ends in BaseViewHolder.onClick below.
            switch (v.getId()) {
                case R.id.ivToolIcon:
                    break;
            }

            super.onClick(v);
        }
    }
}

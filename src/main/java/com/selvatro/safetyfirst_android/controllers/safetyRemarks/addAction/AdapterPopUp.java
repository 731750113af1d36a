/*
 * Shows a searchable pop-up list of People, Deck, Discipline or Area items by their name field.
 * The constructor keeps a snapshot of the caller's list. filter rebuilds the caller's own list in
 * place from that snapshot, and holders read taps from the filtered list, so a click reports the
 * item that is actually shown.
 */
package com.selvatro.safetyfirst_android.controllers.safetyRemarks.addAction;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvatro.safetyfirst_android.R;
import com.selvatro.safetyfirst_android.bases.BaseViewHolder;
import com.selvatro.safetyfirst_android.interfaces.RecyclerViewClickListener;
import com.selvatro.safetyfirst_android.models.Area;
import com.selvatro.safetyfirst_android.models.Deck;
import com.selvatro.safetyfirst_android.models.Discipline;
import com.selvatro.safetyfirst_android.models.People;

import java.util.ArrayList;
import java.util.List;

public class AdapterPopUp<T> extends RecyclerView.Adapter<AdapterPopUp.ItemViewHolder> {

    /**
     * list is the caller's list, shown and filtered in place; listCopy is the full snapshot taken
     * once in the constructor, so items added to the caller's list later are not in it.
     */
    private List<T> list, listCopy;
    private RecyclerViewClickListener<Object> listener;

    public AdapterPopUp(List<T> list, RecyclerViewClickListener<Object> listener) {
        this.list = list;
        listCopy = new ArrayList<>();
        listCopy.addAll(list);
        this.listener = listener;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_pop_up_item, parent, false);
        return new ItemViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(AdapterPopUp.ItemViewHolder holder, int position) {
        holder.setViews(list.get(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ItemViewHolder extends BaseViewHolder<Object> {

        private TextView tvItem;

        public ItemViewHolder(View view, RecyclerViewClickListener<Object> listener) {
            super(view, listener);

            tvItem = (TextView) view.findViewById(R.id.tvItem);

            view.setOnClickListener(this);
        }

        @Override
        public Object getObject() {
            // Reads from the filtered list, so the position matches what is currently displayed.
            return list.get(getAdapterPosition());
        }

        @Override
        public void setViews(Object object) {
            // An object of any other type is shown with an empty label.
            String name = "";
            if (object instanceof People)
                name = ((People) object).getEmpName();
            else if (object instanceof Deck)
                name = ((Deck) object).getDeckName();
            else if (object instanceof Discipline)
                name = ((Discipline) object).getDiscipline();
            else if (object instanceof Area)
                name = ((Area) object).getAreaName();

            tvItem.setText(name);
        }
    }

    public void filter(String constraint) {
        // Clears the caller's list too, because it is the same reference passed to the
        // constructor.
        list.clear();

        // An empty constraint restores the full snapshot in its original order.
        if (constraint.isEmpty())
            list.addAll(listCopy);
        else {
            // Both sides are lower-cased, so matching is a case-insensitive substring test: "dec"
            // matches "Main Deck".
            constraint = constraint.toLowerCase();
            for (T item : listCopy) {
                if (item instanceof Discipline)
                    if (((Discipline) item).getDiscipline().toLowerCase().contains(constraint))
                        list.add(item);
                if (item instanceof Area)
                    if (((Area) item).getAreaName().toLowerCase().contains(constraint))
                        list.add(item);
                if (item instanceof People)
                    if (((People) item).getEmpName().toLowerCase().contains(constraint))
                        list.add(item);
                if (item instanceof Deck)
                    if (((Deck) item).getDeckName().toLowerCase().contains(constraint))
                        list.add(item);
            }
        }

        // The whole list may have changed, so every row is rebound.
        notifyDataSetChanged();
    }
}

/*
 * Shows a searchable list of pick options of any model type, each row being the one display name
 * that type exposes. The constructor keeps the caller's list as the live displayed list and takes
 * a snapshot copy. filter rebuilds the live list from that snapshot by case-insensitive substring
 * match, then redraws. Each row's holder reads its item back from the live list by adapter
 * position, so a click reports the item currently shown, not the one at that index before
 * filtering.
 */
package com.selvatro.safetyfirst_android.controllers.safetyRemarks.reviewList;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvatro.safetyfirst_android.R;
import com.selvatro.safetyfirst_android.bases.BaseViewHolder;
import com.selvatro.safetyfirst_android.interfaces.RecyclerViewClickListener;
import com.selvatro.safetyfirst_android.models.AccidentType;
import com.selvatro.safetyfirst_android.models.Area;
import com.selvatro.safetyfirst_android.models.Deck;
import com.selvatro.safetyfirst_android.models.Discipline;
import com.selvatro.safetyfirst_android.models.People;
import com.selvatro.safetyfirst_android.models.Project;
import com.selvatro.safetyfirst_android.models.Supplier;

import java.util.ArrayList;
import java.util.List;

public class AdapterOption<T>  extends RecyclerView.Adapter<AdapterOption.OptionViewHolder> {

    /**
     * The caller's own list: filter clears and refills it in place, so the caller sees the
     * filtered contents too.
     */
    private List<T> itemList;
    /**
     * Unfiltered snapshot taken once at construction; later changes to the caller's list never
     * reach it, so filter can only ever restore these items.
     */
    private List<T> copyList;
    private RecyclerViewClickListener<Object> listener;
    private Context context;
    private int type;

    public AdapterOption(Context mContext,List<T> items,RecyclerViewClickListener<Object> listener){
        this.itemList=items;
        this.copyList=new ArrayList<>();
        this.copyList.addAll(this.itemList);
        this.listener=listener;
        this.context=mContext;
    }

    @Override
    public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_option_item,parent,false);
        return new OptionViewHolder(view,listener);
    }

    @Override
    public void onBindViewHolder(AdapterOption.OptionViewHolder holder, int position) {
        holder.setViews(itemList.get(position));
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * Rebuilds itemList from copyList. An empty query restores everything; otherwise each item is
     * kept if its type's display name contains the lowercased query, e.g. "dec" keeps a Deck named
     * "Main Deck". charText and the name getters must return non-null, since toLowerCase is called
     * on them directly. Items of any type not tested here never survive a non-empty query.
     */
    public void filter(String charText){
        itemList.clear();
        if(charText.isEmpty()){
            itemList.addAll(copyList);
        }else{
            charText=charText.toLowerCase();
            for(T item:copyList){
                if(item instanceof Project){
                    Project project=(Project)item;
                    if(project.getProjectName().toLowerCase().contains(charText))
                        itemList.add(item);
                }
                if(item instanceof Area){
                    Area area=(Area) item;
                    if(area.getAreaName().toLowerCase().contains(charText))
                        itemList.add(item);
                }
                if(item instanceof People){
                    People selectedItem =(People)item;
                    if(selectedItem.getEmpName().toLowerCase().contains(charText))
                        itemList.add(item);
                }
                if(item instanceof Deck){
                    Deck selectedItem=(Deck)item;
                    if(selectedItem.getDeckName().toLowerCase().contains(charText))
                        itemList.add(item);
                }
                if(item instanceof Discipline){
                    Discipline selectedItem =(Discipline)item;
                    if(selectedItem.getDiscipline().toLowerCase().contains(charText))
                        itemList.add(item);
                }
                if(item instanceof AccidentType){
                    AccidentType selectedItem =(AccidentType)item;
                    if(selectedItem.getAccidentType().toLowerCase().contains(charText))
                        itemList.add(item);
                }
                if(item instanceof Supplier){
                    Supplier selectedItem =(Supplier)item;
                    if(selectedItem.getCompany().toLowerCase().contains(charText))
                        itemList.add(item);
                }
                if(item instanceof String){
                    String selectedItemValue=(String)item;
                    if(selectedItemValue.toLowerCase().contains(charText))
                        itemList.add(item);
                }
            }
        }
        // Full refresh, because any number of rows may have been added or removed.
        notifyDataSetChanged();
    }

    public class OptionViewHolder extends BaseViewHolder<Object> {

        private TextView tvItem;

        public OptionViewHolder(View itemView,RecyclerViewClickListener<Object> listener) {
            super(itemView, listener);
            tvItem=(TextView)itemView.findViewById(R.id.tvItemName);
            itemView.setOnClickListener(this);
        }

        @Override
        public Object getObject() {
            // Reads the filtered list, so after filter() the object returned matches the text the
            // user tapped.
            return itemList.get(getAdapterPosition());
        }

        @Override
        public void setViews(Object data) {
            // The empty default means an item of an unlisted type binds as a blank row instead of
            // failing.
            String itemName="";
            if(data instanceof Project) {
                itemName = ((Project) data).getProjectName();
            }else if(data instanceof Area){
                itemName=((Area)data).getAreaName();
            }else if(data instanceof Deck){
                itemName=((Deck)data).getDeckName();
            }else if(data instanceof People){
                itemName=((People)data).getEmpName();
            }else if(data instanceof Discipline){
                itemName=((Discipline)data).getDiscipline();
            }else if(data instanceof String){
                itemName=(String)data;
            }else if(data instanceof AccidentType){
                itemName=((AccidentType)data).getAccidentType();
            }else if(data instanceof Supplier){
                itemName=((Supplier)data).getCompany();
            }
            tvItem.setText(itemName);
        }
    }
}

/*
 * Base RecyclerView holder that binds an item of type T via setViews and reports clicks to an
 * optional listener.
 */
package com.selvatro.safetyfirst_android.bases;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.selvatro.safetyfirst_android.interfaces.RecyclerViewClickListener;

public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder implements View.OnClickListener {
    private RecyclerViewClickListener<T> listener;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public BaseViewHolder(View itemView, RecyclerViewClickListener<T> listener) {
        super(itemView);
        this.listener = listener;
    }

    public abstract T getObject();

    public abstract void setViews(T t);


    @Override
    public void onClick(View v) {
        // Without a listener, as with the one-argument constructor, clicks are ignored; the
        // position may be NO_POSITION (-1) while the adapter is updating.
        if (listener != null)
            listener.onRecyclerItemClick(getAdapterPosition(), getObject());
    }


}

package com.selvatro.safetyfirst_android.interfaces;

/**
 * Click callback of list rows. Position -1 marks a delete click (AdapterAttachment).
 */
public interface RecyclerViewClickListener<T> {

    void onRecyclerItemClick(int position, T data);
}

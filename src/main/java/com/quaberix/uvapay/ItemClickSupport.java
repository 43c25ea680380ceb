/*
 * Hooks clicks on RecyclerView rows through the view's attach events rather than through the
 * adapter. Each row view gets the one shared listener when it is attached, and a click is turned
 * into an adapter position for the single registered OnItemClickListener. addTo builds the helper,
 * and setOnItemClickListener returns it so the calls can be chained.
 */
package com.quaberix.uvapay;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Gives every row of a RecyclerView a click listener that reports the row's adapter position.
 */
public class ItemClickSupport {

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }

    private final RecyclerView mRecyclerView;
    private OnItemClickListener mOnItemClickListener;

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = mRecyclerView.getChildAdapterPosition(v);
            // NO_POSITION comes back for a view that is being removed or before a changed adapter
            // is laid out again. Such clicks are dropped.
            if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
                mOnItemClickListener.onItemClicked(mRecyclerView, position, v);
            }
        }
    };

    private ItemClickSupport(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        mRecyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // Set again on every attach so recycled row views keep it. It replaces any click
                // listener the adapter put on the row's root view.
                view.setOnClickListener(mOnClickListener);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    /**
     * Every call builds a new helper and registers another attach listener. Nothing is kept on the
     * view for reuse.
     */
    public static ItemClickSupport addTo(RecyclerView view) {
        return new ItemClickSupport(view);
    }

    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
        return this;
    }
}

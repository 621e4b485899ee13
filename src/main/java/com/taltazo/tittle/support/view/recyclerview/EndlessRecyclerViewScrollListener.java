package com.taltazo.tittle.support.view.recyclerview;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for the next page when the user scrolls down to the last item. It asks once, then waits
 * until the item count grows (the page has arrived) before it can ask again; a page that adds
 * nothing ends the paging. A list that shrinks (cleared for a fresh load) starts over.
 */
public class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {
    private final LinearLayoutManager mLayoutManager;
    private final OnLoadMoreListener mListener;
    private int mPreviousTotal;
    private boolean mLoading;

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public EndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager, OnLoadMoreListener listener) {
        mLayoutManager = layoutManager;
        mListener = listener;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int total = mLayoutManager.getItemCount();
        if (total < mPreviousTotal) {
            mPreviousTotal = total;
            mLoading = false;
        } else if (mLoading && total > mPreviousTotal) {
            mPreviousTotal = total;
            mLoading = false;
        }
        if (!mLoading && dy > 0 && total > 0
                && mLayoutManager.findLastVisibleItemPosition() >= total - 1) {
            mLoading = true;
            mPreviousTotal = total;
            mListener.onLoadMore();
        }
    }
}

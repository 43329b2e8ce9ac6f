/*
 * Gates a SwipeRefreshLayout by list position, enabling it only while the AbsListView shows its
 * first row flush with the top and disabling it otherwise. Both scroll callbacks are then passed
 * on to an optional wrapped listener, which may be null.
 */
package com.dalvivex.www.friendly.api;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;

public class MyListViewOnScrollListener implements AbsListView.OnScrollListener {

    private SwipeRefreshLayout mSwipeView;
    private AbsListView.OnScrollListener mOnScrollListener;

    public MyListViewOnScrollListener(SwipeRefreshLayout swipeView) {
        mSwipeView = swipeView;
    }

    public MyListViewOnScrollListener(SwipeRefreshLayout swipeView, AbsListView.OnScrollListener onScrollListener) {
        mSwipeView = swipeView;
        mOnScrollListener = onScrollListener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // When firstVisibleItem is 0 this is child 0. For other values the result is never used,
        // because the check below short-circuits. A null child, as in an empty list, still counts
        // as being at the top.
        View childView = view.getChildAt(firstVisibleItem);
        if (firstVisibleItem == 0 && (childView == null || childView.getTop() == 0)) {
            mSwipeView.setEnabled(true);
        } else {
            mSwipeView.setEnabled(false);
        }

        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

}

/*
 * Adds two callbacks to a plain RecyclerView. A scroll listener fires load-more when a downward
 * scroll reaches the end. dispatchTouchEvent measures a downward drag that starts with the list at
 * its top and fires refresh once it is long enough. The refreshing and loadingMore flags block
 * repeats until the caller clears them, and every touch event still reaches the normal scrolling.
 */
package com.velvonex.customer.widget.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView with pull-to-refresh and load-more callbacks, without header or footer rows.
 * Dragging down while already at the top calls onRefresh; scrolling down to the bottom calls
 * onLoadMore. Each fires once until setRefreshing(false) or loadMoreComplete() is called.
 */
public class ByRecyclerView extends RecyclerView {
    /** Finger travel down past the top that counts as a pull, in dp. */
    private static final int PULL_DISTANCE_DP = 60;

    private OnRefreshListener onRefreshListener;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean refreshing;
    private boolean loadingMore;
    /**
     * -1 means no pull is being measured, a real y value is where the pull began, and
     * Float.MAX_VALUE means this pull has already fired.
     */
    private float pullStartY = -1;

    public ByRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public ByRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // dy > 0 means scrolling toward the end, and canScrollVertically(1) turning false
                // means the last row is fully shown.
                if (dy > 0 && !canScrollVertically(1) && !loadingMore && onLoadMoreListener != null) {
                    loadingMore = true;
                    onLoadMoreListener.onLoadMore();
                }
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A gesture starting away from the top is not a pull.
                pullStartY = canScrollVertically(-1) ? -1 : ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // If the list is scrolled away from the top mid-gesture, the pull is cancelled.
                if (canScrollVertically(-1)) {
                    pullStartY = -1;
                } else if (pullStartY < 0) {
                    // If the list reaches the top mid-gesture, distance is measured from this
                    // point.
                    pullStartY = ev.getY();
                } else if (ev.getY() - pullStartY > PULL_DISTANCE_DP * getResources().getDisplayMetrics().density
                        && !refreshing && onRefreshListener != null) {
                    refreshing = true;
                    // No second refresh from the same pull.
                    pullStartY = Float.MAX_VALUE;
                    onRefreshListener.onRefresh();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pullStartY = -1;
                break;
            default:
                break;
        }
        // The event is always passed on, so the list still scrolls during a pull.
        return super.dispatchTouchEvent(ev);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.onRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.onLoadMoreListener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        // false arms the next pull; true blocks pulls until it is cleared.
        this.refreshing = refreshing;
    }

    public void loadMoreComplete() {
        loadingMore = false;
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}

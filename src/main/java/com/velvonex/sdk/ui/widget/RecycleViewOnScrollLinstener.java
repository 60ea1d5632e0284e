/*
 * Calls LoadData when scrolling comes to rest with the last item visible, once the list has been
 * scrolled toward its end at least once. onScrolled records the direction, and
 * onScrollStateChanged checks the position when scrolling goes idle.
 */
package com.velvonex.sdk.ui.widget;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

abstract public class RecycleViewOnScrollLinstener extends RecyclerView.OnScrollListener {

    /**
     * Once set to true it is never reset, so every later idle stop at the end triggers a load.
     */
    boolean isUp = false;

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // GridLayoutManager extends LinearLayoutManager, so grids are covered too. Other
            // layout managers never load.
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                //获取最后一个可见view的位置
                int lastItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                //获取item总数
                int totalItemCount = recyclerView.getLayoutManager().getItemCount();

                //判断移动方向
                if (lastItemPosition == (totalItemCount - 1) && isUp) {
                    LoadData();
                }
            }
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // A positive dy means the content moved toward its end.
        if (dy > 0) {
            isUp = true;
        }
    }

    /**
     * 加载更多回调
     */
    public abstract void LoadData();
}

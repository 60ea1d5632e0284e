/*
 * Lets a ViewPager show views built ahead of time. instantiateItem adds the list's view for a
 * position to the container and returns that same view as the page key. destroyItem removes it,
 * and isViewFromObject matches by identity. The list is held by reference, so the caller's edits
 * are seen on the next call.
 */
package com.velvonex.sdk.ui.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Pager adapter over a list of ready-made views. Callers change the list in place and call
 * notifyDataSetChanged(); every page is then rebuilt. A null entry (a page that failed to build)
 * shows as an empty view. Page titles are null (the inherited getPageTitle).
 */
public class MyPagerAdapter extends PagerAdapter {
    private final Context mContext;
    private List<View> views;

    public MyPagerAdapter(Context context, List<View> views) {
        this.mContext = context;
        this.views = views;
    }

    public List<View> getViews() {
        return views;
    }

    public void setViews(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        // A null list counts as no pages, so the pager can be set up before the views exist.
        return views == null ? 0 : views.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = views.get(position);
        if (view == null) {
            // A fresh blank View fills the slot, so the pager still gets a page object for this
            // position.
            view = new View(mContext);
        }
        // A view swapped back in may still sit in the container from before.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    /**
     * POSITION_NONE makes the pager drop and re-create every page on notifyDataSetChanged(), so a
     * view replaced in the list is shown.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}

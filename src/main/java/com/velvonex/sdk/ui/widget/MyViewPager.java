/*
 * Extends ViewPager in two separate ways: a flag gates both touch handlers, and onMeasure measures
 * a second time when the height is not exact. The wrap height is found only for pages held by a
 * MyPagerAdapter, because currentPage reads that adapter's list. With another adapter, or with no
 * attached page, the normal ViewPager measurement stands.
 */
package com.velvonex.sdk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import java.util.List;

/**
 * ViewPager whose swiping can be switched off, and which, when its height is wrap_content, takes
 * the height of the page currently shown.
 */
public class MyViewPager extends ViewPager {
    private boolean pagingEnabled = true;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * With false, touches are ignored and pages change only through setCurrentItem.
     */
    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When disabled, this returns false so the touch counts as unhandled, and super is skipped
        // so no scroll starts.
        return pagingEnabled && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With intercept off as well, drags reach the children instead of being taken by the
        // pager.
        return pagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first pass also attaches the pages, so the current one can be measured after it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            View page = currentPage();
            if (page != null) {
                int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
                // The page gets the pager's inner width exactly and any height it asks for, so
                // getMeasuredHeight is its natural content height.
                page.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                int height = page.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
                if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                    // Example: a 400px page with padding 10 at top and bottom under AT_MOST 300
                    // gives min(420, 300) = 300.
                    height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
                }
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
        }
    }

    /**
     * The attached child the adapter holds at the current position, if any.
     */
    private View currentPage() {
        if (!(getAdapter() instanceof MyPagerAdapter)) {
            return null;
        }
        List<View> views = ((MyPagerAdapter) getAdapter()).getViews();
        int item = getCurrentItem();
        if (item < 0 || item >= views.size()) {
            return null;
        }
        View page = views.get(item);
        // Only a child of this pager counts, so a page that is detached or sits in another parent
        // is not measured here.
        return page != null && page.getParent() == this ? page : null;
    }
}

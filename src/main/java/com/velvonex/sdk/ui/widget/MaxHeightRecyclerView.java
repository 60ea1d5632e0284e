/*
 * Caps the list's measured height at 150dp, converted to pixels for the current screen density, or
 * at the parent's limit when that limit is smaller.
 */
package com.velvonex.sdk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.velvonex.sdk.utils.DensityUtil;

/**
 * RecyclerView that grows with its rows up to a fixed maximum height (150dp), then scrolls.
 * Used for the drop-down list of saved accounts.
 */
public class MaxHeightRecyclerView extends RecyclerView {
    private static final int MAX_HEIGHT_DP = 150;

    public MaxHeightRecyclerView(Context context) {
        super(context);
    }

    public MaxHeightRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int maxHeight = DensityUtil.dip2px(getContext(), MAX_HEIGHT_DP);
        int size = MeasureSpec.getSize(heightSpec);
        // Example: if dip2px gives 300px, an AT_MOST 200 spec lowers the cap to 200, while an
        // UNSPECIFIED spec keeps 300. The list then measures no taller than the cap and scrolls
        // past it.
        if (MeasureSpec.getMode(heightSpec) != MeasureSpec.UNSPECIFIED && size < maxHeight) {
            maxHeight = size;
        }
        super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
    }
}

/*
 * Draws solid coloured dividers for a RecyclerView by pairing two hooks: getItemOffsets reserves
 * size pixels next to each item, and onDraw paints a rectangle of the paint colour into that gap.
 * Each instance handles one direction, fixed at creation by its factory, so a grid with both lines
 * needs two decorations on the same list. The last-column test applies only to GridLayoutManager;
 * with any other layout manager every item gets the right-hand line.
 */
package com.velvonex.sdk.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Coloured divider lines. The vertical kind draws a line under each item, the horizontal kind a
 * line right of each item except the last column of a grid; both together grid a GridLayoutManager.
 */
public class CommItemDecoration extends RecyclerView.ItemDecoration {
    private static final int VERTICAL = 0;
    private static final int HORIZONTAL = 1;

    private final int orientation;
    private final int size;
    private final Paint paint = new Paint();

    private CommItemDecoration(int orientation, int color, int px) {
        this.orientation = orientation;
        this.size = px;
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    public static CommItemDecoration createVertical(Context context, int color, int px) {
        return new CommItemDecoration(VERTICAL, color, px);
    }

    public static CommItemDecoration createHorizontal(Context context, int color, int px) {
        return new CommItemDecoration(HORIZONTAL, color, px);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (orientation == VERTICAL) {
            outRect.bottom = size;
        } else if (!isLastColumn(parent, view)) {
            outRect.right = size;
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (orientation == VERTICAL) {
                // The line fills the gap reserved by getItemOffsets, from the child's bottom edge
                // down size pixels.
                c.drawRect(child.getLeft(), child.getBottom(), child.getRight() + size, child.getBottom() + size, paint);
            } else if (!isLastColumn(parent, child)) {
                c.drawRect(child.getRight(), child.getTop(), child.getRight() + size, child.getBottom(), paint);
            }
        }
    }

    private boolean isLastColumn(RecyclerView parent, View view) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (!(lm instanceof GridLayoutManager)) {
            return false;
        }
        int spanCount = ((GridLayoutManager) lm).getSpanCount();
        int position = parent.getChildAdapterPosition(view);
        // Example with spanCount 3: positions 2, 5 and 8 give (p + 1) % 3 == 0 and get no
        // right-hand line. A view with no adapter position, such as one being removed, counts as
        // not last.
        return position != RecyclerView.NO_POSITION && (position + 1) % spanCount == 0;
    }
}

package com.zenvelia.hummart.util;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Item Decorator for horizontal product lists: every item gets the space on its right side, while the first item
 * gets twice the space on its left and the last item twice the space on its right. Odd space values are rounded up
 * to the next even value.
 */
public class HomePageProductsItemDecorator extends RecyclerView.ItemDecoration {
    private int mSpace;

    /**
     * The space is forced to an even value, so 5 becomes 6 and 4 stays 4; the first item's left
     * inset and the last item's right inset are then exactly twice that, 12 for an input of 5.
     */
    public HomePageProductsItemDecorator(int space) {
        if (space % 2 == 0) {
            mSpace = space;
        } else {
            mSpace = space + 1;
        }
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {

        // For views at start and end, user combined space
        int itemPosition = parent.getChildLayoutPosition(view);
        if (itemPosition == 0) {
            outRect.left = mSpace * 2;
        }
        // A single-item list is both first and last, so it gets the doubled inset on both sides. A
        // view that has no layout position yet gives -1 and only receives the plain right inset.
        if (itemPosition == parent.getAdapter().getItemCount() - 1) {
            outRect.right = mSpace * 2;
        } else {
            // for centre item give divided space
            outRect.right = mSpace;
        }

    }

}

// Stand-in for ByRecyclerView (com.github.youlookwhat:ByRecyclerView, not served here): even gaps around
// the items of a grid.
package me.jingbin.library.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class GridSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int mSpacing;

    /**
     * includeEdge is ignored, so edges always get half a gap, unlike the library, where false
     * leaves the outer edges bare.
     */
    public GridSpaceItemDecoration(int spacing, boolean includeEdge) {
        mSpacing = spacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        outRect.set(mSpacing / 2, mSpacing / 2, mSpacing / 2, mSpacing / 2);
    }
}

// Stand-in for ByRecyclerView (com.github.youlookwhat:ByRecyclerView, not served here): a gap after each
// item of a list (orientation 0 horizontal, 1 vertical).
package me.jingbin.library.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private final int mOrientation;
    private int mSpace;

    public SpacesItemDecoration(Context context, int orientation) {
        mOrientation = orientation;
    }

    /**
     * colorRes is ignored, so the gap stays unpainted. In ByRecyclerView, the gap is filled with
     * that color.
     */
    public SpacesItemDecoration setParam(int colorRes, int space) {
        mSpace = space;
        return this;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        if (mOrientation == 0) {
            outRect.set(0, 0, mSpace, 0);
        } else {
            outRect.set(0, 0, 0, mSpace);
        }
    }
}

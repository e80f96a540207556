/*
 * Reserves room in getItemOffsets and draws the divider into that room in onDraw. Both methods use
 * the same rule: a divider above every row past position 0, above position 0 only when
 * showFirstDivider is set, and below the last row only when showLastDivider is set. Because the
 * rule is shared, each divider lands in the gap made for it. A null drawable turns off both the
 * room and the drawing.
 */
package cu.geomix.mwtranstur.utils;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a drawable between the rows of a vertical list, at the drawable's intrinsic height.
 * Optionally also above the first row and below the last one.
 */
public class DividetItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable mDivider;
    private boolean mShowFirstDivider = false;
    private boolean mShowLastDivider = false;

    public DividetItemDecoration(Drawable divider) {
        mDivider = divider;
    }

    public DividetItemDecoration(Drawable divider, boolean showFirstDivider, boolean showLastDivider) {
        this(divider);
        mShowFirstDivider = showFirstDivider;
        mShowLastDivider = showLastDivider;
    }

    /**
     * Each row gets room above it for its divider; the last row also below it when asked.
     */
    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Without a drawable no room is reserved, which matches onDraw drawing nothing.
        if (mDivider == null)
            return;
        int pos = parent.getChildAdapterPosition(view);
        // A view being removed has no adapter position, so it keeps the zero offsets set by the
        // super call.
        if (pos == RecyclerView.NO_POSITION)
            return;
        if (pos > 0 || mShowFirstDivider)
            outRect.top = mDivider.getIntrinsicHeight();
        // With 5 items only position 4 gets room below it.
        if (mShowLastDivider && pos == state.getItemCount() - 1)
            outRect.bottom = mDivider.getIntrinsicHeight();
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (mDivider == null)
            return;
        // Dividers span the list's width minus its side padding, not the width of each child.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int height = mDivider.getIntrinsicHeight();

        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int pos = parent.getChildAdapterPosition(child);
            if (pos == RecyclerView.NO_POSITION)
                continue;
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (pos > 0 || mShowFirstDivider) {
                // The divider fills the top offset: its bottom edge is the child's top less its
                // top margin. With child top 100, margin 0 and height 2, the bounds run from 98 to
                // 100.
                int bottom = child.getTop() - params.topMargin;
                mDivider.setBounds(left, bottom - height, right, bottom);
                mDivider.draw(c);
            }
            if (mShowLastDivider && pos == state.getItemCount() - 1) {
                // Mirrors the top case, so the divider fills the bottom offset just under the last
                // row.
                int top = child.getBottom() + params.bottomMargin;
                mDivider.setBounds(left, top, right, top + height);
                mDivider.draw(c);
            }
        }
    }
}

/*
 * Gives every row the same inset on all four sides; the fragment passes 0, so rows sit with no
 * gaps between them.
 */
package com.a.a.filebrowser;

import android.graphics.Rect;
import android.support.annotation.RestrictTo;
import android.support.v7.widget.RecyclerView;
import android.view.View;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class SpacingDecoration extends RecyclerView.ItemDecoration {

    private int bottom, top, left, right;

    public SpacingDecoration(int spacing) {
        bottom = top = left = right = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // set replaces whatever super wrote, so the offsets are exactly the spacing value in
        // pixels.
        outRect.set(left, top, right, bottom);
    }

}

package com.brirenex.cavagrande.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Item decorations that put a fixed gap between RecyclerView items.
 */
public class RecyclerSpacesDecorations {

    /**
     * For a linear list: with vertical set, space pixels below each item, otherwise to the right
     * of each item. Header and footer rows are items too.
     */
    public static class SpacesItemDecorationLinear extends RecyclerView.ItemDecoration {
        private final int space;
        private final boolean vertical;

        public SpacesItemDecorationLinear(int space, boolean vertical) {
            this.space = space;
            this.vertical = vertical;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (vertical)
                outRect.bottom = space;
            else
                outRect.right = space;
        }
    }
}

/*
 * Stands for the GalleryLayoutManager library (its copy under this package is not in the tree, and no registry
 * serves it): items are laid out in one horizontal row; the selected position is the item nearest the middle, and
 * no item transformer is applied.
 */
package com.qq.reader.widget.gallery;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

public class GalleryLayoutManager extends LinearLayoutManager {

    public GalleryLayoutManager(Context context) {
        super(context, HORIZONTAL, false);
    }

    /** The adapter position of the item in the middle of the gallery. */
    public int getCurrentSelectedPosition() {
        int middle = getWidth() / 2;
        int best = 0;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int distance = Math.abs((getDecoratedLeft(child) + getDecoratedRight(child)) / 2 - middle);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = getPosition(child);
            }
        }
        return best;
    }

    /** Changes an item's look by its distance from the middle (-1 to 1 for its neighbours). */
    public interface ItemTransformer {
        void transformItem(GalleryLayoutManager layoutManager, View item, float fraction);
    }
}

package com.qq.reader.widget.gallery;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Stands for the GalleryLayoutManager library (its copy under this package is not in the tree, and no registry
 * serves it): items are laid out in one horizontal row; the selected position is the first item, and no item
 * transformer is applied.
 */
public class GalleryLayoutManager extends LinearLayoutManager {

    public GalleryLayoutManager(Context context) {
        super(context, HORIZONTAL, false);
    }

    /** The adapter position of the item in the middle of the gallery. */
    public int getCurrentSelectedPosition() {
        return 0;
    }

    /** Changes an item's look by its distance from the middle (-1 to 1 for its neighbours). */
    public interface ItemTransformer {
        void transformItem(GalleryLayoutManager layoutManager, View item, float fraction);
    }
}

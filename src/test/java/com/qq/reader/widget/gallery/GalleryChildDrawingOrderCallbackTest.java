/*
 * Asks the gallery's drawing-order callback for the order of five children directly, and for two
 * children through the recycler view it is installed on.
 */
package com.qq.reader.widget.gallery;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The gallery draws its middle child last. */
@RunWith(RobolectricTestRunner.class)
public class GalleryChildDrawingOrderCallbackTest {

    @Test
    public void fiveChildrenDrawTheMiddleOneLast() {
        GalleryRecyclerView recyclerView = new GalleryRecyclerView(RuntimeEnvironment.getApplication());
        GalleryLayoutManager layoutManager = new GalleryLayoutManager(RuntimeEnvironment.getApplication());
        recyclerView.setLayoutManager(layoutManager);
        GalleryChildDrawingOrderCallback callback = new GalleryChildDrawingOrderCallback(recyclerView, layoutManager);
        recyclerView.setChildDrawingOrderCallback(callback);

        int[] order = new int[5];
        for (int i = 0; i < 5; i++) {
            order[i] = callback.onGetChildDrawingOrder(5, i);
        }
        // Position 2 maps to index 4 and position 4 to index 2. The children after the middle are
        // drawn from the far end inward, and the middle child, index 2, is drawn last.
        assertEquals("[0, 1, 4, 3, 2]", java.util.Arrays.toString(order));
    }

    @Test
    public void twoChildrenKeepTheirOrder() {
        GalleryRecyclerView recyclerView = new GalleryRecyclerView(RuntimeEnvironment.getApplication());
        GalleryLayoutManager layoutManager = new GalleryLayoutManager(RuntimeEnvironment.getApplication());
        recyclerView.setLayoutManager(layoutManager);
        GalleryChildDrawingOrderCallback callback = new GalleryChildDrawingOrderCallback(recyclerView, layoutManager);
        recyclerView.setChildDrawingOrderCallback(callback);

        // With two children the order is the identity, 0 then 1.
        assertEquals(0, recyclerView.getChildDrawingOrder(2, 0));
        assertEquals(1, recyclerView.getChildDrawingOrder(2, 1));
    }
}

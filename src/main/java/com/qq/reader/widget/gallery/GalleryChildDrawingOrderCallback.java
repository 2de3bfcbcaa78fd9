package com.qq.reader.widget.gallery;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 调整绘制顺序，中间的view绘制在最后
 */
public class GalleryChildDrawingOrderCallback implements RecyclerView.ChildDrawingOrderCallback {

    private GalleryLayoutManager layoutManager;
    private GalleryRecyclerView recyclerView;

    public GalleryChildDrawingOrderCallback(GalleryRecyclerView recyclerView, GalleryLayoutManager layoutManager) {
        this.recyclerView = recyclerView;
        this.layoutManager = layoutManager;
    }

    /**
     * Returns which child index is drawn at step i; later steps draw on top. With five children
     * the order is 0, 1, 4, 3, 2, so index 2 is drawn last.
     */
    @Override
    public int onGetChildDrawingOrder(int childCount, int i) {
        //中间view所在的位置
        int middle = layoutManager.getCurrentSelectedPosition();

        //子view少于3个，按默认方式绘制
        if (childCount <= 2) {
            // The view's default ordering for one or two children. Asking the view would come back
            // here, since RecyclerView hands the call to this callback.
            return i;
        }

        //子view等于3个，中间位置倒序绘制
        if (childCount == 3) {
            if (middle < childCount / 2) {
                return childCount - i - 1;
            } else {
                return i;
            }
        }

        //子view等于4个，靠后一个位置倒序绘制
        if (childCount == 4) {
            int half = childCount / 2;

            if (middle < half) {
                // Order becomes 0, 3, 2, 1, which puts index 1 on top.
                return i < 1 ? i : childCount - i;
            } else {
                // Order becomes 0, 1, 3, 2, which puts index 2 on top.
                return i < half ? i : childCount - i + 1;
            }
        }

        //子view多于4个，中间位置倒序绘制
        int half = childCount / 2;

        if (i < half) {
            return i;
        } else {
            return childCount - i - 1 + half;
        }
    }
}

package com.qq.reader.widget.gallery;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.qq.reader.view.HorizontalRecyclerView;

public class GalleryRecyclerView extends HorizontalRecyclerView {

    public GalleryRecyclerView(Context context) {
        super(context);
    }

    public GalleryRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GalleryRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Widens the protected ViewGroup method to public. With a drawing-order callback set,
     * RecyclerView answers through that callback.
     */
    @Override
    public int getChildDrawingOrder(int childCount, int i) {
        return super.getChildDrawingOrder(childCount, i);
    }
}

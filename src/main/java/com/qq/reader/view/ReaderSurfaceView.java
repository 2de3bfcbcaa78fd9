package com.qq.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * The surface the read page may draw its pages on instead of a plain view.
 */
public class ReaderSurfaceView extends SurfaceView {

    public ReaderSurfaceView(Context context) {
        super(context);
    }

    public ReaderSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

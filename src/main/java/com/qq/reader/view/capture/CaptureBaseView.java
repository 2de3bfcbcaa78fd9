/*
 * Frame layouts that are drawn off-screen into bitmaps by CaptureViewUtil, which calls prepare,
 * then bindData, before measuring, laying out and drawing them.
 */
package com.qq.reader.view.capture;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qq.reader.statistics.hook.view.HookFrameLayout;

public abstract class CaptureBaseView extends HookFrameLayout {
    public CaptureBaseView(@NonNull Context context) {
        super(context);
    }

    public CaptureBaseView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CaptureBaseView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract void prepare();

    public abstract void bindData(CaptureViewData data);

    /**
     * Holds no fields here; bindData receives it as the content to render.
     */
    public static class CaptureViewData {

    }
}

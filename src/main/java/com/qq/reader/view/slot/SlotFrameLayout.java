/*
 * Frame that shows one layout at a time, chosen by layout resource id, and reuses inflated views.
 * showLayout keeps the current child when its tag already holds the requested id. Otherwise
 * removeAllViews moves the tagged children into a ViewPool and detaches them. A pooled view for
 * the id is then taken, or a new one inflated, and tagged and added.
 */
package com.qq.reader.view.slot;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qq.reader.component.logger.Logger;
import com.qq.reader.statistics.hook.view.HookFrameLayout;
import com.xx.reader.R;

public class SlotFrameLayout extends HookFrameLayout {

    // Tag key holding the layout id a child was inflated from
    private static final int viewTagKey = 2113135563;

    /**
     * Pool created with size 10 and shared by every showLayout call on this frame.
     */
    private ViewPool viewPool = new ViewPool(10);

    public SlotFrameLayout(@NonNull Context context) {
        this(context, null);
    }

    public SlotFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlotFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void removeAllViews() {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            Object tag = child.getTag(viewTagKey);
            // Pooling stops at the first child without a tag; later children are still detached by
            // the super call but not kept.
            if(tag == null) break;
            int layoutId = (int) tag;
            viewPool.putView(layoutId, child);
        }
        super.removeAllViews();
    }

    public void showLayout(@LayoutRes int layoutId) {
        // The early return applies only when exactly one child is present.
        if(getChildCount() == 1){
            Object tag = getChildAt(0).getTag(viewTagKey);
            if(tag != null && ((int) tag) == layoutId){
                Logger.i("SlotFrameLayout", "addView | already has target view as child", true);
                return;
            }
        }
        removeAllViews();
        // Drops the value stored under view_holder_key before the child is replaced.
        setTag(R.string.view_holder_key, null);
        View targetView = viewPool.takeView(layoutId);
        if(targetView == null){
            Logger.i("SlotFrameLayout", "addView | inflate target view", true);
            // Inflating with this frame as parent but attachToRoot false gives frame layout params
            // while addView below does the attaching.
            targetView = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
        } else {
            Logger.i("SlotFrameLayout", "addView | get target view from viewPool", true);
        }
        // The tag lets a later showLayout match this child and lets removeAllViews pool it.
        targetView.setTag(viewTagKey, layoutId);
        addView(targetView);
    }


}

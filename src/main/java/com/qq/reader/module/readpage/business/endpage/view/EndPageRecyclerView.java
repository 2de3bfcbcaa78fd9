/*
 * A RecyclerView that asks its grandparent not to intercept touch events on every event it
 * dispatches, then handles the event as usual.
 */
package com.qq.reader.module.readpage.business.endpage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.qq.reader.statistics.hook.view.HookRecyclerView;

public class EndPageRecyclerView extends HookRecyclerView
{

    public EndPageRecyclerView(Context context)
    {
        super(context);
    }

    public EndPageRecyclerView(Context context, AttributeSet attributeset)
    {
        super(context, attributeset);
    }

    public EndPageRecyclerView(Context context, AttributeSet attributeset, int i)
    {
        super(context, attributeset, i);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionevent)
    {
        // The view must sit at least two levels deep, because with no grandparent this line
        // throws.
        getParent().getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(motionevent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionevent)
    {
        return super.onTouchEvent(motionevent);
    }
}

package com.qq.reader.view.scrollcover;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.view.IComponentData;

import java.util.Objects;

/**
 * Base adapter for FancyCoverFlow: subclasses supply the inner view and this class wraps it in a
 * reusable FancyCoverFlowItemWrapper.
 */
public abstract class FancyCoverFlowAdapter extends BaseAdapter{

    /**
     * Provides the inner view of every item used by {@link FancyCoverFlow}.
     * The returned view is wrapped in a {@link FancyCoverFlowItemWrapper}.
     *
     * @param position
     *            The position of the item within the adapter's data set.
     * @param recycleView
     *            The inner view if one can be reused. Maybe <b>null</b>!
     * @param container
     *            The parent that this view will eventually be attached to
     * @param iTransToStatToParent
     *            Callback binding statistics data to the item wrapper
     */
    public abstract View getCoverFlowItem2(int position,
            View recycleView,
            ViewGroup container,
            ItransToStatToParent iTransToStatToParent);
    
    public interface ItransToStatToParent {
        void bindStatistics(IComponentData currentCard);
    }

    /**
     * Additional padding passed to every item wrapper.
     * 
     * @return the padding (default is <code>0</code>)
     */
    public int getCoverFlowPadding() {
        return 0;
    }

    /**
     * Wraps the view returned by
     * {@link #getCoverFlowItem2(int, View, ViewGroup, ItransToStatToParent)}
     * in a reusable item wrapper.
     */
    @Override
    public final View getView(int position, View convertView,
            ViewGroup parent) {
    	
        View recycleView;
        // The parent must be a FancyCoverFlow, or this cast throws.
        final FancyCoverFlow fancyCoverFlow = (FancyCoverFlow)parent;
        FancyCoverFlowItemWrapper itemWrapper;
        
        // convertView is a wrapper returned earlier; its one child goes back as recycleView, and
        // the wrapper is emptied so the new inner view can be added.
        if (convertView != null) {
            itemWrapper = (FancyCoverFlowItemWrapper) convertView;
            recycleView = itemWrapper.getChildAt(0);
            itemWrapper.removeAllViews();
        } else {
            itemWrapper = new FancyCoverFlowItemWrapper(parent.getContext());
            recycleView = null;
        }
        
        final FancyCoverFlowItemWrapper finItemWrapper = itemWrapper;
        
        // Statistics are bound to the wrapper, the view the list actually holds, not to the inner
        // view.
        View innerView = getCoverFlowItem2(position, recycleView, parent, new ItransToStatToParent() {
            @Override
            public void bindStatistics(IComponentData currentCard) {
            	if (finItemWrapper != null) {
                    StatisticsBinder.bindStatistical(finItemWrapper, currentCard);
            }
            }
        });

        // A null inner view fails here with a NullPointerException carrying this message.
        Objects.requireNonNull(innerView,
                "getCoverFlowItem() was expected to return a view, but null was returned.");
        
        // Reflection settings are applied on every call, since a recycled wrapper may carry
        // settings from its last position.
        final boolean shouldReflect = fancyCoverFlow.isReflectionEnabled();
        itemWrapper.setShrinkEnabled(shouldReflect);
        if (shouldReflect) {
            itemWrapper.setGapPx(fancyCoverFlow.getReflectionGap());
            itemWrapper.setOffsetFraction(fancyCoverFlow.getReflectionRatio());
        }
        itemWrapper.addView(innerView);

        // Read after addView, so the inner view has params by then; the wrapper reuses them so the
        // cover flow sizes it like the inner view.
        itemWrapper.setLayoutParams(innerView.getLayoutParams());
        itemWrapper.setCoverFlowPadding(getCoverFlowPadding());

        return itemWrapper;
    }

}

/*
 * Adds two stacked page containers to a flip view: the current page and the next one.
 * rebuildChildViews recreates both. It records their child indices after the subclass hook has
 * run, and turns on custom drawing order. While swapDrawingOrder is set, getChildDrawingOrder
 * exchanges the drawing slots of the two containers, so the one normally drawn underneath is drawn
 * on top. onLayoutChildren and onSetupViews are empty hooks for subclasses.
 */
package com.ixlefen.reader.framework.view.pageflip;

import android.content.Context;

import androidx.annotation.NonNull;

import com.ixlefen.reader.framework.callback.IOnContentPagePrepareListener;
import com.ixlefen.reader.framework.controller.event.IReadPageTouchManager;
import com.ixlefen.reader.framework.manager.DrawStateManager;
import com.ixlefen.reader.framework.mark.draw.ISelectionContext;
import com.ixlefen.reader.framework.setting.IClickRegionTypeDecider;
import com.ixlefen.reader.framework.setting.IPageBuilder;
import com.ixlefen.reader.framework.setting.ITurnPageConfiguration;
import com.ixlefen.reader.framework.view.IPageInfoExProvider;

/**
 * 需要同时绘制两个页面的翻页View
 */
public abstract class DoubleDeckerFlipView extends BaseAnimatedFlipView {
    /**
     * Child index of the current container, recorded in rebuildChildViews.
     */
    protected int firstViewIndex;
    /**
     * Child index of the next container, recorded in rebuildChildViews.
     */
    protected int secondViewIndex;
    // 为true时交换两个页面的绘制顺序
    protected boolean swapDrawingOrder;
    protected ISelectionContext selectionContext;

    public DoubleDeckerFlipView(Context context, IPageBuilder pageBuilder,
                                @NonNull IReadPageTouchManager touchManager,
                                IClickRegionTypeDecider clickRegionTypeDecider,
                                @NonNull ITurnPageConfiguration turnPageConfiguration,
                                IPageInfoExProvider pageInfoExProvider,
                                ISelectionContext selectionContext,
                                IOnContentPagePrepareListener prepareListener,
                                DrawStateManager drawStateManager) {
        super(context, pageBuilder, touchManager, clickRegionTypeDecider, turnPageConfiguration, pageInfoExProvider, selectionContext, prepareListener, drawStateManager);
        this.selectionContext = selectionContext;
    }

    @Override // android.view.ViewGroup
    protected int getChildDrawingOrder(int childCount, int drawingIndex) {
        // Example: with the current container at index 1 and the next at 0, swapping draws child 1
        // in pass 0 and child 0 in pass 1. Children drawn later appear on top, so the stacking is
        // reversed. Other children keep the default order.
        if (this.swapDrawingOrder) {
            int firstIndex = this.firstViewIndex;
            if (drawingIndex == firstIndex) {
                return this.secondViewIndex;
            }
            if (drawingIndex == this.secondViewIndex) {
                return firstIndex;
            }
        }
        return super.getChildDrawingOrder(childCount, drawingIndex);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs after the superclass layout, so subclasses can position the two containers over
        // whatever that layout produced.
        onLayoutChildren(changed, left, top, right, bottom);
    }

    protected void onLayoutChildren(boolean changed, int left, int top, int right, int bottom) {
    }

    @Override
    public void rebuildChildViews() {
        if (getChildCount() > 0) {
            removeAllViews();
        }
        // The next container is set up before the current one, and the subclass hook runs before
        // indices are read, so the stored indices reflect any children the hook adds.
        initNextView();
        initCurrentView();
        onSetupViews();
        this.firstViewIndex = indexOfChild(this.currentContainer);
        this.secondViewIndex = indexOfChild(this.nextContainer);
        // Each rebuild starts with the default stacking.
        this.swapDrawingOrder = false;
        this.currentContainer.setIsCurrentPage(true);
        this.nextContainer.setIsCurrentPage(false);
        // Android calls getChildDrawingOrder only when this is enabled, so without it
        // swapDrawingOrder would have no effect.
        setChildrenDrawingOrderEnabled(true);
    }

    protected void onSetupViews() {
    }
}

/*
 * Turns an integer page-flip type into a concrete BaseFlipView and builds a new view on every
 * call. Every branch passes the same nine collaborators, in the same order, straight to the chosen
 * constructor, so all flip views share one constructor shape. The factory itself keeps no state.
 * Unrecognised types do not throw; they fall back to DragFlipView.
 */
package com.ixlefen.reader.framework.view.pageflip

import android.content.Context
import com.ixlefen.reader.framework.callback.IOnContentPagePrepareListener
import com.ixlefen.reader.framework.controller.event.IReadPageTouchManager
import com.ixlefen.reader.framework.manager.DrawStateManager
import com.ixlefen.reader.framework.mark.draw.ISelectionContext
import com.ixlefen.reader.framework.setting.IClickRegionTypeDecider
import com.ixlefen.reader.framework.setting.IPageBuilder
import com.ixlefen.reader.framework.setting.ITurnPageConfiguration
import com.ixlefen.reader.framework.view.IPageInfoExProvider
import com.ixlefen.reader.framework.view.pageflip.scrollpage.ScrollFlipView

object FlipViewFactory {
    /**
     * Never returns null and never rejects a type, because the when expression always ends in a
     * constructed view. The caller owns the result, and nothing here keeps a reference to it or to
     * the arguments.
     */
    fun  createFlipView(
        context: Context,
        type: Int,
        iPageBuilder: IPageBuilder,
        readPageTouchManager: IReadPageTouchManager,
        clickRegionTypeDecider: IClickRegionTypeDecider,
        turnPageConfiguration: ITurnPageConfiguration,
        pageInfoExProvider: IPageInfoExProvider,
        selectionContext: ISelectionContext,
        contentPagePrepareListener: IOnContentPagePrepareListener,
        drawStateManager: DrawStateManager
    ): BaseFlipView {
        // Type 5 has no branch. For example, type 5 or -1 reaches else and gets the same
        // DragFlipView as type 2, so out-of-range settings still produce a working view.
        return when (type) {
            // Even the type 0 view receives every collaborator, including the touch manager and
            // the click-region decider.
            0 -> NoneFlipView(
                context,
                iPageBuilder,
                readPageTouchManager,
                clickRegionTypeDecider,
                turnPageConfiguration,
                pageInfoExProvider,
                selectionContext,
                contentPagePrepareListener,
                drawStateManager
            )
            1 -> NewRealFlipView(
                context,
                iPageBuilder,
                readPageTouchManager,
                clickRegionTypeDecider,
                turnPageConfiguration,
                pageInfoExProvider,
                selectionContext,
                contentPagePrepareListener,
                drawStateManager
            )
            // Type 2 and the else branch build identical views, so changing the default for
            // unknown types means editing the else branch, not this one.
            2 -> DragFlipView(
                context,
                iPageBuilder,
                readPageTouchManager,
                clickRegionTypeDecider,
                turnPageConfiguration,
                pageInfoExProvider,
                selectionContext,
                contentPagePrepareListener,
                drawStateManager
            )
            3 -> FlingFlipView(
                context,
                iPageBuilder,
                readPageTouchManager,
                clickRegionTypeDecider,
                turnPageConfiguration,
                pageInfoExProvider,
                selectionContext,
                contentPagePrepareListener,
                drawStateManager
            )
            4 -> DragVerticalFlipView(
                context,
                iPageBuilder,
                readPageTouchManager,
                clickRegionTypeDecider,
                turnPageConfiguration,
                pageInfoExProvider,
                selectionContext,
                contentPagePrepareListener,
                drawStateManager
            )
            // ScrollFlipView is the only class here imported from the scrollpage subpackage; the
            // other view types resolve by simple name from this package.
            6 -> ScrollFlipView(
                context,
                iPageBuilder,
                readPageTouchManager,
                clickRegionTypeDecider,
                turnPageConfiguration,
                pageInfoExProvider,
                selectionContext,
                contentPagePrepareListener,
                drawStateManager
            )
            7 -> OverlapFlipView(
                context,
                iPageBuilder,
                readPageTouchManager,
                clickRegionTypeDecider,
                turnPageConfiguration,
                pageInfoExProvider,
                selectionContext,
                contentPagePrepareListener,
                drawStateManager
            )
            else -> DragFlipView(
                context,
                iPageBuilder,
                readPageTouchManager,
                clickRegionTypeDecider,
                turnPageConfiguration,
                pageInfoExProvider,
                selectionContext,
                contentPagePrepareListener,
                drawStateManager
            )
        }
    }
}

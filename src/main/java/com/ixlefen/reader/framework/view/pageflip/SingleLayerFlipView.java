/*
 * Abstract page-flip view that keeps its pages as direct children and passes every constructor
 * argument unchanged to BaseAnimatedFlipView. Rebuilding drops any existing children and creates
 * them again in a fixed order: the next page view, then the current page view, then a refresh over
 * both.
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

public abstract class SingleLayerFlipView extends BaseAnimatedFlipView {

    public SingleLayerFlipView(Context context, IPageBuilder pageBuilder,
                               @NonNull IReadPageTouchManager pageTouchManager,
                               IClickRegionTypeDecider decider, @NonNull ITurnPageConfiguration configuration,
                               IPageInfoExProvider pageInfoExProvider,
                               ISelectionContext selectionContext,
                               IOnContentPagePrepareListener prepareListener,
                               DrawStateManager drawStateManager) {
        super(context, pageBuilder, pageTouchManager, decider, configuration, pageInfoExProvider, selectionContext, prepareListener , drawStateManager);
    }

    @Override
    public void rebuildChildViews() {
        // Removal is skipped when there are no children. The next view is set up before the
        // current one, and refreshViews runs last so that both views exist when it runs.
        if (getChildCount() > 0) removeAllViews();
        initNextView();
        initCurrentView();
        refreshViews();
    }
}

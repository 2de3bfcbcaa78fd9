/*
 * RecyclerView adapter for scroll-mode reading, where each row is one page. Page data lives in the
 * wrapped BaseFlipView.Adapter. This adapter reads the item count and each bound item from it and
 * asks it to refresh, but never keeps its own copy of the list. Controllers, factories and the
 * engine context are held in fields and handed to each FlipContainerView when a row is created.
 * Binding then gives a recycled container its page, a row height and a fresh content config.
 */
package com.ixlefen.reader.framework.view.pageflip.scrollpage;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlefen.reader.framework.YWReaderDebug;
import com.ixlefen.reader.framework.callback.IOnContentPagePrepareListener;
import com.ixlefen.reader.framework.contract.IPageCallback;
import com.ixlefen.reader.framework.controller.EngineContext;
import com.ixlefen.reader.framework.controller.PageUnderLineController;
import com.ixlefen.reader.framework.controller.para.IParaEndSignature;
import com.ixlefen.reader.framework.manager.DrawStateManager;
import com.ixlefen.reader.framework.mark.draw.ISelectionContext;
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo;
import com.ixlefen.reader.framework.selection.ISelectionController;
import com.ixlefen.reader.framework.setting.IBitmapLoader;
import com.ixlefen.reader.framework.setting.IPageBuilder;
import com.ixlefen.reader.framework.utils.log.Logger;
import com.ixlefen.reader.framework.view.IPageInfoExProvider;
import com.ixlefen.reader.framework.view.headerfooter.IPageHeaderFooterFactory;
import com.ixlefen.reader.framework.view.pageflip.BaseFlipView;
import com.ixlefen.reader.framework.view.pager.BasePageView;
import com.ixlefen.reader.framework.view.pager.FlipContainerView;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * 滚屏翻页的RecyclerView Adapter,页面数据来自BaseFlipView.Adapter
 */

public class PageScrollAdapter extends RecyclerView.Adapter<PageScrollAdapter.ViewHolder>
implements EngineContext.Setter {

    private final IPageCallback pageCallback;
    private final BaseFlipView.Adapter<ReadPageInfo> pageAdapter;
    private final IPageBuilder pageBuilder;
    private final DrawStateManager drawStateManager;
    private final String bookName;
    private final ISelectionContext selectionContext;
    /**
     * Not final because it is set through EngineContext.Setter after construction. It is read both
     * when rows are created and on every bind.
     */
    private EngineContext engineContext;
    private final IOnContentPagePrepareListener prepareListener;
    private final IPageInfoExProvider pageInfoExProvider;
    private ISelectionController selectionController;
    private IParaEndSignature.Operator paraEndOperator;
    private PageUnderLineController underLineController;
    private IPageHeaderFooterFactory headerFooterFactory;
    private final IBitmapLoader bitmapLoader;

    public PageScrollAdapter(String bookName,
                             IPageBuilder pageBuilder,
                             @NonNull DrawStateManager drawStateManager,
                             IPageCallback pageCallback,
                             IPageInfoExProvider pageInfoExProvider,
                             IBitmapLoader bitmapLoader,
                             BaseFlipView.Adapter adapter,
                             ISelectionContext selectionContext,
                             IOnContentPagePrepareListener prepareListener
    ) {
        this.bookName = bookName;
        this.drawStateManager = drawStateManager;
        this.pageCallback = pageCallback;
        this.pageBuilder = pageBuilder;
        this.pageInfoExProvider = pageInfoExProvider;
        this.bitmapLoader = bitmapLoader;
        this.pageAdapter = adapter;
        this.selectionContext = selectionContext;
        this.prepareListener = prepareListener;
    }

    /**
     * Only delegates to the page adapter. Notifying the RecyclerView that items changed is left to
     * the caller.
     */
    public void refreshPages() {
        pageAdapter.refresh();
    }

    public ReadPageInfo getPageInfo(int index) {
        return pageAdapter.getItem(index);
    }

    public IPageHeaderFooterFactory getPageHeaderFooterFactory() {
        return headerFooterFactory;
    }

    public List<ReadPageInfo> getPageInfos() {
        return pageAdapter.getData();
    }

    @Override
    public void onBindViewHolder(@NotNull ViewHolder holder, int position) {
        // The position indexes straight into the page adapter's list, the same list whose size
        // getItemCount returns.
        ReadPageInfo pageInfo = pageAdapter.getData().get(position);
        FlipContainerView layout = holder.containerView;
        // Applied again on each bind because a recycled container may have been created before the
        // current engine context was set.
        layout.setEngineContext(engineContext);
        layout.setPageInfo(pageInfo);
        BasePageView pageView = layout.getPageView();
        // The row height is taken from the page's line count. A count of 0 falls back to the
        // visible height in the page's layout params and logs the page.
        int height = pageInfo.getLineCount();
        if (height == 0){
            height = pageInfo.getLayoutParams().getVisibleHeight();
            Logger.debug("PageScrollAdapter" , "page height error ,height = " + pageInfo);
        }
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

        // In debug builds each container gets a one-pixel divider. The tag lookup stops a recycled
        // container from collecting another divider on every bind.
        if (YWReaderDebug.DEBUG && layout.findViewWithTag("scrollPageDebugDivider") == null) {
            View divider = new View(layout.getContext());
            divider.setTag("scrollPageDebugDivider");
            layout.setMinimumHeight(1);
            divider.setBackgroundColor(Color.parseColor("#FF0000"));
            layout.addView(divider,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,1));
        }

        // Runs after the page info and row height are set and before the new content config
        // reaches the page view.
        layout.onPageInitialized();
        // A new ContentConfig is built on each bind, so the page view's book name, page info and
        // callback always match this position.
        pageView.setContent(new ContentConfig(holder.itemView.getContext(), null, bookName, pageInfo, pageCallback));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each container is built in scroll mode and given the adapter's collaborators as they are
        // at this moment. A setter called later does not reach containers that already exist,
        // except the engine context, which binding applies again.
        FlipContainerView container = new FlipContainerView(parent.getContext(), pageBuilder,
                drawStateManager, bitmapLoader, prepareListener);
        container.setScrollMode(true);
        container.setEngineContext(engineContext);
        container.setPageInfoExProvider(pageInfoExProvider);
        container.setSelectionController(selectionController);
        container.setParaEndController(paraEndOperator);
        container.setPageUnderLineController(underLineController);
        container.setSelectionContext(selectionContext);
        container.setPageHeaderFooterFactory(getPageHeaderFooterFactory());
        container.onPageInitialized();
        // These WRAP_CONTENT params only last until the first bind, which replaces them with full
        // width and the page's height.
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        ViewHolder viewHolder = new ViewHolder(container);
        return viewHolder;
    }

    @Override
    public void onViewAttachedToWindow(@NonNull ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public int getItemViewType(int position) {
        // Every position returns the same type, so any recycled holder can be bound to any page.
        return 1;
    }

    public void setPageHeaderFooterFactory(IPageHeaderFooterFactory factory) {
        headerFooterFactory = factory;
    }

    public void setPageUnderLineController(PageUnderLineController controller) {
        underLineController = controller;
    }

    public void setParaEndController(IParaEndSignature.Operator paraEndOperator) {
        this.paraEndOperator = paraEndOperator;
    }

    @Override
    public int getItemCount() {
        // Read live from the page adapter, so the count follows that adapter's data.
        return pageAdapter.getData().size();
    }

    public void setSelectionController(ISelectionController controller) {
        this.selectionController = controller;
    }

    @Override
    public void setEngineContext(EngineContext engineContext) {
        this.engineContext = engineContext;
    }

    /**
     * The constructor casts the item view, so it must be a FlipContainerView; onCreateViewHolder
     * always supplies one.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        FlipContainerView containerView;

        public ViewHolder(View itemView) {
            super(itemView);
            containerView = (FlipContainerView) itemView;
        }
    }
}

/*
 * Page container that stacks drawing layers over a page view. The selection mask and the underline
 * view are added in the constructor, resetLayerContainer adds a container for extra layers, and
 * subclasses supply the page view through setPageInfo and layoutPage. Setters store the shared
 * controllers, and a setter whose value a layer or the page view also needs passes it on at once.
 * Touch dispatch can be switched off so events reach the views beneath. PageViewRecycleBean keeps
 * page views per key for reuse.
 */
package com.ixlefen.reader.framework.view.pager;

import android.content.Context;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.ixlefen.reader.framework.contract.IPageCallback;
import com.ixlefen.reader.framework.contract.IPageUnderLiner;
import com.ixlefen.reader.framework.controller.EngineContext;
import com.ixlefen.reader.framework.controller.PageUnderLineController;
import com.ixlefen.reader.framework.controller.para.IParaEndSignature;
import com.ixlefen.reader.framework.manager.DrawStateManager;
import com.ixlefen.reader.framework.mark.draw.ISelectionContext;
import com.ixlefen.reader.framework.mark.view.PageUnderLineRenderView;
import com.ixlefen.reader.framework.mark.view.SelectionMaskView;
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo;
import com.ixlefen.reader.framework.selection.ISelectionController;
import com.ixlefen.reader.framework.setting.IPageBuilder;
import com.ixlefen.reader.framework.theme.YWReaderTheme;
import com.ixlefen.reader.framework.utils.log.Logger;
import com.ixlefen.reader.framework.view.IPageInfoExProvider;
import com.ixlefen.reader.framework.view.headerfooter.IPageHeaderFooterFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 翻页布局最顶层的容器
 * 装入正文PageView 以及一些其他的绘画层
 */

public abstract class BaseFlipContainerView extends FrameLayout implements IPageUnderLiner, EngineContext.Setter {

    protected BasePageView pageView;

    protected ReadPageInfo pageInfo;

    protected DrawStateManager drawStateManager;

    /**
     * Starts true and is turned off by disableDispatch or by setIsCurrentPage(false).
     */
    private boolean dispatchEnabled = true;

    protected IPageInfoExProvider pageInfoExProvider;

    protected PageUnderLineRenderView underLineRenderView;

    protected IPageCallback pageCallback;

    protected EngineContext engineContext;

    protected PageUnderLineController underLineController;

    protected IParaEndSignature.Operator paraEndOperator;

    protected ISelectionController selectionController;

    protected int viewType;

    protected SelectionMaskView selectionMaskView;

    /**
     * Still unset when the constructor builds both layers, so they get their real value only
     * through setSelectionContext.
     */
    private ISelectionContext selectionContext;

    protected final IPageBuilder pageBuilder;
    /**
     * Stays null until resetLayerContainer first runs, and addLayer depends on it.
     */
    protected FrameLayout layerContainer;

    protected IPageHeaderFooterFactory headerFooterFactory;

    protected String bookName;

    protected String bookId;

    protected boolean isCurrentPage;

    protected boolean isScrollFlip;
    protected boolean scrollMode = false;

    public BaseFlipContainerView(Context context,
                                    IPageBuilder pageBuilder,
                                    @NonNull DrawStateManager drawStateManager) {
        super(context);
        this.drawStateManager = drawStateManager;
        this.pageBuilder = pageBuilder;
        // The selection mask is added before the underline view, so the FrameLayout draws the
        // underline layer above it.
        initSelectionMask();
        initUnderLineView();
        // Turning clipping off lets children draw beyond this container's bounds.
        setClipChildren(false);
    }

    /**
     * 初始化SelectionMask层
     */
    private void initSelectionMask() {
        if (selectionMaskView == null) {
            selectionMaskView = new SelectionMaskView(getContext());
            selectionMaskView.setSelectionViewDrawer(selectionContext);
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(selectionMaskView, lp);
        }
    }

    private void initUnderLineView() {
        if (underLineRenderView == null) {
            underLineRenderView = new PageUnderLineRenderView(getContext());
            underLineRenderView.setSelectionContext(selectionContext);
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(underLineRenderView, lp);
        }
    }

    public void refreshHeaderFooter() {
        if (pageView != null) {
            pageView.refreshHeaderFooter();
        }
    }

    /**
     * 向上层视图添加控件
     */
    public void addLayer(View shadow, int height, int topMargin) {
        // A view can have only one parent, so it is detached from any previous parent before it is
        // added here.
        ViewParent parent = shadow.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(shadow);
        }
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        lp.topMargin = topMargin;
        // resetLayerContainer must have run before the first addLayer, because that is what
        // creates layerContainer.
        layerContainer.addView(shadow, lp);
        layerContainer.setClipChildren(false);

        // The layer is kept even when this check fails; the check only logs. It fails on a zero or
        // negative height, on a view that is not VISIBLE, or when the bottom edge is not above
        // this container's height. For example, topMargin 100 plus height 50 against a 140-pixel
        // container gives 150, which is not below 140.
        if (!(height > 0 && shadow.getVisibility() == View.VISIBLE && (topMargin + height) < getHeight())) {
            Logger.error("BaseFlipContainerView", " add layer exception height=" + height + " view=" + shadow
                    + " topMargin=" + topMargin + " height=" + getHeight());
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        Logger.info("BaseFlipContainerView","dispatchTouchEvent(),isDispatchEnable:"+dispatchEnabled);
        // Returning false before super means neither this container nor any of its layers sees the
        // event.
        if (!dispatchEnabled) return false;
        return super.dispatchTouchEvent(event);
    }

    public void disableDispatch(){
        dispatchEnabled = false;
    }

    public IPageHeaderFooterFactory getPageHeaderFooterFactory() {
        return headerFooterFactory;
    }

    public ReadPageInfo getPageInfo() {
        return pageInfo;
    }

    public BasePageView getPageView() {
        return pageView;
    }

    public void enableDispatch(){
        dispatchEnabled = true;
    }

    public abstract void layoutPage(Rect rect);

    /**
     * 子类可覆写的初始化回调,默认为空
     */
    public void onPageInitialized() {
    }

    public void setPageCurrent(boolean isCurrentPage) {
        // Forwards to setScrollingState, which does nothing in BasePageView unless a subclass
        // overrides it.
        if (pageView != null) {
            pageView.setScrollingState(isCurrentPage);
        }
    }

    /**
     * 偷懒的事件先丢进pagerView里面去
     */
    public void applyTheme(YWReaderTheme theme) {
        if (pageView != null) {
            pageView.applyTheme(theme);
        }
    }

    public void resetLayerContainer(){
        // The old container and every view added through addLayer are dropped. A new empty
        // container is added last, with -1 meaning MATCH_PARENT in both directions, so it lies
        // above the earlier layers.
        removeView(layerContainer);
        layerContainer = new FrameLayout(getContext());
        addView(layerContainer , -1,-1);
    }

    public abstract void setPageInfo(ReadPageInfo pageInfo);


    public void setBookId(String bookId){
        this.bookId = bookId;
    }

    public void setBookName(String bookName){
        this.bookName = bookName;
    }

    @Override
    public void setEngineContext(EngineContext engineContext) {
        this.engineContext = engineContext;
        // If pageView is still null, only the field is updated.
        if (pageView != null){
            pageView.setEngineContext(engineContext);
        }
    }

    public void setIsCurrentPage(boolean isCurrentPage) {
        this.isCurrentPage = isCurrentPage;
        // The other page lies under this one at the same bounds: only the current page's views
        // take touches, and the rest go on to the flip view.
        dispatchEnabled = isCurrentPage;
    }

    public void setIsScrollFlip(boolean isScrollFlip) {
        this.isScrollFlip = isScrollFlip;
    }
    public void setPageHeaderFooterFactory(IPageHeaderFooterFactory factory) {
        headerFooterFactory = factory;
    }
    public void setPageInfoExProvider(IPageInfoExProvider pageInfoExProvider) {
        this.pageInfoExProvider = pageInfoExProvider;
    }

    public void setPageUnderLineController(PageUnderLineController underLineController) {
        this.underLineController = underLineController;
        // underLineRenderView is created in the constructor, so it is never null here.
        underLineRenderView.setPageUnderLineControl(underLineController);
    }

    public void setPageViewCallBack(IPageCallback pageCallback) {
        this.pageCallback = pageCallback;
    }

    public void setParaEndController(IParaEndSignature.Operator paraEndOperator) {
        this.paraEndOperator = paraEndOperator;
    }

    public void setScrollMode(boolean scrollMode) {
        this.scrollMode = scrollMode;
    }

    public void setSelectionContext(ISelectionContext context) {
        this.selectionContext = context;
        // Passing the context on at once replaces the unset value both layers received when the
        // constructor built them.
        if (selectionMaskView != null) {
            selectionMaskView.setSelectionViewDrawer(context);
        }
        if(underLineRenderView != null){
            underLineRenderView.setSelectionContext(selectionContext);
        }
    }

    public void setSelectionController(ISelectionController selectionController) {
        this.selectionController = selectionController;
        // selectionMaskView is created in the constructor, so this call never meets a null view.
        selectionMaskView.setSelectionController(selectionController);
    }

    /**
     * 按类型缓存BasePageView以便复用
     */
    static class PageViewRecycleBean{

        /**
         * Holds one list per key, created the first time a view is recycled under that key.
         */
        private final SparseArray<List<BasePageView>> pageViews = new SparseArray<>();

        public void recycle(int key,BasePageView pageView){
            List<BasePageView> list = pageViews.get(key);
            if (list == null){
                list = new ArrayList<>();
                pageViews.put(key , list);
            }
            // There is no duplicate check, so recycling the same view twice puts it in the list
            // twice.
            list.add(pageView);
        }

        public BasePageView obtain(int key){
            List<BasePageView> list = pageViews.get(key);
            if (list != null && list.size() > 0){
                // Views come back oldest first. An empty or unknown key yields null, and the
                // caller must then create a view itself.
                return list.remove(0);
            }
            return null;
        }
    }

    /**
     * Each container creates its own cache, so cached views are not shared between containers.
     */
    protected PageViewRecycleBean recycleBean = new PageViewRecycleBean();
}

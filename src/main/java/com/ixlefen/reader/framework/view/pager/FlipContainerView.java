/*
 * Hosts one reader page. It picks a recycled or new BasePageView for the page kind, feeds it the
 * page content, and stacks extra views over it in layerContainer. In setPageInfo it drops the old
 * line-layer views, rebuilds or refills the page view and removes the old float views. It then
 * asks prepareListener for views before the line layers, one view per layer line, and views after
 * them. Each group is stored as a List tag on layerContainer, and later removal and theme changes
 * read those tags back.
 */
package com.ixlefen.reader.framework.view.pager;

import android.content.Context;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.ixlefen.reader.engine.QTextLine;
import com.ixlefen.reader.engine.QTextLineInfo;
import com.ixlefen.reader.engine.QTextPosition;
import com.ixlefen.reader.engine.repage.insert.SpecialLineInfoWrapper;
import com.ixlefen.reader.framework.R;
import com.ixlefen.reader.framework.callback.IOnContentPagePrepareListener;
import com.ixlefen.reader.framework.entity.reader.line.AbsLayerLineInfo;
import com.ixlefen.reader.framework.manager.DrawStateManager;
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo;
import com.ixlefen.reader.framework.setting.IBitmapLoader;
import com.ixlefen.reader.framework.setting.ILineLayerFactory;
import com.ixlefen.reader.framework.setting.IPageBuilder;
import com.ixlefen.reader.framework.theme.YWReaderTheme;
import com.ixlefen.reader.framework.utils.log.Logger;
import com.ixlefen.reader.framework.view.pageflip.scrollpage.CommonPageFactory;
import com.ixlefen.reader.framework.view.pageflip.scrollpage.ContentConfig;
import com.ixlefen.reader.framework.view.pageflip.scrollpage.CreatorConfig;

import java.util.ArrayList;
import java.util.List;

public class FlipContainerView extends BaseFlipContainerView {


    /**
     * Passed into every CreatorConfig, so page views built by the factory can load bitmaps.
     */
    protected final IBitmapLoader bitmapLoader;

    // 内容段落准备监听器
    protected IOnContentPagePrepareListener prepareListener;

    public FlipContainerView(Context context, IPageBuilder pageBuilder, DrawStateManager drawStateManager,
                             IBitmapLoader bitmapLoader, IOnContentPagePrepareListener prepareListener) {
        super(context, pageBuilder, drawStateManager);
        this.bitmapLoader = bitmapLoader;
        this.prepareListener = prepareListener;
    }

    @Override
    public void clearUnderlines() {
        // Clears both the render view and the controller's stored underlines, so neither keeps
        // drawing old marks.
        this.underLineRenderView.scheduleClear();
        this.underLineController.getPageUnderlines().clear();
    }

    @Override
    public void addUnderline(@NonNull String underline, @NonNull QTextPosition anchorTextPosition, @NonNull QTextPosition focusTextPosition) {
        this.underLineRenderView.invalidate();
    }

    @Override
    public void onPageInitialized() {
        super.onPageInitialized();
        // resetPage does nothing while viewType is 0; otherwise the page view is swapped for a
        // recycled or newly built one.
        resetPage();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Logger.debug("BaseFlipContainerView", "left="+left+",top="+top+",right="+right+",bottom="+bottom+" height="+getHeight()+" width="+getWidth());
    }

    @Override
    public void applyTheme(YWReaderTheme theme) {
        super.applyTheme(theme);
        // The theme reaches three tag lists: before and after float views that implement the theme
        // listener, and the views held in LayerLineViewTag entries.
        if (layerContainer != null) {

            Object preLayerFrgContainerJpb = layerContainer.getTag(R.string.top_float_view_added_before);
            notifyLineLayerThemeChanged(theme, preLayerFrgContainerJpb);

            Object nextLayerFrgContainerJpb = layerContainer.getTag(R.string.top_float_view_added_after);
            notifyLineLayerThemeChanged(theme, nextLayerFrgContainerJpb);
            Object layerLineView = layerContainer.getTag(R.string.tag_layer_line_view_bundle);
            notifyLayerLineViewThemeChanged(theme, layerLineView);
        }
    }

    @Override
    public void layoutPage(Rect viewRect) {
        if (pageView != null) {
            // Layout is left entirely to the current page view; before one exists this does
            // nothing.
            pageView.refreshContent(viewRect);
        }
    }

    @Override
    public void setPageInfo(ReadPageInfo pageInfo) {
        // A null page is ignored and the current page stays shown.
        if (pageInfo == null) {
            return;
        }
        // Must run before viewType is overwritten, because it compares the old kind with the new
        // one. A true result means the page view has to be rebuilt.
        boolean samePage = isSamePage(pageInfo);
        this.viewType = pageInfo.getPageInfoExKind();
        this.pageInfo = pageInfo;
        // 移除段落装配视图
        removeLayerLineViews();
        // 装配内容
        if (samePage) {
            // resetPage already calls resetContent. The other branch only refills the existing
            // page view.
            resetPage();
            resetLayerContainer();
        } else {
            resetContent();
        }

        // Old float views are taken off before the tags below are replaced with new lists. Without
        // a listener, the old lists stay in the tags.
        removeFloatViews();
        if (prepareListener != null) {
            List<View> preTopLayerViews = prepareListener.preparePreLayers(layerContainer, pageInfo);
            layerContainer.setTag(R.string.top_float_view_added_before, preTopLayerViews);
        }
        // 将段落装配视图加入到Layer中
        addLineInfoLayers(pageInfo);
        // Post layers are requested after the line layers, so they are added above them.
        if (prepareListener != null) {
            List<View> nextTopLayerViews = prepareListener.preparePostLayers(layerContainer, pageInfo);
            layerContainer.setTag(R.string.top_float_view_added_after, nextTopLayerViews);
        }

        // The selection mask and underline view switch to the new page last, after all layers are
        // in place.
        selectionMaskView.setCurPageInfo(pageInfo);
        underLineRenderView.setCurPageInfo(pageInfo);
    }

    /**
     * 移除段落逻辑视图
     */
    private void removeLayerLineViews() {
        // Before layerContainer exists there is nothing to remove.
        if (layerContainer == null) {
            return;
        }
        Object bundleJpb = layerContainer.getTag(R.string.tag_layer_line_view_bundle);
        // The list tag is emptied in place rather than replaced, so addLineInfoLayers keeps
        // appending to the same list.
        if (!(bundleJpb instanceof List)) {
            return;
        }
        List<LayerLineViewTag> viewTags = (List<LayerLineViewTag>) bundleJpb;
        for (LayerLineViewTag lineViewTag : viewTags) {
            // Views that already have another parent are neither removed nor reported as recycled,
            // but every entry is still dropped by clear.
            if (lineViewTag.view.getParent() == layerContainer) {
                layerContainer.removeView(lineViewTag.view);
                if (prepareListener != null) {
                    prepareListener.onLayerRecycled(lineViewTag.lineInfo, lineViewTag.view);
                }
            }
        }
        viewTags.clear();
    }

    /**
     * 移除悬浮view
     */
    private void removeFloatViews() {
        // layerContainer is used without a null check, so callers need it to exist. The tag lists
        // are left as they are; setPageInfo overwrites them when a listener is set.
        Object beforeFloatViews = layerContainer.getTag(R.string.top_float_view_added_before);
        if (beforeFloatViews instanceof List) {
            List beforeFloatViewList = (List) beforeFloatViews;
            for (Object beforeFloatViewObj : beforeFloatViewList) {
                if (beforeFloatViewObj instanceof View) {
                    layerContainer.removeView((View) beforeFloatViewObj);
                }
            }
        }

        Object afterFloatViews = layerContainer.getTag(R.string.top_float_view_added_after);
        if (afterFloatViews instanceof List) {
            List afterFloatViewList = (List) afterFloatViews;
            for (Object afterFloatViewObj : afterFloatViewList) {
                if (afterFloatViewObj instanceof View) {
                    layerContainer.removeView((View) afterFloatViewObj);
                }
            }
        }
    }

    private void resetPage() {
        // Without a page kind there is nothing to build, and any existing page view is kept.
        if (viewType == 0) {
            return;
        }

        CreatorConfig config = new CreatorConfig(getContext(), viewType, headerFooterFactory,
                scrollMode, drawStateManager, pageInfoExProvider, bitmapLoader);

        // The old view goes back to recycleBean under its own type before obtaining, so a page of
        // the same kind may get the very same instance back.
        BasePageView oldPageView = pageView;
        if (oldPageView != null) {
            removeView(pageView);
            recycleBean.recycle(pageView.getPageViewType(), pageView);
        }

        // When nothing of this type is pooled, obtain yields null and the factory builds a new
        // view from config.
        BasePageView recyclePageView = recycleBean.obtain(viewType);
        if (recyclePageView != null) {
            Logger.debug("BaseFlipContainerView", "reset Page use recycle view");
            pageView = recyclePageView;
        } else {
            pageView = CommonPageFactory.INSTANCE.createPage(pageBuilder, config);
            Logger.debug("BaseFlipContainerView", "reset Page use new page");
        }
        // Content is set before the controllers are attached and before the view joins the
        // hierarchy.
        resetContent();

        pageView.setSelectionController(selectionController);
        pageView.setParaEndController(paraEndOperator);
        pageView.setEngineContext(engineContext);
        // 将动态容器View加入到父容器中
        addView(pageView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    private void resetContent() {
        // From setPageInfo this is reached directly only when a page view exists, since isSamePage
        // returns true whenever pageView is null.
        ContentConfig contentConfig = new ContentConfig(getContext(),
                bookId, bookName, pageInfo, pageCallback);
        pageView.setContent(contentConfig);
    }

    /**
     * 将页面的所有段落逻辑信息的Layer View加入View中
     * @param pageInfo 标准分页信息
     */
    private void addLineInfoLayers(ReadPageInfo pageInfo) {
        // One start time covers the whole loop, so every logged cost is cumulative since entry,
        // not per step; a cost is logged above 17 ms.
        long currentTime = SystemClock.uptimeMillis();
        List<? extends QTextLineInfo> lineInfos = pageInfo.getPage().getLineInfos();
        QTextLineInfo preLineInfo = null;
        for (QTextLineInfo lineInfo : lineInfos) {
            // Wrappers are unwrapped, so links and layer checks apply to the inner line info.
            if (lineInfo instanceof SpecialLineInfoWrapper) {
                lineInfo = ((SpecialLineInfoWrapper) lineInfo).getSpecialLineInfo();
            }
            // The stale next link is cleared so the last line ends the chain. For lines A, B, C: A
            // has prev null and next B, B has prev A and next C, and C has next null.
            lineInfo.setNextLine(null);
            if (preLineInfo != null) {
                preLineInfo.setNextLine(lineInfo);
            }
            lineInfo.setPrevLine(preLineInfo);
            if (lineInfo.isLayerLine()) {
                if (prepareListener != null) {
                    // The cast relies on isLayerLine lines being AbsLayerLineInfo.
                    AbsLayerLineInfo layerLineInfo = (AbsLayerLineInfo) lineInfo;
                    View logicLineView = prepareListener.getLayer(layerLineInfo, pageInfo.getPage());

                    long costTimeLayerView = SystemClock.uptimeMillis() - currentTime;
                    if (costTimeLayerView > 17) {
                        Logger.info("BaseFlipContainerView", "timeCost : getLineLayerView  " + costTimeLayerView + ", " + lineInfo);
                    }
                    if (logicLineView != null) {
                        // The bundle list is created on the first view and kept as a tag, so
                        // removeLayerLineViews can detach and recycle these views later.
                        Object layerLineViewBundleJpb = layerContainer.getTag(R.string.tag_layer_line_view_bundle);
                        if (layerLineViewBundleJpb == null) {
                            layerLineViewBundleJpb = new ArrayList<LayerLineViewTag>();
                            layerContainer.setTag(R.string.tag_layer_line_view_bundle, layerLineViewBundleJpb);
                        }
                        if (layerLineViewBundleJpb instanceof List) {
                            ((List<LayerLineViewTag>) layerLineViewBundleJpb).add(new LayerLineViewTag(layerLineInfo, logicLineView));
                        }
                        // onLayerShown is called before the view is added and onLayerHidden right
                        // after, although the view stays in place. addLayer gets line height and Y
                        // truncated to int, for example 120.7 becomes 120.
                        prepareListener.onLayerShown(layerLineInfo, logicLineView, pageInfo.getPage());
                        long costTimeLayerBind = SystemClock.uptimeMillis() - currentTime;
                        if (costTimeLayerBind > 17) {
                            Logger.info("BaseFlipContainerView", "timeCost : onLineLayerBeforeAdded  " + costTimeLayerBind + ", " +lineInfo);
                        }
                        // 将段落Layer装配View加入到容器中
                        addLayer(logicLineView, (int) lineInfo.getTextLine().getLineHeight(), (int) lineInfo.getTextLine().getLineY());

                        prepareListener.onLayerHidden(layerLineInfo, logicLineView, pageInfo.getPage());
                        long costUnbind = SystemClock.uptimeMillis() - currentTime;
                        if (costUnbind > 17) {
                            Logger.info("BaseFlipContainerView", "timeCost : onLineLayerAfterAdded  " + costUnbind + ", " +lineInfo);
                        }
                    }
                }
                // 检查layer行是否覆盖上一行
                QTextLineInfo preLine = lineInfo.getPrevLine();
                // The overlap check only logs. A previous line at y 100 with height 40 ends at
                // 140, so a layer starting at 130 logs offset 10.
                if (preLine != null) {
                    float top = lineInfo.getTextLine().getLineY();
                    QTextLine preTextLine = preLine.getTextLine();
                    float preLineBottom = preTextLine.getLineY() + preTextLine.getLineHeight();
                    if (top < preLineBottom) {
                        Logger.error("BaseFlipContainerView", "layer line cover pre line :"+lineInfo.getLineType()+" offset="+(preLineBottom-top));
                    }
                }
                Logger.debug("BaseFlipContainerView", "add new layer line type="+lineInfo.getLineType()+" height="+lineInfo.getLineHeight());
            }
            // Every line, layer or not, becomes the previous line of the next one.
            preLineInfo = lineInfo;
        }
        // An empty page is only logged; the loop simply added nothing.
        if (lineInfos.size() <= 0) {
            Logger.error("BaseFlipContainerView", "page line list size is 0 ");
        }

        long costTime = SystemClock.uptimeMillis() - currentTime;
        if (costTime > 17) {
            Logger.info("BaseFlipContainerView", "timeCost : addLineInfoLayers total " + costTime + ", " + pageInfo);
        }
    }

    private void notifyLineLayerThemeChanged(YWReaderTheme theme, Object tagObj) {
        // Tags that are not lists and items that do not implement the listener are skipped; here
        // the float views themselves must implement it.
        if (tagObj instanceof List) {
            List floatViewJpb = (List) tagObj;
            for (Object jpbItem : floatViewJpb) {
                if (jpbItem instanceof ILineLayerFactory.IOnThemeChangeListener) {
                    ((ILineLayerFactory.IOnThemeChangeListener) jpbItem).onThemeChanged(theme);
                }
            }
        }
    }

    private void notifyLayerLineViewThemeChanged(YWReaderTheme theme, Object tagObj) {
        if (tagObj instanceof List) {
            List floatViewJpb = (List) tagObj;
            for (Object jpbItem : floatViewJpb) {
                // For line layers the listener is the view inside each tag, not the tag.
                if (jpbItem instanceof LayerLineViewTag) {
                    View layerLineView = ((LayerLineViewTag) jpbItem).view;
                    if (layerLineView instanceof ILineLayerFactory.IOnThemeChangeListener) {
                        ((ILineLayerFactory.IOnThemeChangeListener) layerLineView).onThemeChanged(theme);
                    }
                }
            }
        }
    }

    // 返回true时需要重新创建页面视图
    private boolean isSamePage(@NonNull ReadPageInfo pageInfo) {
        // Returns false only when the kind is unchanged, a page view exists and isInterceptEnabled
        // is false; setPageInfo then only refreshes content.
        if (this.viewType == pageInfo.getPageInfoExKind()) {
            if (this.pageView != null) {
                return this.pageView.isInterceptEnabled();
            }
        }
        return true;
    }

    /**
     * Pairs a layer line with its view, so removal can pass both to onLayerRecycled.
     */
    private static class LayerLineViewTag {
        private final AbsLayerLineInfo lineInfo;
        private final View view;

        public LayerLineViewTag(AbsLayerLineInfo lineInfo, View view) {
            this.lineInfo = lineInfo;
            this.view = view;
        }
    }
}

/*
 * Base for one page's views: a RelativeLayout holding a content view from the subclass plus an
 * optional header and footer. setup() builds content, then header, then footer. The header and
 * footer are made only when a factory is set and the page is not in scroll-flip mode, so
 * setHeaderFooterFactory and setIsScrollFlip must come before setup. Page info is pushed into the
 * header and footer, and theme or content refreshes invalidate all children.
 */
package com.ixlefen.reader.framework.view.pager;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixlefen.reader.framework.R;
import com.ixlefen.reader.framework.config.ReaderSetting;
import com.ixlefen.reader.framework.contract.IPageCallback;
import com.ixlefen.reader.framework.controller.EngineContext;
import com.ixlefen.reader.framework.controller.para.IParaEndSignature;
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo;
import com.ixlefen.reader.framework.selection.ISelectionController;
import com.ixlefen.reader.framework.theme.YWReaderTheme;
import com.ixlefen.reader.framework.utils.log.Logger;
import com.ixlefen.reader.framework.view.IPageInfoExProvider;
import com.ixlefen.reader.framework.view.content.BaseContentView;
import com.ixlefen.reader.framework.view.headerfooter.IHeaderFooter;
import com.ixlefen.reader.framework.view.headerfooter.IPageHeaderFooterFactory;
import com.ixlefen.reader.framework.view.pageflip.scrollpage.ContentConfig;

/**
 * 一个PageView等于pager,是一页文章页面的组成元素
 */
public abstract class BasePageView extends RelativeLayout implements EngineContext.Setter {

    protected String bookName;

    protected String bookId;

    protected IPageCallback pageCallback;

    @NonNull
    protected ReaderSetting readerSetting;

    /**
     * Read only when the header and footer are built, so changing it after setup neither adds nor
     * removes them.
     */
    protected boolean scrollFlip;

    @Nullable
    protected IHeaderFooter footer;

    protected EngineContext engineContext;

    @Nullable
    protected IHeaderFooter header;

    protected IPageInfoExProvider pageInfoExProvider;

    @Nullable
    protected IPageHeaderFooterFactory headerFooterFactory;

    /**
     * Fixed at construction and passed to the header/footer factory to choose what it builds.
     */
    protected int pageViewType;

    protected ISelectionController selectionController;

    protected ReadPageInfo pageInfo;

    public BasePageView(Context context,
                        int pageViewType,
                        @NonNull ReaderSetting readerSetting) {
        super(context);
        this.pageViewType = pageViewType;
        this.readerSetting = readerSetting;
    }

    public void refreshHeaderFooter() {
        if (footer != null) {
            footer.setPageInfo(pageInfo);
        }
        if (header != null) {
            header.setPageInfo(pageInfo);
        }
    }

    /**
     * This method is final, so every subclass builds in the same order, with the header and footer
     * after the content in the child list.
     */
    public final void setup(){
        createContentView();
        addHeader();
        addFooter();
    }


    /**
     * 创建PagerView的内容
     */
    protected abstract void createContentView();

    protected void addFooter() {
        if (headerFooterFactory != null && !scrollFlip) {
            // The footer comes from createHeaderFooterByType, while addHeader uses
            // createHeaderFooter with the same arguments. A null result leaves the footer field
            // unset.
            IHeaderFooter footer = headerFooterFactory.createHeaderFooterByType(getContext(), pageViewType);
            if (footer != null) {
                this.footer = footer;
                addView(this.footer.getView());
            }
        }
    }

    protected void addHeader() {
        if (headerFooterFactory != null && !scrollFlip) {
            IHeaderFooter header = headerFooterFactory.createHeaderFooter(getContext(), pageViewType);
            if (header != null) {
                this.header = header;
                addView(this.header.getView());
            }
        }
    }

    public ReadPageInfo getPageInfo() {
        return this.pageInfo;
    }

    public int getPageViewType() {
        return pageViewType;
    }

    /**
     * 设置主题
     */
    public void applyTheme(YWReaderTheme readerTheme) {
        if (header != null) {
            header.setTheme(readerTheme);
        }
        if (footer != null) {
            footer.setTheme(readerTheme);
        }
        // Passing null only invalidates the children and leaves every content rect as it was.
        refreshContent(null);
    }

    public void refreshContent(Rect rect) {
        // While the view is detached, nothing is invalidated and a given rect is dropped rather
        // than kept for later.
        if (!isAttachedToWindow()) {
            return;
        }
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            // Only BaseContentView children take the new rect, but every child, header and footer
            // included, is invalidated.
            if(rect!=null){
                if (view instanceof BaseContentView) {
                    ((BaseContentView) view).setContentRect(rect);
                }
            }
            if (view != null) {
                view.invalidate();
            }

        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Only logs; the layout itself is done by RelativeLayout.
        super.onLayout(changed, l, t, r, b);
        if (header != null) {
            Logger.info("BasePageView", String.format("header : width = %s, height = %s; location : l = %s, t = %s, r = %s, b = %s",
                    header.getView().getWidth(), header.getView().getHeight(), l, t, r, b));
        }

        if (footer != null) {
            Logger.info("BasePageView",
                    String.format("footer : width = %s, height = %s; location : l = %s, t = %s, r = %s, b = %s"
                            , footer.getView().getWidth(), footer.getView().getHeight(), l, t, r, b));
        }
        Logger.debug("BasePageView", "left=" + l + ",top=" + t + ",right=" + r + ",bottom=" + b
                +" height="+getHeight()+ " width="+ getWidth());
    }

    public void setEngineContext(EngineContext engineContext) {
        this.engineContext = engineContext;
    }

    public void setPageInfo(ReadPageInfo pageInfo) {
        // The field is always overwritten, even with null. When null is passed, the header and
        // footer keep their last page info.
        this.pageInfo = pageInfo;
        if (header != null && pageInfo != null) {
            header.setPageInfo(pageInfo);
        }

        if (footer != null && this.pageInfo != null) {
            footer.setPageInfo(this.pageInfo);
        }
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    /**
     * A null config is ignored and leaves every field as it was.
     */
    public void setContent(ContentConfig content) {
        if (content == null) {
            return;
        }
        setBookName(content.getBookName());
        setBookId(content.getBookId());
        setPageInfo(content.getCurPageInfo());
        // The whole config is stored on the view as a tag under that resource key.
        setTag(R.string.read_page_config_content_tag , content);
        setPageViewCallBack(content.getCallBack());
        // Called last, after the name, id, page info, tag and callback are set, so an override
        // sees the new values.
        onContentReady();
    }

    public boolean isInterceptEnabled(){
        // Returns false by default; subclasses may override it.
        return false;
    }

    public void onContentReady() {

    }

    public void setHeaderFooterFactory(IPageHeaderFooterFactory factory) {
        headerFooterFactory = factory;
    }

    public void setIsScrollFlip(boolean scrollFlip) {
        this.scrollFlip = scrollFlip;
    }

    public void setPageInfoExProvider(IPageInfoExProvider pageInfoExProvider) {
        this.pageInfoExProvider = pageInfoExProvider;
    }

    public void setPageViewCallBack(IPageCallback pageCallBack) {
        this.pageCallback = pageCallBack;
    }

    /**
     * Empty hook. BaseFlipContainerView.setPageCurrent calls it with whether this page is current.
     */
    public void setScrollingState(boolean enable){

    }

    public void setSelectionController(ISelectionController controller) {
        this.selectionController = controller;
    }

    /**
     * Empty here, so the operator is dropped unless a subclass overrides this method.
     */
    public void setParaEndController(IParaEndSignature.Operator paraEndOperator){

    }
}

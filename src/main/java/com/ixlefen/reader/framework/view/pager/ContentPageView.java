/*
 * Page view whose content is a single TextContentView filling the page. The content view is
 * created when setup() calls createContentView. After that, page info, the engine context, the
 * selection controller and the paragraph-end operator are passed to it as they are set.
 */
package com.ixlefen.reader.framework.view.pager;

import android.content.Context;

import androidx.annotation.NonNull;

import com.ixlefen.reader.framework.config.ReaderSetting;
import com.ixlefen.reader.framework.controller.EngineContext;
import com.ixlefen.reader.framework.controller.para.IParaEndSignature;
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo;
import com.ixlefen.reader.framework.selection.ISelectionController;
import com.ixlefen.reader.framework.view.content.TextContentView;

/**
 * 装载TextContentView
 */

public class ContentPageView extends BasePageView {

    private TextContentView contentView;

    public ContentPageView(Context context, int pageViewType, @NonNull ReaderSetting readerSetting
    ) {
        super(context, pageViewType, readerSetting);
    }

    private void addContentView() {
        // Uses the engine context and tag held at this moment. setEngineContext forwards later
        // engine contexts, but later tag changes are not forwarded.
        contentView = new TextContentView(getContext(), readerSetting);
        contentView.setEngineContext(engineContext);
        contentView.setTag(getTag());
        addView(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void createContentView() {
        addContentView();
    }

    @Override
    public void setPageInfo(ReadPageInfo pageInfo) {
        // super runs first so this.pageInfo holds the new value. A null page info is not passed to
        // the content view.
        super.setPageInfo(pageInfo);
        if (contentView != null && this.pageInfo != null) {
            contentView.setPageInfo(this.pageInfo);
        }
    }

    @Override
    public void setEngineContext(EngineContext engineContext) {
        super.setEngineContext(engineContext);
        if (contentView != null){
            contentView.setEngineContext(engineContext);
        }
    }

    @Override
    public void setParaEndController(IParaEndSignature.Operator paraEndOperator) {
        // contentView exists only after setup(), so this method and setSelectionController must be
        // called after it.
        contentView.setParaEndController(paraEndOperator);
    }

    @Override
    public void setSelectionController(ISelectionController controller) {
        super.setSelectionController(controller);
        contentView.setSelectionController(controller);
    }
}

/*
 * Base for page content layers: a FrameLayout that draws itself and exposes hooks around drawing,
 * content rect changes and initialization, while holding the settings, chapter manager, current
 * page info and scroll mode that subclasses render from.
 */
package com.ixlefen.reader.framework.view.content;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.widget.FrameLayout;

import com.ixlefen.reader.framework.config.ReaderSetting;
import com.ixlefen.reader.framework.manager.IChapterManager;
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo;

public abstract class BaseContentView extends FrameLayout {

    protected ReaderSetting readerSetting;

    protected  Rect contentRect;

    protected IChapterManager chapterManager;

    protected ReadPageInfo pageInfo;

    private boolean scrollMode;

    public BaseContentView(Context context, ReaderSetting readerSetting) {
        super(context);
        this.readerSetting = readerSetting;
        // ViewGroups skip onDraw by default; without this the draw hooks would never run.
        setWillNotDraw(false);
        // Runs inside the base constructor, so overrides already see readerSetting, but subclass
        // fields with initializers are not yet assigned.
        onInit();
    }

    protected void onInit(){

    }

    public boolean isScrollView() {
        return scrollMode;
    }

    public void setContentRect(Rect rect){
        contentRect = rect;
        // The rect is stored before subclasses are notified, so overrides can also read
        // contentRect.
        onContentRectChanged(rect);

    }

    protected void onContentRectChanged(Rect rect){

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Both hooks run within onDraw, so everything they paint lies under any child views, which
        // are drawn afterwards.
        onDrawBefore(canvas);
        super.onDraw(canvas);

        onDrawAfter(canvas);

    }

    public void setChapterManager(IChapterManager chapterManager){
        this.chapterManager = chapterManager;
    }

    public void setPageInfo(ReadPageInfo pageInfo) {
        this.pageInfo = pageInfo;
    }

    public void setScrollView(boolean scrollView) {
        this.scrollMode = scrollView;
    }

    protected void onDrawAfter(Canvas canvas) {

    }

    protected void onDrawBefore(Canvas canvas) {

    }

}

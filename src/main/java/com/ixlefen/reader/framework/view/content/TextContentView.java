/*
 * Renders one page of book text. A render helper, given the engine context and the content rect,
 * draws the page body. A selection controller and a paragraph-end operator, when set, paint
 * selection and paragraph-end marks over that body, and debug builds shade the top and bottom
 * margin bands. Setting new page info triggers a redraw.
 */
package com.ixlefen.reader.framework.view.content;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextPaint;

import com.ixlefen.reader.engine.common.ILayoutParamsProvider;
import com.ixlefen.reader.framework.YWReaderDebug;
import com.ixlefen.reader.framework.config.ReaderSetting;
import com.ixlefen.reader.framework.controller.EngineContext;
import com.ixlefen.reader.framework.controller.para.IParaEndSignature;
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo;
import com.ixlefen.reader.framework.selection.ISelectionController;
import com.ixlefen.reader.framework.utils.TxtRenderHelper;
import com.ixlefen.reader.framework.utils.epub.UniversalRenderHelper;
import com.ixlefen.reader.framework.utils.log.Logger;

public class TextContentView extends BaseContentView  implements EngineContext.Setter {

    private TextPaint debugPaint = null;

    private IParaEndSignature.Operator paraEndOperator;

    private ISelectionController selectionController;

    /**
     * Created by a field initializer, which runs after the base constructor, so it is not yet
     * available inside onInit.
     */
    private final TxtRenderHelper renderHelper = new UniversalRenderHelper();

    private EngineContext engineContext;


    public TextContentView(Context context, ReaderSetting settings) {
        super(context, settings);

        renderHelper.setEngineContext(engineContext);
    }
    private void drawSelection(Canvas canvas) {
        Logger.info("SelectionController", "contentview " + pageInfo+" selectionController="+selectionController);
        if (selectionController != null) {
            selectionController.drawSelection(canvas, pageInfo);
        }
    }


    private void drawParaEnd(Canvas canvas){
        // Only reached when readerSetting shows paragraph tips; a missing operator draws nothing.
        if(this.paraEndOperator != null){
            paraEndOperator.drawSignatures(canvas,pageInfo);
        }
    }

    /**
     * Layers are painted in this order: debug margin bands, page text, selection, then
     * paragraph-end marks when the setting enables them, so each later layer sits on top of the
     * earlier ones.
     */
    @Override
    protected void onDrawAfter(Canvas canvas) {

        //debug 模式下,可设置该值为 true，以查看布局区域
        //调试，绘制布局区域
        if(YWReaderDebug.isDebug){
            // This branch dereferences engineContext, so setEngineContext must have been called
            // first.
            ILayoutParamsProvider layoutParams = engineContext.renderConfig.getLayoutParamsProvider();
            int marginTop = layoutParams.getMarginTop();
            int marginBottom = layoutParams.getMarginBottom();
            if(debugPaint == null){
                debugPaint = new TextPaint();
                // Alpha 33 out of 255 keeps the debug bands faint.
                debugPaint.setAlpha(33);
            }
            canvas.drawRect(0,0,getWidth(),marginTop,debugPaint);
            // The bottom band spans from page height minus bottom margin to page height; for
            // example, height 1920 and margin 60 give 1860 to 1920.
            canvas.drawRect(0,layoutParams.getPageHeight() - marginBottom,getWidth(),layoutParams.getPageHeight(),debugPaint);

        }


        // 绘制正文
        renderHelper.draw(canvas, getWidth(), pageInfo, isScrollView());

        //绘制选区
        drawSelection(canvas);



            //显示段尾tip.
        if(readerSetting != null && readerSetting.isShowParaTip()) {
            //绘制段尾标识
            drawParaEnd(canvas);
        }

    }

    /**
     * 刷新当前页内容
     *
     * @param pageInfo 当前页数据信息
     */
    @Override
    public void setPageInfo(ReadPageInfo pageInfo) {
        super.setPageInfo(pageInfo);
        // Requests a redraw so the new page is painted on the next frame.
        invalidate();
    }


    public void setParaEndController(IParaEndSignature.Operator paraHeaderAndEndOperator) {
        this.paraEndOperator = paraHeaderAndEndOperator;
    }

    public void setSelectionController(ISelectionController selectionController) {
        this.selectionController = selectionController;
    }


    @Override
    protected void onContentRectChanged(Rect rect) {
        super.onContentRectChanged(rect);
        // Forwards the new content rect to the render helper.
        renderHelper.setPageRect(rect);
    }

    @Override
    public void setEngineContext(EngineContext engineContext) {
        this.engineContext = engineContext;
        // Keeps the field, which the debug branch uses, and the render helper on the same context.
        renderHelper.setEngineContext(engineContext);
    }
}

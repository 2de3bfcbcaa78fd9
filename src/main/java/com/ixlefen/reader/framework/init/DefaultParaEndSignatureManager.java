/*
 * Draws paragraph-end signatures: each is a gray stroked box with its tag text in the top-left
 * corner, drawn with two paints built once in the constructor. The default request path always
 * reports failure, so no signatures arrive through it.
 */
package com.ixlefen.reader.framework.init;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;

import com.ixlefen.reader.framework.controller.para.IParaEndSignatureManager;
import com.ixlefen.reader.framework.entity.ParaEndSignature;
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo;
import com.ixlefen.reader.framework.utils.DPUtil;

import java.util.List;

/**
 * 段尾 签名管理者
 */
public class DefaultParaEndSignatureManager implements IParaEndSignatureManager {


    protected TextPaint mSignatureTextPaint;

    protected Paint mSignatureStrokePaint;

    /**
     * 签名文字画笔的 ascent
     **/
    protected float textAscent;

    public DefaultParaEndSignatureManager(Context context) {
        mSignatureTextPaint = new TextPaint();
        mSignatureTextPaint.setColor(Color.GRAY);
        float dpToPx = DPUtil.dpToPx(context, 6.0F);
        mSignatureTextPaint.setTextSize(dpToPx);
        mSignatureTextPaint.setStyle(Paint.Style.FILL);
        mSignatureTextPaint.setFakeBoldText(true);
        mSignatureTextPaint.setAntiAlias(true);
        mSignatureStrokePaint = new Paint();
        mSignatureStrokePaint.setStyle(Paint.Style.STROKE);
        mSignatureStrokePaint.setColor(Color.GRAY);
        mSignatureStrokePaint.setStrokeWidth(DPUtil.dpToPx(context, 1.5f));

        // Ascent is negative, so subtracting it in drawSignatures moves the baseline down by the
        // text's height above it, which puts the top of the tag at the box's top edge. It is read
        // once, after the 6dp size is set.
        textAscent = mSignatureTextPaint.getFontMetrics().ascent;

    }

    /**
     * @param bookId     书籍id
     * @param chapterId  章节id
     * @param callback   回调
     */
    @Override
    public void requestSignatures(String bookId, long chapterId, IParaEndSignatureManager.Callback callback) {
        // Fails at once and on the caller's thread, with code -1 and a message asking to check the
        // configuration; no lookup is made.
        callback.onRequestFailed(bookId, chapterId, "请检查配置信息", -1);
    }

    @Override
    public void drawSignatures(Canvas canvas, List<ParaEndSignature> signatures) {

        for (int i = 0; i < signatures.size(); i++) {
            ParaEndSignature item = signatures.get(i);
            // The box starts at (startPadding, endPadding) and is lineSpacing wide and paraSpacing
            // tall. For example, start 10, end 40, line spacing 20 and para spacing 8 give a box
            // from (10, 40) to (30, 48).
            canvas.drawRect(item.getStartPadding(), item.getEndPadding(),
                    item.getStartPadding() + item.getLineSpacing(),
                    item.getEndPadding() + item.getParaSpacing(), mSignatureStrokePaint);
            // getTag() must not be null, because toString() is called on it directly.
            canvas.drawText(item.getTag().toString(), item.getStartPadding(), item.getEndPadding() - textAscent, mSignatureTextPaint);

        }
    }

    @Override
    public void attachSignatures(List<ReadPageInfo<?>> readPageInfos, ReadPageInfo currentPage, List<ParaEndSignature> newParaEndSignatures) {

    }

}

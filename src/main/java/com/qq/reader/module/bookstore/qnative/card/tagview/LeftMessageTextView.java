/*
 * Draws one line of left-aligned message text for a book card, dropping entries from the model's
 * link list until the joined text fits the view's width. setTextList stores the model's entry list
 * and full text, then requests a layout. Once a width is known, onMeasure replaces the stored text
 * with what fitTextToWidth returns. onDraw paints that stored string at the left edge in the
 * current text color, so what appears depends on a measure pass having run after setTextList.
 */
package com.qq.reader.module.bookstore.qnative.card.tagview;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qq.reader.module.bookstore.qnative.card.model.SingleBookBottomWithRightTagLeftTextModel;
import com.qq.reader.statistics.hook.view.HookAppCompatTextView;
import com.ixlefen.baseutil.YWCommonUtil;

public class LeftMessageTextView extends HookAppCompatTextView {

    public LeftMessageTextView(@NonNull Context context) {
        super(context);
    }

    private SingleBookBottomWithRightTagLeftTextModel.LeftMessageLinkList linkList;

    private String text;

    /**
     * 适应屏幕宽度
     */
    private String fitTextToWidth(SingleBookBottomWithRightTagLeftTextModel.LeftMessageLinkList linkList, String text) {
        // Returns the full text if it already fits the usable width. Otherwise it removes entries
        // from linkList in TAG_ORDER sequence, re-joins the rest with toText after each removal,
        // and returns the last joined string. The list passed in is changed in place.
        if (text == null) {
            return "";
        }
        if (linkList != null && !linkList.isEmpty()) {
            int textWidth = getValidLeftArea();
            // A view no wider than the reserved right padding leaves zero usable width, and the
            // text becomes empty instead of being fitted.
            if (textWidth == 0) {
                return "";
            } else {
                TextPaint actTextViewPaint = getPaint();
                // The measured width is truncated to whole pixels before it is compared with the
                // usable width.
                int textLength = (int) actTextViewPaint.measureText(text);
                if (textLength <= textWidth) {
                    return text;
                } else {
                    String linkViewText = "";
                    int index = 0;
                    // drop entries in TAG_ORDER order until the joined text fits
                    while(textLength > textWidth){
                        linkList.remove(SingleBookBottomWithRightTagLeftTextModel.TAG_ORDER[index]);
                        linkViewText = linkList.toText();
                        textLength = (int) actTextViewPaint.measureText(linkViewText);
                        index++;
                    }
                    return linkViewText;
                }
            }
        } else {
            return "";
        }
    }

    private int getValidLeftArea() {
        // Reserves dpToPx(12) pixels for the right tag and clamps the result at 0. If that gives
        // 36, a 300px view leaves 264px and a 30px view leaves 0.
        int rightTagPadding = YWCommonUtil.dpToPx(12.0F);
        return Math.max(getMeasuredWidth() - rightTagPadding, 0);
    }

    public void setTextList(SingleBookBottomWithRightTagLeftTextModel model) {
        linkList = model.getMessageList();
        this.text = model.getMessageText();
        // The layout request makes onMeasure run again, and onMeasure is where the new text is
        // fitted.
        requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ascent is negative, so negating it puts the text's top at y = 0 and the baseline
        // just below it.
        float  baseLine = -getPaint().getFontMetrics().ascent;//y轴基线
        getPaint().setColor(getCurrentTextColor());
        canvas.drawText(text, 0, baseLine, getPaint());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Fitting is skipped until a real width exists, because a zero width would reduce the text
        // to an empty string.
        if (getMeasuredWidth() > 0) {
            if (linkList != null) {
                // The fitted result overwrites text, so later measure passes fit the
                // already-shortened string and not the model's original text.
                this.text = fitTextToWidth(linkList, this.text);
            }
        }
    }

    public LeftMessageTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LeftMessageTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

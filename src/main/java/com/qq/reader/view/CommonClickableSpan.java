/*
 * Base click span whose text colour and background switch between a normal pair and a pressed
 * pair, depending on a flag the caller sets. updateDrawState reads that flag each time the text is
 * drawn, and subclasses supply the click action.
 */
package com.qq.reader.view;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

import com.qq.reader.module.sns.reply.util.ReplyUtil;

/**
 * 链接字体颜色或背景色会变化的点击事件
 */
public abstract class CommonClickableSpan extends ClickableSpan {
    public CommonClickableSpan(int normalTextColor, int pressedTextColor, int normalBgColor, int pressedBgColor, boolean underlined) {
        this.normalTextColor = normalTextColor;
        this.pressedTextColor = pressedTextColor;
        this.normalBgColor = normalBgColor;
        this.pressedBgColor = pressedBgColor;
        this.underlined = underlined;
    }

    public CommonClickableSpan(ReplyUtil.ClickSpanTextState clickSpanTextState) {
        this.normalTextColor = clickSpanTextState.getNormalColor();
        this.pressedTextColor = clickSpanTextState.getPressedColor();
        this.normalBgColor = clickSpanTextState.getBgColor();
        this.pressedBgColor = clickSpanTextState.getBgPressedColor();
        this.underlined = clickSpanTextState.isUnderline();
    }

    /**
     * Only stores the flag. The new colours appear the next time the text holding this span is
     * drawn, so the caller must trigger that redraw.
     */
    public void setPressed(boolean pressed) {
        isPressed = pressed;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(isPressed ? pressedTextColor : normalTextColor);
        // TextPaint.bgColor is painted behind the span's text, so this swaps the highlight along
        // with the text colour.
        ds.bgColor = isPressed ? pressedBgColor : normalBgColor;
        ds.setUnderlineText(underlined);
    }

    private int normalTextColor;
    private int pressedTextColor;
    private int normalBgColor;
    private int pressedBgColor;
    private boolean isPressed = false;
    private boolean underlined;
}

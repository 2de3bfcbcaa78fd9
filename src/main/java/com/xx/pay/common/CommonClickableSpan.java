/*
 * A clickable text span that draws with colors copied from a ClickSpanTextState. A pressed flag
 * picks between the normal and pressed text and background colors each time the span is drawn. The
 * underline setting is applied either way.
 */
package com.xx.pay.common;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

import com.qq.reader.common.Init;
import com.xx.pay.R;

public abstract class CommonClickableSpan extends ClickableSpan {

    private final int textColor;
    private final int pressedTextColor;
    private final int bgColor;
    private final int pressedBgColor;
    private final boolean underline;

    private boolean pressed = false;

    /**
     * Only the values are copied, so the state object is not referenced after construction.
     */
    public CommonClickableSpan(ClickSpanTextState state) {
        textColor = state.getTextColor();
        pressedTextColor = state.getPressedTextColor();
        bgColor = state.getBgColor();
        pressedBgColor = state.getPressedBgColor();
        underline = state.isUnderline();
    }

    /**
     * The default state reads its text color through Init.applicationContext, which must be set
     * before this is called. Both background colors are 0, a fully transparent ARGB value, and
     * underline is off.
     */
    public static ClickSpanTextState createDefaultState() {
        return new ClickSpanTextState(
                Init.applicationContext.getResources().getColor(R.color.common_color_blue600),
                -2144101889,
                0,
                0,
                false
        );
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        // Re-evaluated on every draw, so a change to pressed shows up at the next redraw.
        textPaint.setColor(pressed ? pressedTextColor : textColor);
        textPaint.bgColor = pressed ? pressedBgColor : bgColor;
        textPaint.setUnderlineText(underline);
    }

    /**
     * An immutable bundle of the five drawing settings passed to the span constructor.
     */
    public static class ClickSpanTextState {

        private final int textColor;
        private final int pressedTextColor;
        private final int bgColor;
        private final int pressedBgColor;
        private final boolean underline;

        public ClickSpanTextState(
                int textColor,
                int pressedTextColor,
                int bgColor,
                int pressedBgColor,
                boolean underline) {
            this.textColor = textColor;
            this.pressedTextColor = pressedTextColor;
            this.bgColor = bgColor;
            this.pressedBgColor = pressedBgColor;
            this.underline = underline;
        }

        public int getBgColor() {
            return bgColor;
        }

        public int getPressedBgColor() {
            return pressedBgColor;
        }

        public int getTextColor() {
            return textColor;
        }

        public int getPressedTextColor() {
            return pressedTextColor;
        }

        public boolean isUnderline() {
            return underline;
        }
    }
}

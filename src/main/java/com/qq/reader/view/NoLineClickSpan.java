/*
 * A clickable text span whose only click action is to report the widget to event tracking. Its
 * text is drawn in a fixed dark color with no underline, on a blue background only while
 * highlighted is true.
 */
package com.qq.reader.view;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.qq.reader.statistics.EventTrackAgent;

public class NoLineClickSpan extends ClickableSpan {
    public boolean highlighted = false;
    public String url = null;

    /**
     * Performs the click action associated with this span.
     */
    @Override
    public void onClick(View widget) {
        EventTrackAgent.trackViewClickDirect(widget);
    }

    /**
     * Makes the text without underline.
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(0xff12191f);
        // A zero background color draws no background behind the text.
        ds.bgColor = highlighted ? 0xff4c7399 : 0x00000000;
        ds.setUnderlineText(false);
    }
}

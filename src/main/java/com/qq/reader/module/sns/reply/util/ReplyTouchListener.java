/*
 * Turns a tap on a TextView into a click on the ClickableSpan under the finger, but only for
 * presses shorter than the long-press timeout. DOWN and UP record their times in the instance
 * fields, then both map the touch point to a character offset. Only an UP over a span after a
 * short press fires the span and consumes the event.
 */
package com.qq.reader.module.sns.reply.util;

import android.text.Layout;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.qq.reader.component.logger.Logger;

final class ReplyTouchListener implements View.OnTouchListener {
    /**
     * Times of the last DOWN and UP this instance saw; one instance shared by several views would
     * mix their taps.
     */
    private long downTime;
    private long upTime;

    public ReplyTouchListener() {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        try {
            CharSequence text = ((TextView) v).getText();
            Spannable spannable = Spannable.Factory.getInstance().newSpannable(text);
            TextView widget = (TextView) v;

            int action = event.getAction();

            // Action 0 is ACTION_DOWN and 1 is ACTION_UP.
            if (action == 0) {
                downTime = System.currentTimeMillis();
            }
            if (action == 1) {
                upTime = System.currentTimeMillis();
            }

            if (action == 1 || action == 0) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Move the touch point into layout coordinates by removing padding and adding
                // scroll, so a scrolled view still hits the right line.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                ClickableSpan[] link = spannable.getSpans(off, off,
                        ClickableSpan.class);

                // only a short tap (shorter than a long press) triggers the span
                if (action == 1 && upTime - downTime < ViewConfiguration.getLongPressTimeout() && link.length != 0) {
                    // Example: a DOWN at 1000 ms and an UP at 1200 ms over a span fire it whenever
                    // the long-press timeout exceeds 200 ms.
                    link[0].onClick(widget);
                    return true;
                }
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
            Logger.e("ReplyUtil", npe.getMessage());
        }
        return false;
    }
}

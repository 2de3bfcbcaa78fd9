package com.qq.reader.module.readpage.touch;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.ixlefen.readbase.model.ReadPoint;

/**
 * Takes the touches of an EPUB book's page and hands a tap to the reader as a link check: the page gives
 * each touch with the reading point under it, and a tap (down and up without moving past the touch slop)
 * asks the link handler whether the point is a link it jumps to. A touch the handler took is consumed.
 */
public class EpubLinkTouchReceiver {

    /** Decides whether a tapped point is a link and follows it; true when it did. */
    public interface LinkHandler {
        boolean onLink(ReadPoint point);
    }

    private final LinkHandler handler;

    private final int touchSlop;

    private float downX;

    private float downY;

    private boolean tap;

    public EpubLinkTouchReceiver(Context context, LinkHandler handler) {
        this.handler = handler;
        this.touchSlop = context != null ? ViewConfiguration.get(context).getScaledTouchSlop() : 8;
    }

    /** One touch of the page with the reading point under it; true when a link was followed. */
    public boolean onTouchEvent(MotionEvent event, ReadPoint point) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                tap = true;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop) {
                    tap = false;
                }
                return false;
            case MotionEvent.ACTION_UP:
                boolean wasTap = tap;
                tap = false;
                return wasTap && point != null && handler != null && handler.onLink(point);
            default:
                tap = false;
                return false;
        }
    }
}

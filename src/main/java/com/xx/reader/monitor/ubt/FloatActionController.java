package com.xx.reader.monitor.ubt;

import android.content.Context;
import android.content.Intent;

import com.qq.reader.common.monitor.debug.EventModel;

/**
 * Shows and closes the floating event logger (FloatMonkService) and hands the tracked events to
 * it.
 */
public class FloatActionController {

    private static final FloatActionController instance = new FloatActionController();

    private FloatCallBack callBack;

    private FloatActionController() {
    }

    public static FloatActionController getInstance() {
        return instance;
    }

    public void show(Context context) {
        context.startService(new Intent(context, FloatMonkService.class));
    }

    public void close(Context context) {
        context.stopService(new Intent(context, FloatMonkService.class));
    }

    public void registerCallback(FloatCallBack callBack) {
        this.callBack = callBack;
    }

    /** Hands one tracked event to the shown logger; dropped while none is shown. */
    public void dispatchEvent(EventModel eventModel) {
        if (callBack != null) {
            callBack.dispatchEvent(eventModel);
        }
    }
}

package com.qq.reader.statistics;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.qq.reader.statistics.analyze.entity.ViewPathInfo;

import java.util.Map;

/**
 * The visual selector's current selection, which its form (InfoInputActivity) names and saves:
 * b the mode (1: a page alone, otherwise a view on its page), c the screen's screenshot, d the
 * selected view's bounds on it, e the tracking parameters bound to the view (pdid, cl, dt, did,
 * pos, algid, param), f where the view sits (its view and page paths), g the signed-in selector
 * user ("user", "token").
 */
public class SpiderSelector {

    private static final SpiderSelector INSTANCE = new SpiderSelector();

    public int b;
    public Bitmap c;
    public Rect d;
    public Map<String, String> e;
    public ViewPathInfo f;
    public Map<String, String> g;

    private SpiderSelector() {
    }

    public static SpiderSelector r() {
        return INSTANCE;
    }
}

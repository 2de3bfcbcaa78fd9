package com.qq.reader.common.utils.bezelless.samsung;

import java.util.List;

/** Reads a display cutout object (Samsung's or the platform's) by reflection. */
public class DisplayCutoutWrapper {
    private final Object cutout;

    public DisplayCutoutWrapper(Object cutout) {
        this.cutout = cutout;
    }

    public int getSafeInsetTop() throws Exception {
        return (Integer) cutout.getClass().getMethod("getSafeInsetTop").invoke(cutout);
    }

    /** The rects of the cutout areas, in screen pixels. */
    public List getBoundingRects() throws Exception {
        return (List) cutout.getClass().getMethod("getBoundingRects").invoke(cutout);
    }
}

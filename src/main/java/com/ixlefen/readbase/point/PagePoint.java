package com.ixlefen.readbase.point;

import com.ixlefen.readbase.model.ReadPoint;
import com.ixlefen.readbase.mark.QBookMarkPoint;

/**
 * The place of the page the kernel shows (its first char): what BookCore.getCurrentPoint() returns.
 */
public class PagePoint extends QBookMarkPoint {

    public PagePoint() {
    }

    public PagePoint(ReadPoint other) {
        super(other);
    }
}

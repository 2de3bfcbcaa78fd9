package com.ixlefen.readbase.mark;

import com.ixlefen.readbase.model.ReadPoint;
import com.ixlefen.readbase.model.Point;

/**
 * A place of a book as a bookmark or the progress bar gives it; the kernel's current point is one.
 */
public class QBookMarkPoint extends Point {

    public QBookMarkPoint() {
    }

    public QBookMarkPoint(ReadPoint other) {
        super(other);
    }
}

package com.ixlefen.readbase.point;

/**
 * A place restored from a saved mark (its position and, for EPUB, its position string).
 */
public class ReadPoint extends com.ixlefen.readbase.model.ReadPoint {

    public ReadPoint() {
    }

    public ReadPoint(com.ixlefen.readbase.model.ReadPoint other) {
        super(other);
    }
}

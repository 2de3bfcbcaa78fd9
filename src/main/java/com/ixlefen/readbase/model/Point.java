package com.ixlefen.readbase.model;

import com.ixlefen.readbase.position.ReadPosition;

/**
 * A place of a book as the search and pay pages hand it over (a ReadPosition).
 */
public class Point extends ReadPosition {

    public Point() {
    }

    public Point(ReadPoint other) {
        super(other);
    }
}

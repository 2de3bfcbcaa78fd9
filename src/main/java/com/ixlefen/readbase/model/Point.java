package com.ixlefen.readbase.model;

/**
 * A place of a book as the search and pay pages hand it over (a ReadPoint).
 */
public class Point extends ReadPoint {

    public Point() {
    }

    public Point(ReadPoint other) {
        super(other);
    }
}

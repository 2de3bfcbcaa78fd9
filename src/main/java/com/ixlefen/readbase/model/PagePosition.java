package com.ixlefen.readbase.model;

import com.ixlefen.readbase.position.ReadPosition;

/**
 * The place of the page the pager shows.
 */
public class PagePosition extends ReadPosition {

    public PagePosition() {
    }

    public PagePosition(ReadPoint other) {
        super(other);
    }
}

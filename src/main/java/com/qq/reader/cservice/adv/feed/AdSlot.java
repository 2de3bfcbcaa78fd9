package com.qq.reader.cservice.adv.feed;

import com.qq.reader.cservice.adv.Advertisement;

/**
 * One operating ad ready for its place on the reading page (the bottom bar or the footer's banner):
 * the position it was asked for, the book it shows in, and the ad.
 */
public class AdSlot {
    private final String positionId;
    private final long bookId;
    private final Advertisement advertisement;

    public AdSlot(String positionId, long bookId, Advertisement advertisement) {
        this.positionId = positionId;
        this.bookId = bookId;
        this.advertisement = advertisement;
    }

    public String getPositionId() {
        return positionId;
    }

    /** The net id of the book; 0 or below for a local book. */
    public long getBookId() {
        return bookId;
    }

    public Advertisement getAdvertisement() {
        return advertisement;
    }
}

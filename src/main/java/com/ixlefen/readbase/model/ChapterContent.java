package com.ixlefen.readbase.model;

/**
 * What a chapter of the laid out book holds: its kind, where it starts and whether it still has to
 * be bought before it can be read.
 */
public class ChapterContent {

    /** A chapter of text. */
    public static final int TYPE_TEXT = 1;
    /** A chapter read aloud only (skipped while the speech plays). */
    public static final int TYPE_AUDIO = 10;
    /** A chapter that is one single page (a cover or a notice). */
    public static final int TYPE_SINGLE_PAGE = 2000;

    private final int type;
    private final long startOffset;
    private final boolean purchasable;

    public ChapterContent(int type, long startOffset, boolean purchasable) {
        this.type = type;
        this.startOffset = startOffset;
        this.purchasable = purchasable;
    }

    public int getType() {
        return type;
    }

    public long getStartOffset() {
        return startOffset;
    }

    /** True when the chapter isn't bought yet and can be. */
    public boolean isPurchasable() {
        return purchasable;
    }
}

package com.qq.reader.module.readpage.business.endpage.data.card;

/**
 * A card of the book's end page; the older reader screen keeps one (ReaderPageActivity.endPageCard) and calls no member of it.
 */
public class EndPageCard {
}

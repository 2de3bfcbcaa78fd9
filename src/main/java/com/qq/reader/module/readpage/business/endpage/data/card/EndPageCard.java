package com.qq.reader.module.readpage.business.endpage.data.card;

/**
 * A card of the end page. The reader screen keeps a field of it; no member of it is called yet.
 */
public class EndPageCard {
}

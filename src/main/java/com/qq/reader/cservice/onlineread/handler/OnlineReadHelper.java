package com.qq.reader.cservice.onlineread.handler;

import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.readengine.fileparse.BookParser;

/**
 * Helps the reader screen load a chapter of an online book: tells whether the stored file of the
 * chapter may be read or the chapter must be fetched again.
 */
public class OnlineReadHelper {

    /**
     * True when the tag's chapter was paid for since its file was stored (pay state 1, which the
     * screen sets on the tag, or on the parser's tag of the same book, when a chapter is unlocked):
     * the stored file holds what the chapter showed before, so it is fetched again. The pay state is
     * used up here, so the file fetched after the purchase is read from then on.
     */
    public boolean isPurchaseChapter(OnlineTag tag, BookParser parser) {
        if (tag == null) {
            return false;
        }
        OnlineTag source = parser != null ? parser.getOnlineSource() : null;
        if (source != null && (source.getId() == null || !source.getId().equals(tag.getId()))) {
            source = null;
        }
        boolean paid = tag.getPayState() == 1 || (source != null && source.getPayState() == 1);
        if (!paid) {
            return false;
        }
        tag.setPayState(0);
        if (source != null) {
            source.setPayState(0);
        }
        return true;
    }
}

package com.qq.reader.module.readpage.business.note;

import com.qq.reader.module.readpage.business.paragraphcomment.model.ParagraphComment;

import org.json.JSONObject;

/**
 * A public note on a paragraph of a chapter, as the paragraph-note fetch brings it for the reader's note
 * layer: a paragraph comment (its text, author, place in the chapter, hot flags) of the chapter it was
 * fetched for.
 */
public class ParagraphNote extends ParagraphComment {

    private int chapterId;

    public ParagraphNote() {
    }

    public ParagraphNote(int chapterId, JSONObject json) {
        this.chapterId = chapterId;
        if (json != null) {
            parseData(json);
        }
    }

    /** The chapter the note was fetched for. */
    public int getChapterId() {
        return chapterId;
    }
}

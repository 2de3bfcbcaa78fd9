/*
 * Stores one paragraph-comment draft for each key through DraftHandler, under the
 * "paragraph_comment" query builder that all instances share. getDraftText simply returns
 * getDraft.
 */
package com.xx.reader.ugc.para.draft;

import com.qq.reader.common.db.handle.DraftHandler;

public class ParagraphCommentDraftFromDb implements ICommentDraft {

    private static DraftHandler.QueryBuilder queryBuilder = new DraftHandler.QueryBuilder("paragraph_comment");

    private String draftKey;

    public ParagraphCommentDraftFromDb(String draftKey) {
        this.draftKey = draftKey;
    }

    public String getDraft() {
        return DraftHandler.getDraftText(queryBuilder, draftKey);
    }

    public boolean saveDraft(String draftText) {
        // Returns true without reading any result from DraftHandler.
        DraftHandler.saveDraftText(queryBuilder, draftText, draftKey);
        return true;
    }

    public void clearDraft() {
        DraftHandler.removeDraft(queryBuilder, draftKey);
    }


    public String getDraftText() {
        return getDraft();
    }
}

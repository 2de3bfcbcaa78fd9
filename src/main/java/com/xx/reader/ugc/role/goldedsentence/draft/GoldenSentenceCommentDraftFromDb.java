/*
 * Keeps one golden-sentence comment draft for each key through DraftHandler, under the shared
 * "golden_comment" query builder. It has the same get, save, clear and getDraftText shape as the
 * post and paragraph draft classes.
 */
package com.xx.reader.ugc.role.goldedsentence.draft;

import com.qq.reader.common.db.handle.DraftHandler;

public class GoldenSentenceCommentDraftFromDb implements ICommentDraft {
    private static DraftHandler.QueryBuilder queryBuilder = new DraftHandler.QueryBuilder("golden_comment");

    private String draftKey;

    public GoldenSentenceCommentDraftFromDb(String draftKey) {
        this.draftKey = draftKey;
    }

    public String getDraft() {
        return DraftHandler.getDraftText(queryBuilder, draftKey);
    }

    public boolean saveDraft(String draftText) {
        // saveDraft returns true without looking at the result of the save.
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

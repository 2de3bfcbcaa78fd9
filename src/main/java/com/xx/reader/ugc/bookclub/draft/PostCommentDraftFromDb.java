/*
 * Reads, saves and removes one post-comment draft text through DraftHandler, identified by the key
 * given at construction. It implements the golden-sentence ICommentDraft, not the book-club one in
 * its own package.
 */
package com.xx.reader.ugc.bookclub.draft;

import com.qq.reader.common.db.handle.DraftHandler;

public class PostCommentDraftFromDb implements com.xx.reader.ugc.role.goldedsentence.draft.ICommentDraft {

    private static DraftHandler.QueryBuilder queryBuilder = new DraftHandler.QueryBuilder("post_comment");

    private String draftKey;

    public PostCommentDraftFromDb(String draftKey) {
        this.draftKey = draftKey;
    }

    public String getDraft() {
        return DraftHandler.getDraftText(queryBuilder, draftKey);
    }

    public boolean saveDraft(String draftText) {
        // Returns true whatever the save call does.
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

package com.xx.reader.ugc.role.goldedsentence.draft;

/**
 * 评论草稿
 */
public interface ICommentDraft {
}

package com.xx.reader.ugc.para.draft;

/**
 * 评论草稿
 */
public interface ICommentDraft {
}

/*
 * Data holder for one paragraph (underline) comment shown at a chapter's end. It adds to the base
 * comment item the book name, the quoted text, the like state, reply-target flags and ids, note
 * ids, and the signed-in user's permission for the book.
 */
package com.qq.reader.module.sns.chaptercomment.paragraphtab.card;

import com.qq.reader.module.bookstore.qnative.item.NewCommentItem;

public class ChapterEndParaCommentItem extends NewCommentItem {

    /*
      小说名
     */
    public String bookName;

    /*
      划线内容
     */
    public String originText;

    /*
      点赞状态（1：已赞）
     */
    public int agreeState;

    public boolean replyedAuthor;
    public boolean replyReplayedAuthor;
    public String replayedUin;
    public String replyedReplayedUin;
    public int commentType;
    public String paraCmtId;
    public String topNoteId;
    public String noteId;

    /*
      当前登录用户在该书的权限
     */
    public int loginUserPermission;
}

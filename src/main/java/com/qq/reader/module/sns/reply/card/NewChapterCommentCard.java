/*
 * Chapter variant of NewCommonReplyCard that stores the book, chapter, pay-state and
 * report-entrance values passed at construction. New replies go to the front of the current item's
 * reply list. After the parent parses JSON, the current item is stamped with reportEntranceType.
 */
package com.qq.reader.module.sns.reply.card;

import com.qq.reader.module.bookstore.qnative.item.NewCommentItem;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;

import org.json.JSONObject;

public class NewChapterCommentCard extends NewCommonReplyCard
{
  protected String bookId;
  protected String chapterId;
  protected String chapterPayState;
  protected int reportEntranceType;

  public NewChapterCommentCard(NativeBasePage nativeBasePage, String entranceName, int stateAcceptType, String bookid, String chapterid, String chapterPayState, int reportEntranceType)
  {
    super(nativeBasePage, entranceName, stateAcceptType);
    this.bookId = bookid;
    this.chapterId = chapterid;
    this.chapterPayState = chapterPayState;
    this.reportEntranceType = reportEntranceType;
  }

  @Override
  public void addReply(NewCommentItem.ReplyItem item)
  {
    NewCommentItem currentItem = getCurrentItem();
    if (currentItem == null) {
      return;
    }

    // A null reply list or a null item is ignored, and index 0 puts the newest reply on top.
    if ((currentItem.getReplyList() != null) && (item != null)) {
      currentItem.getReplyList().add(0, item);
    }
  }

  @Override
  protected void onMoreReplyClick()
  {
    NewCommentItem currentItem = getCurrentItem();
    if (currentItem == null) {}
  }

  @Override
  protected void onReplyItemClick(int index)
  {
    NewCommentItem currentItem = getCurrentItem();
    if (currentItem == null) {
      return;
    }
    if (currentItem.getReplyList() == null) {
      return;
    }

    if (currentItem.getReplyList().size() <= index) {}
  }

  @Override
  protected boolean parseData(JSONObject json)
          throws Exception
  {
    // The parent parse runs first, so the stamp lands on whatever item that parse left current.
    // Its result is returned unchanged even when there is no item to stamp.
    boolean parsed = super.parseData(json);
    NewCommentItem currentItem = getCurrentItem();
    if (currentItem != null)
      currentItem.reportEntranceType = reportEntranceType;
    return parsed;
  }
}

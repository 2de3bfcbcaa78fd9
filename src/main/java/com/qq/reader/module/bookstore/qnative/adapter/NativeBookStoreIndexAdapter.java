/*
 * A book-store card adapter that can find the position of the reply card holding a given reply id.
 */
package com.qq.reader.module.bookstore.qnative.adapter;

import android.content.Context;

import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.impl.BookClubReplyCard;
import com.qq.reader.module.bookstore.qnative.item.CommentAndReplyItem;

public class NativeBookStoreIndexAdapter extends NativeBookStroeAdapter {
    public NativeBookStoreIndexAdapter(Context context) {
        super(context);
    }

    /**
     * 获取卡片中第一条回复的id
     */
    private String getReplyId(BookClubReplyCard card) {
        // Requires a non-empty item list whose first entry is a CommentAndReplyItem; otherwise the
        // get or the cast throws.
        return ((CommentAndReplyItem) card.getItemList().get(0)).getReplyId();
    }

    /**
     * 查找回复id对应卡片的位置，找不到时返回0
     */
    public int findReplyIndex(int replyId) {
        int size = mCardList.size();
        BaseCard baseCard;
        for (int index = 0; index < size; index++) {
            baseCard = mCardList.get(index);
            if (baseCard instanceof BookClubReplyCard) {
                // The id is compared as a string, so replyId 42 matches "42". Only the first reply
                // of each card is checked.
                if (String.valueOf(replyId).equals(getReplyId((BookClubReplyCard) baseCard))) {
                    return index;
                }
            }
        }
        // Not found gives 0, the same result as a match on the first card.
        return 0;

    }
}

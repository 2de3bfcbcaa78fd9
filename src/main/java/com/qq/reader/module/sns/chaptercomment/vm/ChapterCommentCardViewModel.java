/*
 * Holds a chapter comment card's item: bindData hands the JSON to the subclass's createCommentItem
 * and keeps the result, which getCommentItem returns until the next bind.
 */
package com.qq.reader.module.sns.chaptercomment.vm;

import com.qq.reader.module.bookstore.qnative.card.viewmodel.base.CardViewModel;
import com.qq.reader.module.bookstore.qnative.item.NewCommentItem;

import org.json.JSONObject;

public abstract class ChapterCommentCardViewModel implements CardViewModel {
    private NewCommentItem commentItem;

    @Override
    public void bindData(JSONObject jsonObject) {
        commentItem = createCommentItem(jsonObject);
    }

    protected abstract NewCommentItem createCommentItem(JSONObject jsonObject);

    public NewCommentItem getCommentItem() {
        return commentItem;
    }
}

/*
 * Turns a paragraph-comment response into list rows. buildViewBindItem wraps each ReplyCommentBean
 * from the response's data in its own XXParagraphCommentCommentBindItem, in list order, and gives
 * every row the source id passed to the constructor.
 */
package com.xx.reader.main.usercenter.comment.paragraphcomment.comment;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.xx.reader.main.usercenter.comment.entity.ReplyCommentBean;
import com.xx.reader.main.usercenter.comment.paragraphcomment.comment.item.XXParagraphCommentCommentBindItem;
import com.ixlefen.reader.zebra.BaseViewBindItem;
import com.ixlefen.reader.zebra.inter.IViewBindItemBuilder;

import java.util.ArrayList;
import java.util.List;

public class XXParagraphCommentCommentBindItemBuilder implements IViewBindItemBuilder<XXParagraphCommentCommentResponse> {
    private String sourceId;

    public XXParagraphCommentCommentBindItemBuilder(String sourceId){
        this.sourceId = sourceId;
    }

    @Override
    public List<BaseViewBindItem<?, ? extends RecyclerView.ViewHolder>> buildViewBindItem(@NonNull XXParagraphCommentCommentResponse data) {
        List<BaseViewBindItem<?, ? extends RecyclerView.ViewHolder>> items = new ArrayList<>();
        // A null data list produces an empty row list rather than an error, and so does an empty
        // one.
        if (data.getData() != null) {
            for (ReplyCommentBean bean : data.getData()){
                items.add(new XXParagraphCommentCommentBindItem(sourceId, bean));
            }
        }
        return items;
    }
}

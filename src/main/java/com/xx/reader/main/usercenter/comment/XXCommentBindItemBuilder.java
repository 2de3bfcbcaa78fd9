/*
 * Turns one paragraph-comment response into rows for a recycler view, adding one XXCommentBindItem
 * for each CommentBookBean in the response's ugcRecordList, in list order. XXMyCommentViewModel
 * passes it to the loader as the item builder.
 */
package com.xx.reader.main.usercenter.comment;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.xx.reader.main.usercenter.comment.entity.CommentBookBean;
import com.xx.reader.main.usercenter.comment.paragraphcomment.XXParagraphCommentResponse;
import com.ixlefen.reader.zebra.BaseViewBindItem;
import com.ixlefen.reader.zebra.inter.IViewBindItemBuilder;

import java.util.ArrayList;
import java.util.List;

public class XXCommentBindItemBuilder implements IViewBindItemBuilder<XXParagraphCommentResponse> {
    @Override
    public List<BaseViewBindItem<?, ? extends RecyclerView.ViewHolder>> buildViewBindItem(@NonNull XXParagraphCommentResponse xxParagraphCommentResponse) {
        List<BaseViewBindItem<?, ? extends RecyclerView.ViewHolder>> result = new ArrayList<>();
        // A missing data block or record list yields an empty list rather than null, which the
        // fragment treats as a page with no rows.
        if (xxParagraphCommentResponse.getData() != null && xxParagraphCommentResponse.getData().getUgcRecordList() != null) {
            for (CommentBookBean item : xxParagraphCommentResponse.getData().getUgcRecordList()) {
                result.add(new XXCommentBindItem(item));
            }
        }
        return result;
    }
}

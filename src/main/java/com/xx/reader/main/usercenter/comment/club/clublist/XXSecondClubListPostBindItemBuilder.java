/*
 * Turns a club list post response into RecyclerView bind items, one
 * XXSecondClubListCommentCommentBindItem per UgcBean in the data's ugc list, each given the
 * builder's cbid and the response's content type. A missing data object or a missing list yields
 * an empty list, not null.
 */
package com.xx.reader.main.usercenter.comment.club.clublist;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.xx.reader.main.usercenter.comment.club.clublist.item.XXSecondClubListCommentCommentBindItem;
import com.ixlefen.reader.zebra.BaseViewBindItem;
import com.ixlefen.reader.zebra.inter.IViewBindItemBuilder;

import java.util.ArrayList;
import java.util.List;

public class XXSecondClubListPostBindItemBuilder implements IViewBindItemBuilder<XXSecondClubListPostResponse> {
    private String cbid;
    public XXSecondClubListPostBindItemBuilder(String cbid){
        this.cbid = cbid;
    }

    @Override
    public List<BaseViewBindItem<?, ? extends RecyclerView.ViewHolder>> buildViewBindItem(@NonNull XXSecondClubListPostResponse dataObj) {
        List<BaseViewBindItem<?, ? extends RecyclerView.ViewHolder>> list = new ArrayList<>();
        if (dataObj.getData() == null) {
            return list;
        }
        if (dataObj.getData().getUgcList() == null) return list;

        // Items follow the server's list order, and duplicate records become separate rows.
        for (UgcBean record : dataObj.getData().getUgcList()) {
            list.add(new XXSecondClubListCommentCommentBindItem(this.cbid,record,dataObj.getData().getContentType()));
        }
        return list;
    }
}

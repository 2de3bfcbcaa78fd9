/*
 * Builds the paged request for one comment list and returns the loader's live data, using
 * XXCommentBindItemBuilder to turn each response into rows.
 */
package com.xx.reader.main.usercenter.comment;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.qq.reader.component.logger.Logger;
import com.qq.reader.pageframe.BasePageFrameViewModel;
import com.qq.reader.pageframe.CommonPageFrameFragment;
import com.qq.reader.pageframe.define.LoadSignal;
import com.xx.reader.appconfig.ServerUrl;
import com.xx.reader.main.usercenter.comment.paragraphcomment.XXParagraphCommentResponse;
import com.ixlefen.reader.zebra.Zebra;
import com.ixlefen.reader.zebra.ZebraLiveData;

public class XXMyCommentViewModel extends BasePageFrameViewModel {
    /**
     * 当前页数
     */
    public int pageIndex = 1;

    @Override
    public ZebraLiveData loadLiveData(@NonNull Bundle bundle) {
        int loadType = LoadSignal.getSignal(bundle);
        Bundle webBundle = LoadSignal.getLoadInfo(bundle);
        Bundle targetBundle = LoadSignal.getPageInfo(bundle);
        // The page number is parsed from the load-info bundle, and comment_type comes from the
        // page-info bundle that XXCommentTabsActivity set as fragment arguments.
        int pageIndex = CommonPageFrameFragment.parsePageIndex(webBundle);
        // 类型。类型 评论类型，1-书籍评论，0-段评
        int commentType = targetBundle.getInt("comment_type");
        // Example: page 2 of paragraph comments gives ugcRecordByUserUrl followed by
        // "?page=2&pageSize=10&type=0"; the page size is always 10.
        String url = ServerUrl.BookClubCircle.ugcRecordByUserUrl + "?" + "page=" + pageIndex + "&pageSize=10&type=" + commentType;
        Logger.i("XXMyCommentViewModel", "getZebraLiveData | url: " + url);
        return Zebra.with(XXParagraphCommentResponse.class)
                .url(url)
                .itemBuilder(new XXCommentBindItemBuilder())
                .load(loadType);
    }
}

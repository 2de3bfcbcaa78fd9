/*
 * Builds the list request for one tab from the launch extras and hands it to Zebra, and holds the
 * delete listeners that the fragment installs. loadLiveData is called with a load bundle for each
 * load, and onCleared drops both listeners.
 */
package com.xx.reader.main.usercenter.comment.club;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.qq.reader.component.logger.Logger;
import com.qq.reader.pageframe.BasePageFrameViewModel;
import com.qq.reader.pageframe.CommonPageFrameFragment;
import com.qq.reader.pageframe.LaunchParams;
import com.qq.reader.pageframe.define.LoadSignal;
import com.xx.reader.appconfig.ServerUrl;
import com.xx.reader.main.usercenter.comment.IEventListener;
import com.xx.reader.main.usercenter.comment.club.clublist.XXSecondClubListPostBindItemBuilder;
import com.xx.reader.main.usercenter.comment.club.clublist.XXSecondClubListPostResponse;
import com.ixlefen.reader.zebra.Zebra;
import com.ixlefen.reader.zebra.ZebraLiveData;

public class XXSecondClubListViewModel extends BasePageFrameViewModel {

    /**
     * Public so the fragment can assign a lambda; only one of the two is set per instance, chosen
     * by page type.
     */
    public IEventListener replyListener = null;
    public IEventListener bookReviewListener = null;

    @Override
    public ZebraLiveData loadLiveData(@NonNull Bundle bundle) {

        LaunchParams params = LaunchParams.parse(LoadSignal.getPageInfo(bundle));
        Bundle extras = params.getExtras();

        int signal = LoadSignal.getSignal(bundle);
        // The page number for this load comes from the load info.
        int targetIndex = CommonPageFrameFragment.parsePageIndex(LoadSignal.getLoadInfo(bundle));

        // These defaults apply only when extras are null: content type 0 and cbid "0".
        int contentType = 0;
        String cbId = "0";
        if (extras != null) {
            contentType = extras.getInt(XXSecondClubListPageFragment.KEY_PAGE_TYPE);
            cbId = extras.getString(XXSecondClubListPageFragment.KEY_CBID);
        }
        Logger.i("XXSecondClubListViewModel", "getZebraLiveData contentType " + contentType);

        // For example cbId "42", page 1 and type 2 give
        // "...?cbid=42&page=1&pageSize=10&contentType=2"; the page size is fixed at 10.
        String url = ServerUrl.BookClubCircle.ugcListByUserUrl + "?cbid=" + cbId + "&page=" + targetIndex + "&pageSize=10&contentType=" + contentType;
        Logger.i("XXSecondClubListViewModel", "getZebraLiveData comment | url: " + url);

        // The item builder receives the same cbId as the request URL.
        return Zebra.with(XXSecondClubListPostResponse.class)
                .url(url)
                .itemBuilder(new XXSecondClubListPostBindItemBuilder(cbId))
                .load(signal);

    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Nulled so the view model no longer references the fragment's lambdas once it is cleared.
        bookReviewListener = null;
        replyListener = null;
    }
}

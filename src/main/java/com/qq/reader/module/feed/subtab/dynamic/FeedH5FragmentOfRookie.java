/*
 * Feed web tab whose URL is OldServerUrl.F2, with a part query taken from RookieGiftHelper.
 */
package com.qq.reader.module.feed.subtab.dynamic;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.module.rookie.presenter.RookieGiftHelper;

public class FeedH5FragmentOfRookie extends FeedH5Fragment {

    @Override
    public void onPreLoad() {
        super.onPreLoad();
        // e.g. a part of 3 gives F2 + "?part=3", while 0 or less leaves F2 as is; this runs after
        // super.onPreLoad, so it replaces any mUrl set there.
        mUrl = OldServerUrl.F2;
        if (RookieGiftHelper.getInstance().getRookieTabPart() > 0) {
            mUrl += "?part=" + RookieGiftHelper.getInstance().getRookieTabPart();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

}

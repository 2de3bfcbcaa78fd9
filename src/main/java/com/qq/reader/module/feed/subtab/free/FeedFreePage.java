/*
 * Feed page for new-user free books that ignores the bundle and always requests SERVER_URL +
 * "select/newuserfree". It is shown in FeedFreeFragment under the tag "page_free".
 */
package com.qq.reader.module.feed.subtab.free;

import android.os.Bundle;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.common.utils.YWStringUtil;
import com.qq.reader.module.feed.subtab.FeedPageWithInfoStream;

public final class FeedFreePage extends FeedPageWithInfoStream {

    public FeedFreePage(Bundle bundle) {
        super(bundle);
    }

    @Override
    public String buildRequestUrl(Bundle bundle) {
        return YWStringUtil.getBuilderWith(OldServerUrl.SERVER_URL).append("select/newuserfree").toString();
    }

    @Override
    public Class<?> getFragmentClass() {
        return FeedFreeFragment.class;
    }

    @Override
    public String getPageTag() {
        return "page_free";
    }
}

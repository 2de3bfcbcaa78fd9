/*
 * Hot tab of the official club. It shares the base fragment's loading and header flow and uses the
 * feed-style list footer and the feed layout. On a comment edit it swaps the edited card for the
 * returned comment.
 */
package com.qq.reader.module.sns.officialclub.fragment;

import android.text.TextUtils;
import android.view.View;

import com.qq.reader.module.sns.fansclub.views.FansclubFeedXListFooter;
import com.qq.reader.module.sns.officialclub.page.NativeServerPageOfOfficialClubTabFeed;
import com.qq.reader.module.sns.officialclub.page.NativeServerPageOfOfficialClubTabHot;
import com.xx.reader.R;

import org.json.JSONObject;

public class NativeFragmentOfOfficialClubTabHot extends NativeFragmentOfOfficialClubBase {
    @Override
    protected void initListViews(View view) {
        super.initListViews(view);
        this.mXListView.setXListFooter(new FansclubFeedXListFooter(this.mXListView.getContext()));
    }

    @Override
    public void onEditTrigger(boolean z, JSONObject jSONObject, String str, int i) {
        NativeServerPageOfOfficialClubTabFeed nativeServerPageOfOfficialClubTabFeed;
        int removeCard;
        // Unlike the feed tab, a failed edit, missing data or a card id not on this page is
        // ignored, with nothing inserted and no refresh. The held page is cast to
        // NativeServerPageOfOfficialClubTabHot but used through the TabFeed type.
        if (TextUtils.isEmpty(str) || this.mHoldPage == null || (nativeServerPageOfOfficialClubTabFeed = (NativeServerPageOfOfficialClubTabHot) this.mHoldPage) == null || !z || jSONObject == null || (removeCard = nativeServerPageOfOfficialClubTabFeed.removeCard(str)) == -1) {
            return;
        }
        nativeServerPageOfOfficialClubTabFeed.insertComment(removeCard, jSONObject.optJSONObject("comment"));
        refresh();
    }

    @Override
    public void notifyData() {
        super.notifyData();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.nativebookstore_officialclub_feed_fragment;
    }

    @Override
    protected String getListViewCrashTag() {
        return null;
    }
}

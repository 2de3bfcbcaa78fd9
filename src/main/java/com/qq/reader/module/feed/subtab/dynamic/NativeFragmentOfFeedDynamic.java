/*
 * Native feed fragment that runs refreshWithoutPulldown(false, true, false) after login, logout, a
 * user profile return and a gene change, each time after the parent's own handling.
 */
package com.qq.reader.module.feed.subtab.dynamic;

import com.qq.reader.module.feed.subtab.FeedBaseFragment;

public class NativeFragmentOfFeedDynamic extends FeedBaseFragment {
    @Override
    public boolean needImmersive() {
        return true;
    }

    @Override
    public void onLogin() {
        super.onLogin();
        refreshWithoutPulldown(false, true, false);
    }


    @Override
    public void onLogout() {
        super.onLogout();
        refreshWithoutPulldown(false, true, false);
    }

    @Override
    public void onUserProfileBack(String eventJson) {
        super.onUserProfileBack(eventJson);
        refreshWithoutPulldown(false, true, false);
    }


    @Override
    public void onGeneChanged() {
        super.onGeneChanged();
        refreshWithoutPulldown(false, true, false);
    }
}

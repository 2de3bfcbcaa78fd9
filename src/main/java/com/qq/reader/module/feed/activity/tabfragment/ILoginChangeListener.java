/*
 * Login and logout callbacks, extended by IFeedTabContainerMemberFrag and ChildConfig.
 */
package com.qq.reader.module.feed.activity.tabfragment;

public interface ILoginChangeListener {
    void onLogin();

    void onLogout();
}

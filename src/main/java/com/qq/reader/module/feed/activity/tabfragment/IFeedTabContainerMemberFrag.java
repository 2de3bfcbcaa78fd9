package com.qq.reader.module.feed.activity.tabfragment;

/**
 * A page (fragment) of the feed's tab container: it follows the login state, moves its content
 * below the container's top bar, tells whether it draws under that bar (immersive) and how far
 * it is scrolled, and reports to the container that created it.
 */
public interface IFeedTabContainerMemberFrag extends ILoginChangeListener {

    void configTopBarOffset(int offset);

    void setCreateObserver(AbsTabFragmentParent observer);

    boolean needImmersive();

    int getCurrentScrollY();
}

package com.qq.reader.module.feed.activity.tabfragment;

import androidx.fragment.app.Fragment;

/**
 * The container of the feed's tab pages: gives each page the listener of its list's scroll and
 * lets a page change the container's title bar as it scrolls.
 */
public interface AbsTabFragmentParent {

    ListViewScrollListener getScrollListener(Fragment fragment);

    void changeContainerTitle(Fragment fragment, int percent);
}

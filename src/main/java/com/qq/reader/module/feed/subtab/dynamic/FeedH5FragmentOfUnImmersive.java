package com.qq.reader.module.feed.subtab.dynamic;

/**
 * The feed's web tab for a page that is not shown full screen (a tab whose isFullScreenMode is 0):
 * the page starts below the container's title bar instead of under it.
 */
public class FeedH5FragmentOfUnImmersive extends FeedH5Fragment {

    @Override
    public boolean needImmersive() {
        return false;
    }
}

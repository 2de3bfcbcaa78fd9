/*
 * Decides which fragment class shows a feed tab and what start-up arguments it gets, or hides the
 * tab by returning false. configureTab checks the tab id against a fixed list of ids first. For
 * any other id it branches on the page type and then the tab type. Each path puts a Bundle of
 * page-name and page-id strings into the tab's args map under "key_data", and H5 paths also put
 * the tab URL there. It then records the chosen class on the tab with setCls. FeedInfoStreamPage
 * chooses its request URL from page names such as "pn_feed_boy" and "pn_feed_girl" that are set
 * here.
 */
package com.qq.reader.module.feed.loader;

import android.os.Bundle;

import com.qq.reader.appconfig.Config;
import com.qq.reader.common.config.CommonConfig;
import com.qq.reader.common.define.Constant;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.module.feed.activity.tabfragment.FeedTabInfo;
import com.qq.reader.module.feed.subtab.audio.FeedTabAudioFragment;
import com.qq.reader.module.feed.subtab.dynamic.FeedDynamicRecommendFragment;
import com.qq.reader.module.feed.subtab.dynamic.FeedH5Fragment;
import com.qq.reader.module.feed.subtab.dynamic.FeedH5FragmentOfRookie;
import com.qq.reader.module.feed.subtab.dynamic.FeedH5FragmentOfUnImmersive;
import com.qq.reader.module.feed.subtab.dynamic.NativeFragmentOfFeedDynamic;
import com.qq.reader.module.feed.subtab.free.FeedFreeFragment;
import com.qq.reader.module.feed.subtab.monthly.FeedTabMonthFragment;
import com.qq.reader.module.feed.subtab.rbgp.FeedBGFragment;
import com.qq.reader.module.feed.subtab.rbgp.FeedRPFragment;
import com.qq.reader.module.rookie.presenter.RookieGiftHelper;
import com.qq.reader.utils.YoungerModeControlUtil;
import com.qq.reader.utils.YoungerModeUtil;

import java.util.HashMap;

public class FeedTabFragmentManager {

    /**
     * Returns false when the tab must not be shown and true once tabInfo has a class and args. It
     * mutates tabInfo's shared args map in place, so a later put under "key_data" replaces an
     * earlier one. Example: id "100002" gets page name and id "pn_feed_boy" and FeedBGFragment. Id
     * "100003" gets the same class with "pn_feed_girl".
     */
    public static boolean configureTab(FeedTabInfo tabInfo) {
        String currentTabId = tabInfo.getId();
        if ("100001".equals(currentTabId)) {
            // In younger mode a tab is dropped unless YoungerModeControlUtil allows its id. Every
            // branch repeats this check except the "100008" branch and the final H5 branch for
            // other page types.
            if (YoungerModeUtil.isYoungerModeOn() && !YoungerModeControlUtil.isAllowed(currentTabId)) {
                return false;
            }

            // This tab also needs the featured-feed switch to be non-zero and CommonConfig not to
            // report the featured feed closed. If either fails, the tab is hidden.
            if (Config.UserConfig.getFeaturedFeedSwitch(null) == 0 || CommonConfig.isFeaturedFeedClosed()) {
                return false;
            }
            Bundle ext = new Bundle();
            ext.putString("KEY_JUMP_PAGENAME", "pn_featured_feed");
            ext.putString("KEY_JUMP_PAGEDID", "pn_featured_feed");
            tabInfo.getArgs().put("key_data", ext);
            tabInfo.setCls(FeedRPFragment.class);

        } else if ("100002".equals(currentTabId)) {
            if (YoungerModeUtil.isYoungerModeOn() && !YoungerModeControlUtil.isAllowed(currentTabId)) {
                return false;
            }
            Bundle ext = new Bundle();
            ext.putString("KEY_JUMP_PAGENAME", "pn_feed_boy");
            ext.putString("KEY_JUMP_PAGEDID", "pn_feed_boy");
            tabInfo.getArgs().put("key_data", ext);
            tabInfo.setCls(FeedBGFragment.class);

        } else if ("100003".equals(currentTabId)) {
            if (YoungerModeUtil.isYoungerModeOn() && !YoungerModeControlUtil.isAllowed(currentTabId)) {
                return false;
            }
            Bundle ext = new Bundle();
            ext.putString("KEY_JUMP_PAGENAME", "pn_feed_girl");
            ext.putString("KEY_JUMP_PAGEDID", "pn_feed_girl");
            tabInfo.getArgs().put("key_data", ext);
            tabInfo.setCls(FeedBGFragment.class);

        } else if ("100004".equals(currentTabId)) {
            if (YoungerModeUtil.isYoungerModeOn() && !YoungerModeControlUtil.isAllowed(currentTabId)) {
                return false;
            }
            Bundle ext = new Bundle();
            ext.putString("KEY_JUMP_PAGENAME", "pn_feed_publish");
            ext.putString("KEY_JUMP_PAGEDID", "pn_feed_publish");
            tabInfo.getArgs().put("key_data", ext);
            tabInfo.setCls(FeedRPFragment.class);

        } else if ("100007".equals(currentTabId)) {
            if (YoungerModeUtil.isYoungerModeOn() && !YoungerModeControlUtil.isAllowed(currentTabId)) {
                return false;
            }
            Bundle ext = new Bundle();
            ext.putString("KEY_JUMP_PAGENAME", "pn_featured_audio");
            ext.putString("KEY_JUMP_PAGEDID", "pn_featured_audio");
            tabInfo.getArgs().put("key_data", ext);
            tabInfo.setCls(FeedTabAudioFragment.class);
        } else if ("100005".equals(currentTabId)) {
            if (YoungerModeUtil.isYoungerModeOn() && !YoungerModeControlUtil.isAllowed(currentTabId)) {
                return false;
            }
            Bundle ext = new Bundle();
            ext.putString("KEY_JUMP_PAGENAME", "pn_month_area");
            // Unlike the other fixed ids, this tab sets only a page name and no
            // "KEY_JUMP_PAGEDID".
            tabInfo.getArgs().put("key_data", ext);
            tabInfo.setCls(FeedTabMonthFragment.class);
        } else if ("100008".equals(currentTabId)) {
            // This tab is shown only when the user is logged in and RookieGiftHelper reports the
            // rookie tab enabled. Younger mode is not checked here.
            if (!LoginManager.isLogin() || !RookieGiftHelper.getInstance().isRookieTabEnabled()) {
                //目前只在新人场景用，只在登录状态下用
                return false;
            }
            HashMap<String, Object> param = tabInfo.getArgs();
            //位点相关信息
            Bundle pageInfo = new Bundle();
            pageInfo.putString("KEY_JUMP_PAGENAME", "pn_feed_active_h5");
            param.put("key_data", pageInfo);
            // The H5 fragments read the page URL from the args under Constant.extraBookUrl, so the
            // tab URL is copied in beside "key_data".
            param.put(Constant.extraBookUrl, tabInfo.getUrl());
            tabInfo.setCls(FeedH5FragmentOfRookie.class);
        } else {
            // Ids not in the fixed list are routed by page type. Type 3 and type 7 have their own
            // branches, and any other value falls to the plain H5 page.
            int pageType = tabInfo.getPageType();
            if (pageType == 3) {
                if (YoungerModeUtil.isYoungerModeOn() && !YoungerModeControlUtil.isAllowed(currentTabId)) {
                    return false;
                }
                String url = tabInfo.getUrl();

                HashMap<String, Object> param = tabInfo.getArgs();
                //位点相关信息
                Bundle pageInfo = new Bundle();
                pageInfo.putString("KEY_JUMP_PAGENAME", "pn_feed_active_h5");
                param.put("key_data", pageInfo);
                param.put(Constant.extraBookUrl, url);
                // An isFullScreenMode of exactly 0 selects the non-immersive H5 fragment. Any
                // other value selects FeedH5Fragment.
                if (tabInfo.getIsFullScreenMode() == 0) {
                    tabInfo.setCls(FeedH5FragmentOfUnImmersive.class);
                } else {
                    //动态频道
                    tabInfo.setCls(FeedH5Fragment.class);
                }
            } else if (pageType == 7) {
                if (YoungerModeUtil.isYoungerModeOn() && !YoungerModeControlUtil.isAllowed(currentTabId)) {
                    return false;
                }
                int tabType = tabInfo.getTabType();
                // Within page type 7, tab type 2 goes to FeedDynamicRecommendFragment with the tab
                // id as page id. Tab type 3 goes to FeedFreeFragment. Any other tab type goes to
                // NativeFragmentOfFeedDynamic, which uses the tab title as page id.
                if (tabType == 2) {
                    Bundle ext = new Bundle();
                    String url = tabInfo.getUrl();

                    ext.putString("KEY_JUMP_PAGENAME", "pn_featured_feed_flow");
                    ext.putString("KEY_JUMP_PAGEDID", tabInfo.getId());
                    ext.putString("KEY_JUMP_PAGE_URL", url);
                    // The two ad picture URLs are passed through unchanged for the recommend
                    // fragment to use.
                    ext.putString("KEY_JUMP_TAB_ADPICURL", tabInfo.getAdPicUrl());
                    ext.putString("KEY_JUMP_TAB_ADPICQURL", tabInfo.getAdPicQUrl());
                    tabInfo.getArgs().put("key_data", ext);
                    tabInfo.setCls(FeedDynamicRecommendFragment.class);
                } else if (tabType == 3) {
                    String url = tabInfo.getUrl();

                    HashMap<String, Object> param = tabInfo.getArgs();
                    //位点相关信息
                    Bundle pageInfo = new Bundle();
                    pageInfo.putString("KEY_JUMP_PAGENAME", "pn_feed_free");
                    pageInfo.putString("KEY_JUMP_PAGEDID", tabInfo.getId());
                    pageInfo.putString("KEY_JUMP_PAGE_URL", url);
                    param.put("key_data", pageInfo);
                    tabInfo.setCls(FeedFreeFragment.class);
                } else {
                    //原生频道
                    String url = tabInfo.getUrl();

                    HashMap<String, Object> param = tabInfo.getArgs();
                    //位点相关信息
                    Bundle pageInfo = new Bundle();
                    pageInfo.putString("KEY_JUMP_PAGENAME", "pn_featured");
                    pageInfo.putString("KEY_JUMP_PAGEDID", tabInfo.getTitle());
                    pageInfo.putString("KEY_JUMP_PAGE_URL", url);
                    param.put("key_data", pageInfo);
                    tabInfo.setCls(NativeFragmentOfFeedDynamic.class);
                }
            } else {
                // Page types other than 3 and 7 skip the younger-mode check and always become an
                // H5 page.
                String url = tabInfo.getUrl();

                HashMap<String, Object> param = tabInfo.getArgs();
                //位点相关信息
                Bundle pageInfo = new Bundle();
                pageInfo.putString("KEY_JUMP_PAGENAME", "pn_feed_active_h5");
                param.put("key_data", pageInfo);
                param.put(Constant.extraBookUrl, url);
                tabInfo.setCls(FeedH5Fragment.class);
            }
        }

        // 未匹配到页面时默认使用H5页面
        if (tabInfo.cls == null) {
            String url = tabInfo.getUrl();
            HashMap<String, Object> param = tabInfo.getArgs();
            //位点相关信息
            Bundle pageInfo = new Bundle();
            pageInfo.putString("KEY_JUMP_PAGENAME", "pn_feed_active_h5");
            param.put("key_data", pageInfo);
            param.put(Constant.extraBookUrl, url);
            tabInfo.setCls(FeedH5Fragment.class);
        }
        return true;
    }

    public static class PageType {

    }
}

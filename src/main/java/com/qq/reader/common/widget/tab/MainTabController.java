/*
 * Coordinates the bottom-navigation tabs as a group. collectTabs must run first: it copies the
 * MainTabPagLayout children of the navigation bar into tabList, and every other method walks that
 * list. Tabs are matched by their MainTabInfo position, not by their child index. switchTab moves
 * the selected flag between two positions and plays the pag animation when a skin or night mode is
 * active. refreshTabs re-applies colors, default images and skin state, while startSwitchAnim and
 * endSwitchAnim clear and then restore tab backgrounds. Tabs whose info is null are logged and
 * skipped in every loop except the default-image one.
 */
package com.qq.reader.common.widget.tab;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.res.ResourcesCompat;

import com.qq.reader.appconfig.Config;
import com.qq.reader.common.view.nightmode.NightModeConfig;
import com.qq.reader.plugin.SkinManager;
import com.xx.reader.R;

import java.util.ArrayList;

/**
 * tabController
 */

public class MainTabController {
    private final Context context;
    /**
     * Filled only by collectTabs, in the bar's child order, which need not match the tab
     * positions.
     */
    private final ArrayList<MainTabPagLayout> tabList = new ArrayList<>();

    public MainTabController(Context context) {
        this.context = context;
    }

    /**
     * Only the tabs at the two given positions change their selected flag; every other tab keeps
     * its flag.
     */
    public void switchTab(int lastPosition, int currentPosition) {
        // 如果重复点击则不处理
        if (lastPosition == currentPosition) {
            return;
        }
        if (SkinManager.getInstance().isUsingSkin(context) || NightModeConfig.isNightMode) {
            playSwitchAnim(lastPosition, currentPosition);
        } else {
            updateTabSelection(lastPosition, currentPosition);
        }
    }

    /**
     * Only the two matching tabs are touched. If currentPosition matches no tab, the previous tab
     * still loses selection and no tab is selected.
     */
    private void playSwitchAnim(int lastPosition, int currentPosition){
        for (MainTabPagLayout mainTab : tabList) {
            MainTabInfo tabInfo = mainTab.getMainTabInfo();
            if (tabInfo == null) {
                MainTabLogger.logError("MainTabController", "playAnim mainTabInfo is null! currentPosition: " + currentPosition);
                continue;
            }
            if(tabInfo.getPos() == currentPosition){
                tabInfo.setSelected(true);
                mainTab.playPagAnim();
                MainTabLogger.logInfo("MainTabController", "playAnim currentPosition: " + currentPosition);
            }else if (tabInfo.getPos() == lastPosition){
                tabInfo.setSelected(false);
                mainTab.resetPag();
            }
        }
    }

    private void updateTabSelection(int lastPosition, int currentPosition){
        for (MainTabPagLayout mainTab : tabList) {
            MainTabInfo tabInfo = mainTab.getMainTabInfo();
            if (tabInfo == null) {
                MainTabLogger.logError("MainTabController", "clickWithSkin mainTabInfo is null! currentPosition: " + currentPosition);
                continue;
            }
            if(tabInfo.getPos() == currentPosition){
                tabInfo.setSelected(true);
                MainTabLogger.logInfo("MainTabController", "clickWithSkin currentPosition : " + currentPosition);
            }else if (tabInfo.getPos() == lastPosition){
                tabInfo.setSelected(false);
            }
            // Runs for every tab, not just the two that changed, so each tab redraws from its
            // current selected flag.
            mainTab.resetVisibility();
        }
    }

    public View getTabView(int pos) {
        // The bound check uses the list size although the lookup is by position, so positions are
        // expected to run from 0 to size-1. For example, with four tabs pos 3 passes and is found
        // by getPos, while pos 4 is rejected before any search.
        if (pos < 0 || pos >= tabList.size()) {
            MainTabLogger.logError("MainTabController", "getTabView pos error pos: " + pos);
            return null;
        }
        for (MainTabPagLayout tabPagLayout : tabList) {
            MainTabInfo tabInfo = tabPagLayout.getMainTabInfo();
            if (tabInfo == null) {
                MainTabLogger.logError("MainTabController", "getTabView mainTabInfo is null! pos: " + pos);
                continue;
            }

            if (tabInfo.getPos() == pos) {
                return tabPagLayout;
            }
        }
        MainTabLogger.logError("MainTabController", "getTabView do not find pos: " + pos);
        return null;
    }

    public void collectTabs(ViewGroup navTab) {
        // Clearing first makes a repeated call replace the list instead of appending to it;
        // children of other view types are skipped.
        tabList.clear();
        int childCount = navTab.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View itemView = navTab.getChildAt(i);
            if (itemView instanceof MainTabPagLayout) {
                tabList.add((MainTabPagLayout) itemView);
                MainTabLogger.logInfo("MainTabController", "tab: " + itemView.toString());
            }
        }
        MainTabLogger.logInfo("MainTabController", "mTabList.size(): " + tabList.size());
    }

    public void refreshTabs() {
        // 按当前皮肤刷新底部导航的文字颜色、默认图片和显示状态
        ColorStateList tabTextColor = Config.UserConfig.getSkinId(context).equals("1000")||Config.UserConfig.getSkinId(context).equals("99999999")
                ? ResourcesCompat.getColorStateList(context.getResources(), R.color.skin_set_maintab_free_textcolor, null)
                : ResourcesCompat.getColorStateList(context.getResources(), R.color.selector_maintab_textcolor, null);
        // The loop index is passed as a position, which again relies on positions 0 to size-1;
        // each call scans the list for the matching tab.
        for (int i = 0; i < tabList.size(); i++) {
            setTabTextColor(tabTextColor, i);
        }
        setDefaultTabImages();
        updateTabVisibility();
    }

    /**
     * Clears every tab's background; endSwitchAnim is the matching call that restores the
     * backgrounds from the pag.
     */
    public void startSwitchAnim() {
        if (tabList.size() <= 0) {
            MainTabLogger.logError("MainTabController", "onSwitchAnimStart mTabList is empty!");
            return;
        }

        for (MainTabPagLayout tab : tabList) {
            if (tab.getMainTabInfo() == null) {
                MainTabLogger.logError("MainTabController", "onSwitchAnimStart mainTabInfo is null!");
                continue;
            }
            tab.clearBackground();
        }
    }

    public void endSwitchAnim() {
        if (tabList.size() <= 0) {
            MainTabLogger.logError("MainTabController", "onSwitchAnimStart mTabList is empty!");
            return;
        }

        for (MainTabPagLayout tab : tabList) {
            if (tab.getMainTabInfo() == null) {
                MainTabLogger.logError("MainTabController", "onSwitchAnimStart mainTabInfo is null!");
                continue;
            }
            tab.setBackgroundFromPag();
        }
    }

    private void setDefaultTabImages() {
        for (MainTabPagLayout tab : tabList) {
            // Unlike the other loops, this one does not check MainTabInfo, so a tab without info
            // still gets setDefaultViewImage.
            if (tab == null) {
                continue;
            }
            tab.setDefaultViewImage();
        }
    }

    private void updateTabVisibility() {
        if (tabList.size() <= 0) {
            MainTabLogger.logError("MainTabController", "handleTabVisible mTabList is empty!");
            return;
        }

        for (MainTabPagLayout tab : tabList) {
            if (tab.getMainTabInfo() == null) {
                MainTabLogger.logError("MainTabController", "handleTabVisible mainTabInfo is null!");
                continue;
            }
            tab.refreshSkin();
        }
    }

    public void setTabTipVisible(int state, int pos) {
        // Only positive states are forwarded, and each tab's setTipVisibility decides what they
        // mean. For example, MainTabFeed shows its tip on 1 and hides it on 2, while the other
        // tabs always hide theirs.
        if (state <= 0) {
            MainTabLogger.logError("MainTabController", "setTipVisible state <= 0 state: " + state);
            return;
        }

        if (pos < 0 || pos >= tabList.size()) {
            MainTabLogger.logError("MainTabController", "setTipVisible pos error pos: " + pos);
            return;
        }

        for (MainTabPagLayout tab : tabList) {
            MainTabInfo mainTabInfo = tab.getMainTabInfo();
            if (mainTabInfo == null) {
                MainTabLogger.logError("MainTabController", "setTipVisible mainTabInfo is null! pos: " + pos);
                continue;
            }
            if (mainTabInfo.getPos() == pos) {
                tab.setTipVisibility(state);
                MainTabLogger.logInfo("MainTabController", "pos: " + pos);
                // Stops at the first tab with that position, so a duplicated position updates only
                // the earlier tab in the list.
                break;
            }
        }
    }


    /**
     * Applies the colors to at most one tab, the first whose position equals pos.
     */
    private void setTabTextColor(ColorStateList colorStateList, int pos) {
        if (pos < 0 || pos >= tabList.size()) {
            MainTabLogger.logError("MainTabController", "setColor pos error pos: " + pos);
            return;
        }

        for (MainTabPagLayout tab : tabList) {
            MainTabInfo mainTabInfo = tab.getMainTabInfo();
            if (mainTabInfo == null) {
                MainTabLogger.logError("MainTabController", "setColor mainTabInfo is null! pos: " + pos);
                continue;
            }

            if (mainTabInfo.getPos() == pos) {
                tab.setTextColor(colorStateList);
                break;
            }
        }
    }
}

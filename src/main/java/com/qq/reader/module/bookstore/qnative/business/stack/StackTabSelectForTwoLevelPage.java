/*
 * Selects tabs on a second-level page by matching the bundle's URL_BUILD_PERE_RANK value against
 * each sub-tab's rank flag, scanning tabs and then sub-tabs in order. getTabIndex returns the
 * first-level index of the first match, and getSubTabIndex returns that match's position inside
 * its tab; both return 0 when nothing matches. Nothing is remembered here: only setRankCateId
 * writes to Config.UserConfig, and the other setters do nothing.
 */
package com.qq.reader.module.bookstore.qnative.business.stack;

import android.os.Bundle;

import com.qq.reader.appconfig.Config;
import com.qq.reader.module.bookstore.qnative.model.BookStackTabInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 二级页获取默认选中tab的类
 **/
public class StackTabSelectForTwoLevelPage implements StackTabSelect {
    //获取外界传入的bundle
    private Bundle bundle;
    //接口返回的tabList
    private List<BookStackTabInfo.TabLv1> tabList;

    public StackTabSelectForTwoLevelPage(Bundle bundle, List<BookStackTabInfo.TabLv1> list) {
        if (bundle == null) {
            this.bundle = new Bundle();
        } else {
            this.bundle = bundle;
        }
        if (list == null) {
            tabList = new ArrayList<>();
        } else {
            tabList = list;
        }
    }

    @Override
    public int getTabIndex() {
        // A missing key yields "", which matches only a sub-tab whose rank flag is also "".
        if (bundle != null) {
            String rankURL = bundle.getString("URL_BUILD_PERE_RANK", "");
            for (int i = 0; i < tabList.size(); i++) {
                List<BookStackTabInfo.TabLv2> subTabs = tabList.get(i).getSubTabs();
                for (BookStackTabInfo.TabLv2 lv2 : subTabs) {
                    if (rankURL.equals(lv2.getRankFlag())) {
                        return i;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * The tabIndex argument is ignored. The scan repeats getTabIndex's order, so both methods
     * agree on the same first match. For example, a match at tab 2, sub-tab 1 gives 2 and 1.
     */
    @Override
    public int getSubTabIndex(int tabIndex) {
        if (bundle != null) {
            int i, j, size;
            String rankURL = bundle.getString("URL_BUILD_PERE_RANK", "");
            for (i = 0; i < tabList.size(); i++) {
                List<BookStackTabInfo.TabLv2> subTabs = tabList.get(i).getSubTabs();
                size = subTabs.size();
                for (j = 0; j < size; j++) {
                    if (rankURL.equals(subTabs.get(j).getRankFlag())) {
                        return j;
                    }
                }
            }
        }
        return 0;
    }

    @Override
    public String getActionId() {
        // The action id comes from KEY_RANK_ID, or "" when the key is absent.
        return bundle.getString("KEY_RANK_ID", "");
    }

    @Override
    public void setActionId(String actionId) {

    }

    @Override
    public void setTabIndex(int tabIndex) {
    }

    @Override
    public String getRankCateId() {
        return null;
    }

    @Override
    public int getDefaultSubTabIndex(int tabIndex) {
        // Unlike the home-page variant, no default is configured, and -1 is returned unclamped.
        return -1;
    }

    @Override
    public void setRankCateId(String rankCateId) {
        Config.UserConfig.setStackRankCateId(rankCateId);
    }

    @Override
    public void setSubTabIndex(int subTabIndex) {

    }


}

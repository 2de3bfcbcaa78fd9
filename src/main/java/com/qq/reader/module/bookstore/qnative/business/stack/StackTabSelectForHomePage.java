/*
 * Chooses which first-level and second-level bookstore tab the home page selects, reading
 * remembered choices from Config.UserConfig and falling back to login state or a configured
 * default. For the action id and rank category id, a non-empty value in the bundle passed in wins
 * over the stored one. Indices are checked against the tab list passed in, and out-of-range values
 * become 0. Setters write back to Config.UserConfig, so later instances read what earlier ones
 * stored.
 */
package com.qq.reader.module.bookstore.qnative.business.stack;

import android.os.Bundle;
import android.text.TextUtils;

import com.qq.reader.appconfig.Config;
import com.qq.reader.common.Init;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.login.client.api.model.LoginUser;
import com.qq.reader.module.bookstore.qnative.model.BookStackTabInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 主页书城获取默认选中Tab的类
 **/
public class StackTabSelectForHomePage implements StackTabSelect {
    //获取外界传入的bundle
    private Bundle bundle;
    //接口返回的tabList
    private List<BookStackTabInfo.TabLv1> tabList;

    /**
     * A null bundle or list is replaced with an empty one, so the size checks and bundle reads
     * below need no null check of their own.
     */
    public StackTabSelectForHomePage(Bundle bundle, List<BookStackTabInfo.TabLv1> list) {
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

    /**
     * 设置默认选中tab的主页书城的actionId
     * @param actionId String
     */
    @Override
    public void setActionId(String actionId) {
        Config.UserConfig.setStackActionId(actionId);
    }

    /**
     * 获取默认选中的tab的位置，优先级：用户记忆的tab位置，按登录态的默认位置，越界时取第一个位置
     * @return tabIndex
     */
    @Override
    public int getTabIndex() {
        int tabIndex = Config.UserConfig.getStackTabIndex(Init.getApplicationContext());
        // A negative stored index means nothing is remembered. A user who is not logged in, or
        // whose login state is not ok, defaults to tab 1; a logged-in user defaults to tab 0.
        if (tabIndex < 0) {
            LoginUser loginUser = LoginManager.getLoginUser();
            if (loginUser == null || !loginUser.isLoginStateOk()) {
                tabIndex = 1;
            } else {
                tabIndex = 0;
            }
        }
        // The result is clamped to the tab list. For example, a stored 3 with two tabs gives 0; a
        // logged-out default of 1 with a single tab also gives 0.
        return tabIndex >= 0 && tabIndex < tabList.size() ? tabIndex : 0;
    }

    /**
     * 设置默认选中tab为主页书城的位置
     * @param tabIndex 位置
     */
    @Override
    public void setTabIndex(int tabIndex) {
        Config.UserConfig.setStackTabIndex(Init.getApplicationContext(), tabIndex);
    }

    @Override
    public int getSubTabIndex(int tabIndex) {
        // A remembered sub-tab position wins; the configured default is used only when the stored
        // value is negative.
        int subIndex = Config.UserConfig.getStackSubTabIndex(Init.getApplicationContext());
        if (subIndex < 0) {
            //没有用户记忆位置，获取外界配置的默认选中位置
            subIndex = getDefaultSubTabIndex(tabIndex);
        }
        // tabIndex must already be a valid index into tabList, because tabList.get is not guarded;
        // only the sub-index is range-checked. For example, a stored 5 under a tab with three
        // sub-tabs gives 0.
        return subIndex >= 0 && tabIndex >= 0 && subIndex < tabList.get(tabIndex).getSubTabs().size() ? subIndex : 0;
    }

    @Override
    public String getActionId() {
        // An empty or missing KEY_ACTIONID falls through to the stored action id.
        if (bundle != null) {
            String resultId = bundle.getString("KEY_ACTIONID");
            if (!TextUtils.isEmpty(resultId)) {
                return resultId;
            }
        }
        return Config.UserConfig.getStackActionId();
    }

    @Override
    public String getRankCateId() {
        if (bundle != null) {
            String cateId = bundle.getString("KEY_RANK_CATE_ID");
            if (!TextUtils.isEmpty(cateId)) {
                return cateId;
            }
        }
        return Config.UserConfig.getStackRankCateId();
    }

    @Override
    public int getDefaultSubTabIndex(int tabIndex) {
        // The stored default position is one-based, so 1 is subtracted. For example, a stored 2
        // gives sub-tab 1 when the tab has at least two sub-tabs; a stored 0 gives -1, which the
        // check turns into 0.
        int subIndex = Config.UserConfig.getStackDefaultSubTabPosition(Init.getApplicationContext()) - 1;
        return subIndex >= 0 && tabIndex >= 0 && subIndex < tabList.get(tabIndex).getSubTabs().size() ? subIndex : 0;
    }

    @Override
    public void setRankCateId(String rankCateId) {
        Config.UserConfig.setStackRankCateId(rankCateId);
    }

    @Override
    public void setSubTabIndex(int subTabIndex) {
        Config.UserConfig.setStackSubTabIndex(Init.getApplicationContext(), subTabIndex);
    }
}

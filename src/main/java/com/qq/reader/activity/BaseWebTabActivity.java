/*
 * Hosts a tabbed page whose current fragment receives menu, key, result and statistics handling.
 * Pressing the menu key builds a bottom menu with a refresh item. A click on that menu cancels the
 * menu and passes the item id to handleMenuItem. Refresh reloads the current fragment when it is a
 * WebBrowserFragment. Activity results go to the fragment of the current page before the base
 * class sees them. Statistics are reported on resume only when a subclass turns them on.
 */
package com.qq.reader.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.common.utils.IStatistics;
import com.qq.reader.common.web.IWebPageActionHandle;
import com.qq.reader.module.bookstore.qweb.fragment.WebBrowserFragment;
import com.qq.reader.view.ProgressDialogHelper;
import com.qq.reader.view.linearmenu.LinearBaseMenu;
import com.qq.reader.view.linearmenu.LinearMenuOfBottom;
import com.xx.reader.R;
import com.xx.reader.common.stat.ServerLog;

public abstract class BaseWebTabActivity extends AbsBaseTabActivity
        implements IWebPageActionHandle, IStatistics {
    
    public static final int MENU_ID_REFRESH = 0;
    
    public static final int MENU_ID_EXIT = 3;
    
    private LinearMenuOfBottom menu;
    
    public LinearBaseMenu getMenu(){
        // A fresh menu is built on every call and replaces the field, so the listener below always
        // cancels the instance that was just shown.
        menu = new LinearMenuOfBottom(this);
        menu.addMenuItem(MENU_ID_REFRESH, "刷新", null);
        menu.setMenuListener(new LinearBaseMenu.OnLinearMenuListener() {
            @Override
            public boolean onMenuItemClick(int featureId, Bundle args) {
                menu.cancel();
                // The menu is cancelled before the action runs, and handleMenuItem's result
                // becomes the click result.
                return handleMenuItem(featureId, args);
            }
        });
        menu.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                getWindow().closeAllPanels();
            }
        });
        return menu;
    }
    
    /**
     * Only MENU_ID_REFRESH is handled here, and any other id returns false, so subclasses override
     * this to support ids such as MENU_ID_EXIT. The refresh is logged even when the current
     * fragment is not a WebBrowserFragment and nothing is reloaded.
     */
    protected boolean handleMenuItem(int featureId, Bundle args){
        Fragment fragment = getCurFragment();
        switch(featureId){
            case MENU_ID_REFRESH:
                if(fragment instanceof WebBrowserFragment){
                    ((WebBrowserFragment) fragment).refresh();
                }
                ServerLog.i(1, 2);
                return true;
        }
        return false;
    }
    
    @Override
    public void showProgress(@StringRes int msgId) {
        ProgressDialogHelper.show(this, msgId);
    }
    
    public void setTouched(boolean touched){
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarding happens only when the adapter, the pager and a fragment for the current page
        // all exist.
        if(mAdapter != null && viewPager != null && mAdapter.getFragmentOrNull(viewPager.getCurrentItem())!=null)
            mAdapter.getFragmentOrNull(viewPager.getCurrentItem()).onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key still falls through to super after showing the menu. The back key returns
        // true, so super's default back handling never runs.
        if(keyCode==KeyEvent.KEYCODE_MENU){
            getMenu().show();
        }else if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public void doPageAction(String actionType) {
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // This is off by default. The page name is set only when it is non-empty, so the default
        // null leaves the manager's current name untouched.
        if(isNeedStatistics()){
            StatisticsManager.getInstance().onPageResume();
            String pageName = getStatisticsPageName();
            if(!TextUtils.isEmpty(pageName)){
                StatisticsManager.getInstance().setPageName(pageName);
            }
        }
    }
    
    @Override
    protected int getLayoutResourceId() {
        return R.layout.common_web_tab_layout;
    }
    
    public boolean isNeedStatistics() {
        return false;
    }

    public String getStatisticsPageName() {
        return null;
    }
}

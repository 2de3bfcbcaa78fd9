/*
 * A follow-list tab screen that picks its starting tab from the intent and reports event_z510 with
 * the tab index and an ownership flag, both on creation and on each page selection within the
 * "page_follow_list" page.
 */
package com.qq.reader.module.usercenter.activity;

import android.os.Bundle;

import androidx.annotation.StringRes;

import com.qq.reader.module.bookstore.qnative.activity.NativeNewTabTwoLevelActivity;
import com.qq.reader.view.ProgressDialogHelper;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;

import java.util.HashMap;

public class UserFollowListActivity extends NativeNewTabTwoLevelActivity {

    /***
     * 埋点需要
     */
    private int ownFlag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Nothing is read or reported when the intent carries no extras.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            try {
                if (bundle.containsKey("KEY_ACTIONTAG")) {
                    // KEY_ACTIONTAG is 1-based text, so "2" selects index 1. A non-numeric value
                    // throws, resets the index to 0 and skips the "isOwn" read below.
                    tabIndex = Integer.parseInt(bundle.getString("KEY_ACTIONTAG")) - 1;
                }
                if (bundle.containsKey("isOwn")) {
                    ownFlag = bundle.getInt("isOwn", -1);
                }
            } catch (Exception e) {
                tabIndex = 0;
            }

            HashMap<String, String> dataMap = new HashMap<>();
            // Negative indexes are reported as 0; for example, KEY_ACTIONTAG "0" gives -1, which
            // is sent as "0".
            dataMap.put("tab", "" + Math.max(tabIndex, 0));
            dataMap.put("isOwn",ownFlag+"");
            RDM.stat("event_z510",dataMap,ReaderApplication.getApplicationImp());
        }
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        // The tabIndex field is reported, not position, and only for the "page_follow_list" page.
        if("page_follow_list".equals(pageName)){
            HashMap<String, String> dataMap = new HashMap<>();
            dataMap.put("tab", "" + tabIndex);
            dataMap.put("isOwn",ownFlag+"");
            RDM.stat("event_z510",dataMap,ReaderApplication.getApplicationImp());
        }
    }

    @Override
    public void showProgress(@StringRes int resId) {
        ProgressDialogHelper.show(this, resId);
    }
}

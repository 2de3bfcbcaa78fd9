/*
 * Shows the account page as a single web tab on top of BaseWebTabActivity. initTabList registers a
 * WebBrowserFragment tab whose "book_url" argument is the URL from OldServerUrl.getMyAccountUrl,
 * and sets the tab bar height. onCreate styles the tab strip's indicator and then hides the strip.
 * The top bar title is fixed.
 */
package com.qq.reader.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.module.bookstore.qweb.fragment.WebBrowserFragment;
import com.qq.reader.view.ProgressDialogHelper;
import com.qq.reader.widget.TabInfo;
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.xx.pay.R;

import java.util.HashMap;

public class ProfileAccountActivity extends BaseWebTabActivity {


    @Override
    public View getLocalTitleView(int position) {
        // tabList.get throws if position is beyond the tabs added in initTabList. The tab item is
        // inflated without a parent.
        TabInfo tabInfo = tabList.get(position);
        View view = getLayoutInflater().inflate(R.layout.profileaccount_tab_item, null);
        ((TextView) view.findViewById(R.id.tab_text)).setText(tabInfo.title);
        // Pads tabViews with nulls so the position exists before set(). For example, size 0 and
        // position 2 adds three nulls, then index 2 is filled.
        if (tabViews.size() > position) {
            tabViews.set(position, view);
        } else {
            while (tabViews.size() <= position) {
                tabViews.add(null);
            }
            tabViews.set(position, view);
        }
        return view;
    }

    @Override
    protected void initTabList(Bundle savedInstanceState) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("book_url", OldServerUrl.getMyAccountUrl(this));
        // The tab gets empty strings for its title fields. Its map carries the URL under
        // "book_url".
        tabList.add(new TabInfo(WebBrowserFragment.class, "", "", map));

        // The cast requires tabsLayout to sit in a LinearLayout. Any other parent's params would
        // throw ClassCastException.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tabsLayout.getLayoutParams();
        layoutParams.height = getResources().getDimensionPixelOffset(R.dimen.common_dp_40);
        tabsLayout.setLayoutParams(layoutParams);
        //通过设置Padding消除掉底部间隔
        tabStrip.setIndicatorBottomPadding(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tabStrip.setIndicatorColorResource(R.color.textcolor_white);
        tabStrip.setIndicatorHeight(getResources().getDimensionPixelOffset(R.dimen.common_dp_2));
        // The strip is hidden after styling, so the single tab shows no tab header.
        tabStrip.setVisibility(View.GONE);
    }

    @Override
    protected String getTopBarTitle() {
        return "我的账户";
    }

    @Override
    protected int getLayoutResourceId() {
        return com.xx.reader.R.layout.common_web_tab_layout;
    }

    @Override
    public boolean iSsetCurrentTitle() {
        // Always true, whatever the tab state.
        return true;
    }

    @Override
    public void onUserInteraction() {
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }

    @Override
    public void setSelectTitle(int selectFrom, int selectTo) {

    }

    @Override
    public void showProgress(@StringRes int messageId) {
        // Shows the progress dialog through ProgressDialogHelper with the given string resource.
        ProgressDialogHelper.show(this, messageId);
    }
}

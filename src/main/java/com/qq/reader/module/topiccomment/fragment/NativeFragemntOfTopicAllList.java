/*
 * Refreshable list fragment that picks its page id from the entry bundle and hides the shared
 * title bar. An action tag of "allTopicList" selects the all-topics page; any other value, or
 * none, selects "myTopicList".
 */
package com.qq.reader.module.topiccomment.fragment;

import android.view.View;

import com.qq.reader.module.bookstore.qnative.fragment.NativeGeneralRefreshListFragment;
import com.xx.reader.R;

public class NativeFragemntOfTopicAllList extends NativeGeneralRefreshListFragment {

    @Override
    public String getDynamicPageId() {
        String actionTag = this.mEnterBundle.getString("KEY_ACTIONTAG");
        if ("allTopicList".equals(actionTag)) {
            return "allTopicList";
        } else {
            return "myTopicList";
        }
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        // Runs after the base class has built its views, then hides the common title bar inside
        // the fragment's root view.
        mRootView.findViewById(R.id.common_titler).setVisibility(View.GONE);
    }
}

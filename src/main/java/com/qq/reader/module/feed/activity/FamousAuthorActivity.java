package com.qq.reader.module.feed.activity;

import android.os.Bundle;

import com.qq.reader.activity.AbsBaseTabActivity;
import com.qq.reader.module.sns.question.fragment.NativeFamousAuthorSayFragment;
import com.qq.reader.widget.TabInfo;
import com.xx.reader.R;

import java.util.HashMap;

/**
 * The famous authors' home (what JumpActivityUtil.goToFamousAuthorSayHome opens): the authors'
 * audio question page (NativeFamousAuthorSayPage, page name "famous_author_say") in
 * NativeFamousAuthorSayFragment, whose list tints the tab row once it is scrolled.
 */
public class FamousAuthorActivity extends AbsBaseTabActivity {

    @Override
    protected int getLayoutResourceId() {
        return R.layout.common_web_tab_layout;
    }

    @Override
    protected String getTopBarTitle() {
        return getString(R.string.social_famous_author_say_title);
    }

    @Override
    protected void initTabList(Bundle savedInstanceState) {
        Bundle pageBundle = new Bundle();
        pageBundle.putString("KEY_JUMP_PAGENAME", "famous_author_say");
        HashMap<String, Object> args = new HashMap<String, Object>();
        args.put("key_data", pageBundle);
        tabList.add(new TabInfo(NativeFamousAuthorSayFragment.class, null, getTopBarTitle(), args));
    }
}

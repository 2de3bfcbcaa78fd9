package com.qq.reader.module.bookstore.qnative.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.PageManager;
import com.qq.reader.module.bookstore.qnative.listener.IEventListener;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.qweb.fragment.BaseFragment;
import com.xx.reader.R;

import java.util.HashMap;

/**
 * A second-level screen that shows one native page: the page that the intent's bundle names
 * (KEY_JUMP_PAGENAME), in the fragment class that the page asks for, under a title bar.
 */
public class NativeBookStoreTwoLevelActivity extends ReaderBaseActivity implements IEventListener {
    private static final String TAG = "NativeBookStoreTwoLevelActivity";
    protected Bundle enterBundle;
    protected Fragment mCurFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.native_two_level_activity);
        enterBundle = getIntent().getExtras();
        if (enterBundle == null) {
            enterBundle = new Bundle();
        }
        initViews(savedInstanceState);
    }

    protected void initViews(Bundle savedInstanceState) {
        TextView title = findViewById(R.id.profile_header_title);
        if (title != null) {
            title.setText(enterBundle.getString("LOCAL_STORE_IN_TITLE", ""));
        }
        View back = findViewById(R.id.profile_header_left_back);
        if (back != null) {
            back.setOnClickListener(v -> finish());
        }
        FragmentManager fm = getSupportFragmentManager();
        mCurFragment = fm.findFragmentByTag("fragment");
        if (mCurFragment == null) {
            mCurFragment = createFragment();
            if (mCurFragment != null) {
                fm.beginTransaction().add(R.id.fragment_content, mCurFragment, "fragment").commitAllowingStateLoss();
            }
        }
        initTabList(enterBundle);
    }

    /** A page whose fragment shows its own title bar with its back shows under that bar alone. */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        View own = mCurFragment == null || mCurFragment.getView() == null ? null
                : mCurFragment.getView().findViewById(R.id.profile_header_left_back);
        if (own != null && own.isShown()) {
            findViewById(R.id.title_layout).setVisibility(View.GONE);
        }
    }

    /** Sets up the title bar's extras for the page the bundle names; subclasses add theirs. */
    protected void initTabList(Bundle bundle) {
    }

    /** The fragment of the page the bundle names, holding that page; null when no page has that name. */
    private Fragment createFragment() {
        NativeBasePage page = PageManager.getInstance().createPage(enterBundle, this);
        if (page == null) {
            return null;
        }
        try {
            BaseFragment fragment = (BaseFragment) page.getFragmentClass().newInstance();
            HashMap<String, Object> args = new HashMap<>();
            args.put("key_data", enterBundle);
            args.put("LOCAL_STORE_HOLD_PAGE", page);
            fragment.setHashArguments(args);
            return fragment;
        } catch (Exception e) {
            Logger.e(TAG, "fragment of " + page + ": " + e);
            return null;
        }
    }

    public Fragment getCurFragment() {
        return mCurFragment;
    }

    protected void notifyData() {
    }

    /** Loads the shown page again from the server. */
    public void reLoadData() {
        if (mCurFragment instanceof com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentforOther) {
            ((com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentforOther) mCurFragment).reLoadData();
        }
    }

    public String getDynamicPageId() {
        return enterBundle == null ? null : enterBundle.getString("KEY_JUMP_PAGENAME");
    }

    /** Functions the page's fragment does not handle itself; subclasses take theirs. */
    @Override
    public void doFunction(Bundle bundle) {
        if (bundle != null && !android.text.TextUtils.isEmpty(bundle.getString("KEY_JUMP_PAGENAME"))) {
            // a card's action that names a page: that page on a screen of its own, for a result when the card asks
            android.content.Intent intent = new android.content.Intent(this, NativeBookStoreSecondpageActivity.class).putExtras(bundle);
            if (bundle.getBoolean("newactivitywithresult")) {
                startActivityForResult(intent, bundle.getInt("newactivitywithresult_requestcode"));
            } else {
                startActivity(intent);
            }
            return;
        }
        Logger.d(TAG, "doFunction not handled " + bundle);
    }
}

package com.qq.reader.module.bookstore.qnative.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.PageDataLoader;
import com.qq.reader.module.bookstore.qnative.PageManager;
import com.qq.reader.module.bookstore.qnative.listener.IEventListener;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeServerPage;
import com.qq.reader.module.bookstore.qweb.fragment.BaseFragment;

import java.util.HashMap;

/**
 * A fragment showing one native page. Its tab arguments give the page's bundle ("key_data") or
 * the page itself ("LOCAL_STORE_HOLD_PAGE"); it loads the page (PageDataLoader), takes what the
 * load task reports to its handler (500000 from the cache, 500001 from the server, 500004 failed)
 * and draws the cards (notifyData). Cards reach it as their IEventListener.
 */
public class NativePageFragment extends BaseFragment implements IEventListener {
    private static final String TAG = "NativePageFragment";

    public NativeBasePage mHoldPage;
    protected Bundle enterBundle;
    protected View mRootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        initEnterData();
        super.onCreate(savedInstanceState);
    }

    /** Reads the page's bundle and the page from the tab's arguments. */
    protected void initEnterData() {
        HashMap args = getHashArguments();
        Object data = args.get("key_data");
        if (data instanceof Bundle) {
            enterBundle = (Bundle) data;
        } else if (getArguments() != null) {
            enterBundle = getArguments().getBundle("key_data");
        }
        if (enterBundle == null) {
            enterBundle = new Bundle();
        }
        Object page = args.get("LOCAL_STORE_HOLD_PAGE");
        if (page instanceof NativeBasePage) {
            mHoldPage = (NativeBasePage) page;
            mHoldPage.setEventListener(this);
        } else if (mHoldPage == null) {
            mHoldPage = PageManager.getInstance().createPage(enterBundle, this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layout = getLayoutResId();
        if (layout == 0) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        mRootView = inflater.inflate(layout, container, false);
        initViews(mRootView);
        initViewsDataEvent();
        return mRootView;
    }

    /** The layout of the fragment; 0 for none. */
    public int getLayoutResId() {
        return 0;
    }

    protected void initViews(View view) {
    }

    protected void initViewsDataEvent() {
    }

    @Override
    public void onLoading() {
        // NativeCommonFragment posts its own loadPage after calling this
        if (!(this instanceof NativeCommonFragment)) {
            loadPage();
        }
    }

    /** Loads the page: at once from the cache when it can, else shows loading until the task reports. */
    protected void loadPage() {
        if (mHoldPage == null) {
            return;
        }
        if (PageDataLoader.getInstance().loadPage(getApplicationContext(), mHoldPage, getHandler(), false)) {
            notifyData();
        } else {
            showLoadingPage();
        }
    }

    /** Loads the page again from the server. */
    public void refresh() {
        if (mHoldPage != null) {
            onUpdate();
            PageDataLoader.getInstance().loadPage(getApplicationContext(), mHoldPage, getHandler(), true);
        }
    }

    @Override
    protected boolean handleMessageImp(Message msg) {
        switch (msg.what) {
            case 500000:
            case 500001:
                if (!interceptHandleNewData() && msg.obj instanceof NativeBasePage && mHoldPage != null) {
                    NativeBasePage page = (NativeBasePage) msg.obj;
                    if (page != mHoldPage) {
                        mHoldPage.copyFrom(page);
                        if (mHoldPage instanceof NativeServerPage) {
                            ((NativeServerPage) mHoldPage).onPageBound(page);
                        }
                    }
                    onUpdateEnd();
                    notifyData();
                }
                return true;
            case 500004:
                onUpdateEnd();
                showFailedPage();
                return true;
            default:
                return super.handleMessageImp(msg);
        }
    }

    /** True when the subclass takes the loaded page itself. */
    protected boolean interceptHandleNewData() {
        return false;
    }

    /** Draws the cards of the page. */
    public void notifyData() {
    }

    protected void onUpdate() {
    }

    protected void onUpdateEnd() {
    }

    protected void showLoadingPage() {
    }

    protected void showFailedPage() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mHoldPage != null) {
            mHoldPage.onActivityResult(requestCode, resultCode, data, getHandler());
        }
    }

    /** function_type 4 reloads the page; other functions go to the activity when it takes them. */
    @Override
    public void doFunction(Bundle bundle) {
        if (bundle.getInt("function_type") == 4) {
            refresh();
            return;
        }
        Activity activity = getActivity();
        if (activity instanceof IEventListener) {
            ((IEventListener) activity).doFunction(bundle);
        } else {
            Logger.d(TAG, "doFunction not handled " + bundle);
        }
    }

    @Override
    public Activity getFromActivity() {
        return getActivity();
    }
}

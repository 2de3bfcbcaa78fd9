/*
 * A list fragment that does not page. It turns off both pull gestures on the inherited list, uses
 * a fixed layout, and answers each loading callback by posting notifyData to the main thread
 * instead of running it in place.
 */
package com.qq.reader.module.bookstore.qnative.fragment;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.qq.reader.module.bookstore.qnative.page.impl.NativeCommonServerPage;
import com.xx.reader.R;

public class EndPagePenguinFragment extends NativeCommonXListFragment {
    /**
     * This handler is bound to the main looper, so notifyData runs on the UI thread whichever
     * thread calls onLoading.
     */
    private final Handler loadingHandler = new Handler(Looper.getMainLooper());
    private Runnable loadingRun = new Runnable() {
        @Override
        public void run() {
            notifyData();
        }
    };

    @Override
    protected String getListViewCrashTag() {
        return null;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        mXListView.setPullLoadEnable(false);
        mXListView.setPullRefreshEnable(false);
    }

    @Override
    protected boolean interceptHandleNewData() {
        return false;
    }

    @Override
    protected void onLoadFailed(NativeCommonServerPage loadingPage) {

    }

    @Override
    public void onLoading() {
        if(loadingHandler != null){
            loadingHandler.post(loadingRun);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.localbooklist_noswipe_layout;
    }
}

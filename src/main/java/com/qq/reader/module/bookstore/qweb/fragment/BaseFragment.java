package com.qq.reader.module.bookstore.qweb.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.qq.reader.activity.ReaderBaseFragment;

import java.util.HashMap;

/**
 * Base of the bookstore's tab and page fragments. It keeps the tab's arguments (a HashMap the
 * pager gives it), knows whether it was resumed, is told when the pager shows or hides it
 * (dispatchShow / dispatchOnHide -> onFragmentResume / onFragmentPause), and loads its data once,
 * on create or when the pager asks (executeLoadData -> onPreLoad, onLoading).
 */
public class BaseFragment extends ReaderBaseFragment {

    private static final long LOAD_DELAY = 300;

    private HashMap<String, Object> hashArguments;
    private String title;
    private boolean callOnResumed;
    private boolean autoLoadOnCreate = true;
    private boolean loadExecuted;
    private final Runnable loadRunnable = this::executeLoadData;
    /** The child page that this fragment's pager shows now (set by the pager's setPrimaryItem). */
    public BaseFragment mCurrentChildFragment;

    /** The tab title the pager gives this fragment. */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setHashArguments(HashMap hashArguments) {
        this.hashArguments = hashArguments;
    }

    public HashMap getHashArguments() {
        if (hashArguments == null) {
            hashArguments = new HashMap<>();
        }
        return hashArguments;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (autoLoadOnCreate) {
            executeLoadData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        callOnResumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        callOnResumed = false;
    }

    /** Whether the fragment is between onResume and onPause. */
    public boolean hasCallOnResumed() {
        return callOnResumed;
    }

    /** The pager shows this fragment. */
    public void dispatchShow() {
        onFragmentResume();
    }

    /** The pager hides this fragment. */
    public void dispatchOnHide() {
        onFragmentPause();
    }

    /** The tab of this fragment was clicked while shown. */
    public void dispatchSameFragmentClick() {
        onSameTabClick();
    }

    public void onFragmentResume() {
    }

    public void onFragmentPause() {
    }

    /** True when the fragment used the back key itself. */
    public boolean onBackPress() {
        return false;
    }

    /** The activity holding the fragment finishes. */
    public void onActivityFinish() {
    }

    /** Whether the data loads in onCreate (a pager turns it off and loads when it shows the tab). */
    public void setAutoLoadOnCreate(boolean autoLoad) {
        autoLoadOnCreate = autoLoad;
    }

    /** Loads the data, once. */
    public void executeLoadData() {
        mHandler.removeCallbacks(loadRunnable);
        if (loadExecuted) {
            return;
        }
        loadExecuted = true;
        onPreLoad();
        onLoading();
    }

    public void executeLoadDataWithDelay() {
        mHandler.removeCallbacks(loadRunnable);
        mHandler.postDelayed(loadRunnable, LOAD_DELAY);
    }

    /** Drops a load that was asked for and has not started. */
    public void cancelLoadData() {
        mHandler.removeCallbacks(loadRunnable);
    }

    public void onPreLoad() {
    }

    public void onLoading() {
    }

    public void onLoadFinished() {
    }
}

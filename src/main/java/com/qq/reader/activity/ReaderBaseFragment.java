package com.qq.reader.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.tencent.theme.ISkinnableActivityProcessor;

/**
 * Base of the app's fragments: a main-thread handler whose messages go to handleMessageImp(), and
 * IOnResume/IOnPause, which follow what the user sees (resume/pause and show/hide as a main tab).
 */
public class ReaderBaseFragment extends Fragment {

    protected final Handler mHandler = new Handler(Looper.getMainLooper(), this::handleMessageImp);

    private boolean userVisible;

    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Subclasses handle their messages here and return true for those they consumed.
     */
    protected boolean handleMessageImp(Message msg) {
        return false;
    }

    public Context getApplicationContext() {
        FragmentActivity activity = getActivity();
        return activity != null ? activity.getApplicationContext() : null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            dispatchVisible(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        dispatchVisible(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (isResumed()) {
            dispatchVisible(!hidden);
        }
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void dispatchVisible(boolean visible) {
        if (visible == userVisible) {
            return;
        }
        userVisible = visible;
        if (visible) {
            IOnResume();
        } else {
            IOnPause();
        }
    }

    /**
     * The page became visible to the user.
     */
    public void IOnResume() {
    }

    /**
     * The page stopped being visible to the user.
     */
    public void IOnPause() {
    }

    /**
     * Key events passed on by the hosting activity; true means consumed.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * The main tab that shows this page was clicked again.
     */
    public void onSameMainTabTabClick() {
    }

    /**
     * The main tab switched to this page, which was already created.
     */
    public void onNoInitSwitchCurrentMainTab() {
    }

    /**
     * Hook for the main-tab pages to show their pending dialogs; a plain page has none.
     */
    public void show4TabDialog(Activity activity) {
    }

    public void show4TabDialog(Activity activity, int dialogType) {
    }

    public boolean isNeedShowBrandExpansion(Activity activity) {
        return false;
    }

    /**
     * Pages that follow theme changes return their callback; null means the page ignores them.
     */
    protected ISkinnableActivityProcessor.Callback createThemeChangeCallBack() {
        return null;
    }

    public void showProgress(@StringRes int progressResId) {
    }
}

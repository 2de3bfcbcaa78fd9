package com.qq.reader.module.bookstore.qweb.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.statistics.data.model.DynamicPageIdProvider;
import com.qq.reader.view.dialog.handler.MainTabDialogControl;
import com.tencent.theme.ISkinnableActivityProcessor;

import java.util.HashMap;

/**
 * Base of the bookstore's tab and page fragments. It keeps the tab's arguments (a HashMap the
 * pager gives it), knows whether it was resumed, is told when the pager shows or hides it
 * (dispatchShow / dispatchOnHide -> onFragmentResume / onFragmentPause), and loads its data once,
 * on create or when the pager asks (executeLoadData -> onPreLoad, onLoading). It is also the base of
 * the app's fragments: a main-thread handler whose messages go to handleMessageImp(), resume and pause
 * hooks, the theme-change callback of the screen, and the main tab's "same tab clicked again".
 */
public class BaseFragment extends Fragment implements DynamicPageIdProvider {

    private static final long LOAD_DELAY = 300;

    /** Told when the page of a web fragment has finished loading. */
    public interface FragmentLoadListener {
        void onLoadingFinished(Bundle bundle);
    }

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
        IOnResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        callOnResumed = false;
        IOnPause();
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


    protected final Handler mHandler = new Handler(Looper.getMainLooper(), this::handleMessageImp);

    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Subclasses handle their messages here and return true for those they consumed.
     */
    protected boolean handleMessageImp(Message msg) {
        return false;
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public void IOnResume() {
    }

    public void IOnPause() {
    }

    /** The page id a dynamic page stat writes (pdid); a page whose id depends on its content overrides it. */
    @Override
    public String getDynamicPageId() {
        return null;
    }

    /** Called when the tab of this fragment is clicked while it is already shown. */
    public void onSameTabClick() {
    }

    /** The screen's reaction to a change of theme; null when it has none. */
    protected ISkinnableActivityProcessor.Callback createThemeChangeCallBack() {
        return null;
    }

    /** Shows a waiting dialog with this message; screens that show one override it. */
    public void showProgress(@StringRes int resId) {
    }

    /** The hosting activity when it is one of the app's screens, else null. */
    public Context getApplicationContext() {
        Activity activity = getActivity();
        return activity != null ? activity.getApplicationContext() : com.qq.reader.common.Init.applicationContext;
    }

    public ReaderBaseActivity getBaseActivity() {
        Activity activity = getActivity();
        return activity instanceof ReaderBaseActivity ? (ReaderBaseActivity) activity : null;
    }

    /** Shows or takes off the hosting screen's night mask while this page is shown. */
    public void setIsShowNightMask(boolean show) {
        ReaderBaseActivity activity = getBaseActivity();
        if (activity != null) {
            activity.setIsShowNightMask(show);
        }
    }

    /** Opens sign-in through the hosting screen; nothing happens without one. */
    public void startLogin() {
        ReaderBaseActivity activity = getBaseActivity();
        if (activity != null) {
            activity.startLogin();
        }
    }

    /** The task the hosting screen runs with the sign-in result. */
    public void setLoginNextTask(ILoginNextTask task) {
        ReaderBaseActivity activity = getBaseActivity();
        if (activity != null) {
            activity.setLoginNextTask(task);
        }
    }

    /** Key events the main screen passes to its shown tab first; true means consumed. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /** A main tab shows the dialogs of every type it takes. */
    public void show4TabDialog(Activity activity) {
        show4TabDialog(activity, getSupportDialogType());
    }

    /** Shows the tab's dialogs of this type; tabs that take dialogs override it. */
    public void show4TabDialog(Activity activity, int dialogType) {
    }

    /** Dialog types a main tab takes (bits); none unless the tab says otherwise. */
    public int getSupportDialogType() {
        return 0;
    }

    /** Whether the brand expansion may show over this tab; none by default. */
    public boolean isNeedShowBrandExpansion(Activity activity) {
        return false;
    }

    /** Called when the main screen switches to this tab before it was initialised. */
    public void onNoInitSwitchCurrentMainTab() {
    }

    /** True when the page lies under an immersive status bar, as its screen does unless it says otherwise. */
    public boolean needSetImmerseMode() {
        return !(getActivity() instanceof ReaderBaseActivity) || ((ReaderBaseActivity) getActivity()).isNeedImmerseMode();
    }
}

package com.qq.reader.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.view.WindowCompat;

import com.qq.reader.activity.readerbase.MyAlertDialogFragment;
import com.qq.reader.common.login.IFastLoginTask;
import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.common.receiver.EventReceiver;
import com.qq.reader.common.view.nightmode.NightModeConfig;
import com.qq.reader.view.LoginLoadingDialog;
import com.qq.reader.view.ProgressDialogHelper;
import com.qq.reader.view.ReaderToast;
import com.tencent.theme.ISkinnableActivityProcessor;

/**
 * Base of the app's activities: a main-thread handler whose messages go to handleMessageImp(),
 * the sign-in entry (startLogin, whose result goes to the pending mLoginNextTask), the loading
 * dialog, fragment dialogs built by createDialog, and receivers of this activity's results.
 */
public class ReaderBaseActivity extends AppCompatActivity implements MyAlertDialogFragment.DialogHost,
        ISkinnableActivityProcessor.Callback {

    /** Request code the login layer starts its sign-in screen with (LoginClientImpl). */
    public static final int REQUEST_CODE_LOGIN = 4098;
    /** Login results handed to the next task: signed in, or cancelled / failed. */
    public static final int LOGIN_RESULT_SUCCESS = 1;
    public static final int LOGIN_RESULT_CANCEL = 2;
    /** Display type of the sign-in screen when the caller names none (its default). */
    public static final int DEFAULT_LOGIN_TYPE = 7;
    /** The login layer's sign-in screen. */
    private static final String LOGIN_ACTIVITY = "com.qq.reader.login.client.impl.XXLoginActivity";
    /** Event code sent to the receivers with an ActivityResult for every onActivityResult. */
    public static final int EVENT_ACTIVITY_RESULT = 1001;
    /** Event code sent to the receivers when the gift list was refreshed (the data: its type). */
    public static final int EVENT_GIFT_LIST_REFRESH = 1002;
    /** Event code sent to the receivers when the signed-in account changed. */
    public static final int EVENT_SWITCH_ACCOUNT = 1003;

    protected Handler mHandler = new Handler(Looper.getMainLooper(), this::handleMessageImp);

    /** Runs once with the result of the next sign-in started from this activity. */
    public ILoginNextTask mLoginNextTask;
    private IFastLoginTask mFastLoginTask;
    private com.qq.reader.common.charge.IChargeNextTask mChargeNextTask;

    protected LoginLoadingDialog mProgressDialog;

    private final EventReceiver.ReceiverHelper<Object> eventReceivers = new EventReceiver.ReceiverHelper<>();
    private boolean swipeBackEnable = true;
    private boolean useAnimation = true;
    private String statPageName;

    /** What onActivityResult received, sent to the receivers as EVENT_ACTIVITY_RESULT. */
    public static class ActivityResult {
        public final ReaderBaseActivity activity;
        public final int requestCode;
        public final int resultCode;
        public final Intent data;

        public ActivityResult(ReaderBaseActivity activity, int requestCode, int resultCode, Intent data) {
            this.activity = activity;
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isLayoutFillWindow()) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        bindStatPageId();
    }

    /**
     * Binds this screen's page statistics once its content is set up; screens that report a page
     * id override it.
     */
    protected void bindStatPageId() {
    }

    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Subclasses handle their messages here and return true for those they consumed.
     */
    protected boolean handleMessageImp(Message msg) {
        return false;
    }

    public Context getContext() {
        return this;
    }

    public Activity getFromActivity() {
        return this;
    }

    /** True when the content is laid out under the status bar. */
    protected boolean isLayoutFillWindow() {
        return false;
    }

    /** True when the screen asks for the immersive status bar; the splash and reading screens don't. */
    public boolean isNeedImmerseMode() {
        return true;
    }

    /**
     * Opens the options menu as AppCompat's own panel does (onCreateOptionsMenu, then
     * onPrepareOptionsMenu, on AppCompat's menu): AppCompat's window callback refuses the
     * platform's options panel, whose menu is not AppCompat's.
     */
    @Override
    public void openOptionsMenu() {
        Menu menu = new MenuBuilder(this);
        if (onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu)) {
            onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        }
    }

    // ---- sign-in ----

    public void setLoginNextTask(ILoginNextTask task) {
        mLoginNextTask = task;
    }

    /** What to do once the charge this screen starts has ended. */
    public void setChargeNextTask(com.qq.reader.common.charge.IChargeNextTask task) {
        mChargeNextTask = task;
    }

    /** Told once whether the next sign-in (a fast login started with noDisplay) went through. */
    public void setFastLoginTask(IFastLoginTask task) {
        mFastLoginTask = task;
    }

    public void startLogin() {
        startLogin(-1);
    }

    /** loginFrom: the entry the sign-in is started from (for the sign-in screen's stats). */
    public void startLogin(int loginFrom) {
        startLogin(DEFAULT_LOGIN_TYPE, loginFrom, false);
    }

    /**
     * Opens the login layer's sign-in screen (XXLoginActivity) as its client does: the display
     * type, the entry, and noDisplay to start the given login type (1 QQ, 2 WeChat) without
     * showing the screen. The screen answers with RESULT_OK only after a sign-in went through.
     * Without the screen the sign-in counts as cancelled.
     */
    public void startLogin(int loginType, int loginFrom, boolean noDisplay) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(this, LOGIN_ACTIVITY));
        intent.putExtra("login_from", loginFrom);
        intent.putExtra("display_login_type", loginType);
        if (noDisplay) {
            intent.putExtra("is_no_display", true);
        }
        try {
            startActivityForResult(intent, REQUEST_CODE_LOGIN);
        } catch (ActivityNotFoundException e) {
            onLoginResult(LOGIN_RESULT_CANCEL);
        }
    }

    /** Hands the result to the pending next task, once. */
    private void onLoginResult(int result) {
        ILoginNextTask task = mLoginNextTask;
        mLoginNextTask = null;
        if (task != null) {
            task.onNextStep(result);
        }
        IFastLoginTask fastTask = mFastLoginTask;
        mFastLoginTask = null;
        if (fastTask != null) {
            if (result == LOGIN_RESULT_SUCCESS) {
                fastTask.onSuccess();
            } else {
                fastTask.onFailure();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_LOGIN) {
            onLoginResult(resultCode == RESULT_OK ? LOGIN_RESULT_SUCCESS : LOGIN_RESULT_CANCEL);
        }
        eventReceivers.sendEvent(EVENT_ACTIVITY_RESULT, new ActivityResult(this, requestCode, resultCode, data));
    }

    // ---- receivers of this activity's events ----

    /** The gift list was refreshed: the receivers hear of it with the list's type. */
    public void afterGiftListRefresh(int type) {
        eventReceivers.sendEvent(EVENT_GIFT_LIST_REFRESH, type);
    }

    /**
     * The signed-in account changed: tasks waiting for a sign-in or charge of the former account
     * are dropped, and the receivers hear of the change.
     */
    public void excuteOnSwitchAccount(Context context) {
        mLoginNextTask = null;
        mFastLoginTask = null;
        mChargeNextTask = null;
        eventReceivers.sendEvent(EVENT_SWITCH_ACCOUNT, context);
    }

    public void addEventReceiver(EventReceiver<Object> receiver) {
        eventReceivers.addReceiver(receiver);
    }

    public void removeEventReceiver(EventReceiver<Object> receiver) {
        eventReceivers.removeReceiver(receiver);
    }

    private View nightMaskView;

    /**
     * Lays a dim mask over the whole window while night mode is on (NightModeConfig), or takes it
     * off. The mask handles no touches, so the screen under it works as before.
     */
    public void setIsShowNightMask(boolean show) {
        ViewGroup decor = (ViewGroup) getWindow().getDecorView();
        if (show && NightModeConfig.isNightMode(this)) {
            if (nightMaskView == null) {
                nightMaskView = new View(this);
                nightMaskView.setBackgroundColor(0x80000000);
            }
            if (nightMaskView.getParent() == null) {
                decor.addView(nightMaskView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        } else if (nightMaskView != null && nightMaskView.getParent() instanceof ViewGroup) {
            ((ViewGroup) nightMaskView.getParent()).removeView(nightMaskView);
        }
    }

    /** A short toast of the given string resource over this activity. */
    public void showShortToast(int resId) {
        ReaderToast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    // ---- loading dialog ----

    public void showProgress(int msgId) {
        ProgressDialogHelper.show(this, msgId);
    }

    /** One loading dialog per activity; a later call shows it again with the new message. */
    public void showProgress(String message) {
        if (isFinishing()) {
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new LoginLoadingDialog(this);
        }
        mProgressDialog.setMessage(message == null ? "" : message);
        mProgressDialog.show();
    }

    public boolean isProgressDialogShowing() {
        return (mProgressDialog != null && mProgressDialog.isShowing()) || ProgressDialogHelper.isShowing(this);
    }

    public void progressCancel() {
        ProgressDialogHelper.dismiss(this);
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            try {
                mProgressDialog.cancel();
            } catch (IllegalArgumentException ignored) {
                // the window was already gone
            }
        }
        mProgressDialog = null;
    }

    // ---- fragment dialogs ----

    public void showFragmentDialog(int dialogId) {
        showFragmentDialog(dialogId, null);
    }

    public void showFragmentDialog(int dialogId, @Nullable Bundle args) {
        if (isFinishing()) {
            return;
        }
        MyAlertDialogFragment.newInstance(dialogId, args, this)
                .show(getSupportFragmentManager(), "dialog_" + dialogId);
    }

    @Nullable
    @Override
    public Dialog createDialog(int dialogId, Bundle dialogBundle) {
        return null;
    }

    @Override
    public void onFragmentDialogCancel(DialogInterface dialog) {
    }

    // ---- theme ----

    /** Before the screen's theme (day/night skin) changes; screens that restyle override it. */
    @Override
    public void onPreThemeChanged() {
    }

    /** After the screen's theme (day/night skin) changed; screens that restyle override it. */
    @Override
    public void onPostThemeChanged() {
    }

    // ---- window behaviour and stats ----

    private boolean useHomeSplash = true;

    public void setSwipeBackEnable(boolean enable) {
        swipeBackEnable = enable;
    }

    public boolean isSwipeBackEnable() {
        return swipeBackEnable;
    }

    /** The start-up screens: coming back to them from the home screen shows no splash of its own. */
    public void disableUseHomeSplash() {
        useHomeSplash = false;
    }

    public boolean isUseHomeSplash() {
        return useHomeSplash;
    }

    /** Opens and closes this activity without the window transition. */
    public void disableUseAnimation() {
        useAnimation = false;
        overridePendingTransition(0, 0);
    }

    @Override
    public void finish() {
        super.finish();
        if (!useAnimation) {
            overridePendingTransition(0, 0);
        }
    }

    public void setStatPageName(String pageName) {
        statPageName = pageName;
    }

    public String getStatPageName() {
        return statPageName;
    }

    /** A tag that tells this activity instance apart from every other one alive. */
    public String getUniqueTag() {
        return getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(this));
    }

    @Override
    protected void onDestroy() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        ProgressDialogHelper.dismiss(this);
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}

/*
 * Runs the sign-in screen: one-key phone login, SMS code login, password login and several
 * third-party paths. With the is_no_display extra it instead starts one path directly on a
 * translucent window with no layout. onCreate reads the extras, builds the views when displayed,
 * takes ILoginServerApi from YWRouter and registers itself as its listener, registers a receiver,
 * then calls checkTrailModeAndLogin. That call either finishes through trail mode, auto-starts a
 * login, or probes one-key eligibility to choose which of the three layouts is shown. Each start
 * method checks loginInProgress and agreementChecked, sets the flag and hands startLogin a Bundle
 * keyed by a numeric login_type. The outcome comes back through onLoginSuccess or onLoginError,
 * which clear the flag, notify loginCallback and pluginLoginNextTask, and may finish.
 */
package com.qq.reader.login.client.impl;

import com.xx.reader.R;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.api.IAppClientApi;
import com.qq.reader.api.IAppClientServerLogApi;
import com.qq.reader.common.Init;
import com.qq.reader.common.login.IPluginLoginNextTask;
import com.qq.reader.common.login.LoginService;
import com.qq.reader.common.stat.RDMStatMapUtil;
import com.qq.reader.common.stat.spider.AppStaticButtonStat;
import com.qq.reader.common.stat.spider.AppStaticPageStat;
import com.qq.reader.common.utils.NightModeUtil;
import com.qq.reader.common.view.nightmode.NightModeConfig;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.login.client.api.ExternalApi;
import com.qq.reader.login.client.api.define.LoginConfig;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.view.LoginLoadingDialog;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.ProgressDialogHelper;
import com.tencent.qmethod.pandoraex.monitor.ReceiverMonitor;
import com.tencent.qmethod.pandoraex.monitor.RelationBootMonitor;
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.xx.reader.api.service.IAccountService;
import com.xx.reader.appconfig.Debug;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.component.router.YWRouter;
import com.ixlefen.reader.login.server.api.ILoginListener;
import com.ixlefen.reader.login.server.api.ILoginServerApi;
import com.ixlefen.ywlogin.YWLogin;
import com.ixlefen.ywlogin.callbacks.DefaultYWCallback;
import com.ixlefen.ywlogin.model.IOperatorPreLogin;
import com.ixlefen.ywlogin.ui.phone.PhoneCodeConfig;
import com.ixlefen.ywlogin.ui.utils.KeyboardUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Implementing ILoginListener is what lets loginServerApi deliver results here once onCreate has
 * called addLoginListener(this); onDestroy calls loginServerApi.release().
 */
public class XXLoginActivity extends ReaderBaseActivity implements ILoginListener {

    /**
     * The value is the "what" of countdown messages handled in handleMessageImp;
     * handleSmsSendResult posts the first one with obj 60.
     */
    public static final int MESSAGE_HANDLE_COUNT_DOWN = 100;
    /**
     * Overwritten by readIntentExtras. autoLoginOrShow acts on it only in headless mode, where
     * only 1, 2 and 5 start anything; the default 7 starts nothing.
     */
    private int displayLoginType = 7;
    /**
     * Records which screen mode the user is in, for choosing stat events: 1 once the one-key
     * layout is shown, 2 once the phone-verify layout is shown or the change button is tapped.
     * With 0 the click handlers send no mode-specific event. The bundle login_type codes are a
     * separate value.
     */
    private int loginType = 0;
    private View accountLoginLayout;
    private CheckBox userAgreementCheckBox;
    private ImageView backIcon;
    private ImageView newUserGiftIcon;
    private TextView forgetPasswordText;
    private EditText accountInput;
    private EditText passwordInput;
    private ImageView showOrHidePasswordIcon;
    private View verifyToYwLoginView;
    private View ywAccountLoginChangeView;
    private View wxLoginView;
    private View qqLoginView;
    private View qidianLoginView;
    private View accountLoginButton;
    private View oneKeyLoginLayout;
    private TextView oneLoginNumberText;
    private View phoneVerifyLayout;
    private View phoneLoginOrBindButton;
    private TextView phoneAreaText;
    private ImageView phoneAreaArrowIcon;
    private EditText phoneInput;
    private EditText codeInput;
    private TextView sendCodeText;
    /**
     * Replaced by every SMS-send result, becoming null if the result lacks the key, and sent along
     * with the typed code in startPhoneCodeLogin.
     */
    private String phoneSendSessionKey = "";
    /**
     * In headless mode initViews is never called, so every view field stays null and this instance
     * finishes after an error or a cancelled progress dialog.
     */
    private boolean isNoDisplay;
    /**
     * Catches the broadcast whose action is registered in onCreate and hands its extras to the
     * login server with callback type 2. Results arriving through onActivityResult are tagged 1
     * instead.
     */
    private BroadcastReceiver thirdLoginReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent data) {
            // The broadcast may carry no extras, so an empty Bundle is used and still carries the
            // callback type.
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putInt("THIRD_LOGIN_SDK_CALLBACK_TYPE", 2);
            loginServerApi.startLoginWithBundle(XXLoginActivity.this, bundle);
        }
    };
    /**
     * Taken from the YW_READER_CALLBACK serializable extra and passed on to every child instance
     * this screen opens. onSuccess is called on success; onFailed on error or back press.
     */
    private IAccountService.LoginCallback loginCallback;
    private ILoginServerApi loginServerApi;

    /**
     * Blocks a second start while one is pending. Each start sets it just before startLogin;
     * onLoginSuccess, onLoginError and onResume clear it.
     */
    private boolean loginInProgress; // 登录中
    private View userAgreementLayout;
    private TextView oneLoginServiceText;
    private TextView userAgreementText;
    /**
     * Starts true. initViews overwrites it in displayed mode, while headless mode keeps true so
     * that auto-started logins pass the agreement check.
     */
    private boolean agreementChecked = true;
    /**
     * Read from the login_from extra, defaulting to -1, and reported as "origin" in the page,
     * attempt and success stat events.
     */
    private int loginFrom;

    /**
     * Static, so it is shared by all instances and outlives any one of them. It receives step 1
     * with the type on success and step 2 with the bundle's login_type on error.
     */
    private static IPluginLoginNextTask pluginLoginNextTask;

    /**
     * Switches between the shared PasswordTransformationMethod instance and plain text by
     * comparing identity, so any other current method counts as "not masked" and is replaced with
     * the mask. The icon follows the new state.
     */
    private void onPasswordVisibilityClick(View v) {
        if (passwordInput.getTransformationMethod() == PasswordTransformationMethod.getInstance()) {
            passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            showOrHidePasswordIcon.setImageResource(R.drawable.ic_show_password);
        } else {
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            showOrHidePasswordIcon.setImageResource(R.drawable.ic_hide_password);
        }

        // 保持光标位置在文本末尾
        passwordInput.setSelection(passwordInput.getText().length());

        EventTrackAgent.onClick(v);
    }

    /**
     * Opens the forgotten-password page in XXLoginWebActivity. The address is one of two fixed
     * values chosen by Debug.isPtEnvironment() and is nested as YW_WEB_LOGIN inside the
     * YW_WEB_BUNDLE extra.
     */
    private void onAccountValidateClick(View v) {
        String url;
        if (Debug.isPtEnvironment()) {
            url = "https://test-security.example/welcome/validateuser";
        } else {
            url = "https://security.example/welcome/validateuser";
        }
        Intent intent = new Intent(this, XXLoginWebActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("YW_WEB_LOGIN", url);
        intent.putExtra("YW_WEB_BUNDLE", bundle);

        startActivity(intent);

        EventTrackAgent.onClick(v);
    }

    private void onPasswordLoginClick(View v) {
        startPasswordLogin();
        EventTrackAgent.onClick(v);
    }

    /**
     * Opens a fresh instance of this activity in phone-verify mode (YW_LOGIN_ACTIVITY 2),
     * forwarding loginCallback. Its result under request 10000 reaches the forwarding branch of
     * onActivityResult.
     */
    private void onOneKeyChangeClick(View v) {
        loginType = 2;
        Intent intent = new Intent(XXLoginActivity.this, XXLoginActivity.class);
        intent.putExtra("YW_LOGIN_ACTIVITY", 2);
        if (loginCallback != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("YW_READER_CALLBACK", loginCallback);
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, 10000);
        EventTrackAgent.onClick(v);
    }

    private void onPhoneLoginOrBindClick(View v) {
        startPhoneCodeLogin();
        RDM.stat("event_A26", RDMStatMapUtil.getDefaultParams(), Init.applicationContext);
        EventTrackAgent.onClick(v);
    }

    private void onPhoneAreaClick(View v) {
        openPhoneAreaPicker();
        EventTrackAgent.onClick(v);
    }

    private void onPhoneAreaArrowClick(View v) {
        openPhoneAreaPicker();
        EventTrackAgent.onClick(v);
    }

    /**
     * Checks run in a fixed order: an empty area code returns silently, an empty number shows a
     * toast, an unchecked agreement shakes the agreement row. Only then is the number sent. The
     * button is not disabled here; the countdown disables it after a successful send.
     */
    private void onSendCodeClick(View v) {
        KeyboardUtils.hideSoftInput(this);
        String phoneArea = phoneAreaText.getText().toString().trim();
        if (TextUtils.isEmpty(phoneArea)) {
            EventTrackAgent.onClick(v);
            return;
        }
        String phoneInputText = phoneInput.getText().toString().trim();
        if (TextUtils.isEmpty(phoneInputText)) {
            showToast("请输入手机号");
            EventTrackAgent.onClick(v);
            return;
        }
        if (!agreementChecked) {
            hideSoftInput();
            showAgreementRequired();
            EventTrackAgent.onClick(v);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("PHONE_AREA", phoneArea);
        bundle.putString("PHONE_NUMBER", phoneInputText);
        // 51 is also the code used by one-key and code login, and onLoginError tests for it.
        bundle.putInt("login_type", 51);
        loginServerApi.verifyPhoneNumber(this, bundle, bundleResult -> onSmsSendCallback(bundleResult));
        RDM.stat("event_P82", null, Init.applicationContext);
        EventTrackAgent.onClick(v);
    }

    /**
     * The stat event depends on the current screen mode, not on whether startQqLogin actually
     * began; a tap ignored by its guards is still counted.
     */
    private void onQqLoginClick(View v) {
        startQqLogin();
        if (loginType == 1) {
            RDM.stat("event_A24", RDMStatMapUtil.getDefaultParams(), Init.applicationContext);
        } else if (loginType == 2) {
            RDM.stat("event_A28", RDMStatMapUtil.getDefaultParams(), Init.applicationContext);
        }
        EventTrackAgent.onClick(v);
    }

    private void onWxLoginClick(View v) {
        startWxLogin();
        if (loginType == 1) {
            RDM.stat("event_A23", RDMStatMapUtil.getDefaultParams(), Init.applicationContext);
        } else if (loginType == 2) {
            RDM.stat("event_A27", RDMStatMapUtil.getDefaultParams(), Init.applicationContext);
        }
        EventTrackAgent.onClick(v);
    }

    private void onSmsSendCallback(Bundle result) {
        handleSmsSendResult(result);
    }

    /**
     * Puts the toast just above codeInput: y equals the field's top on screen minus 3dp. If the
     * field's top is at 800 px and dpToPx(3) returns 9, the toast is placed at 791.
     */
    private void showAutoFillFailedToast() {
        int[] location = new int[2];
        codeInput.getLocationOnScreen(location);
        int offset = YWCommonUtil.dpToPx(3.0F);
        int yOffset = location[1] - offset;
        ReaderToast toast = new ReaderToast(Init.applicationContext, yOffset);
        toast.setDuration(0);
        toast.setMessage("一键登录失败，请手动输入验证码");
        toast.show();
    }

    /**
     * Pressing back while the progress dialog is up cancels it, and in headless mode also
     * finishes, since there is no layout behind it. Returning false reports the key as not
     * handled.
     */
    private boolean onProgressKeyDown(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            progressCancel();
            if (isNoDisplay) {
                finish();
            }
        }
        return false;
    }

    /**
     * Called at the end of onLoginError. A displayed screen stays open so the user can retry; a
     * headless one closes.
     */
    private void closeProgressAndFinish() {
        progressCancel();
        if (isNoDisplay) {
            finish();
        }
    }

    /**
     * userAgreementLayout exists only after initViews. The only callers run when agreementChecked
     * is false, which never happens in headless mode.
     */
    private void showAgreementRequired() {
        showToast("请先同意用户协议");
        Animation shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.login_agreement_shake);
        userAgreementLayout.startAnimation(shakeAnimation);
    }

    /**
     * A null result is ignored. Otherwise the session key is stored even when the send failed, and
     * any message is toasted (showToast drops null or empty text). The 60-second countdown starts
     * only on success.
     */
    private void handleSmsSendResult(Bundle result) {
        if (result == null) {
            return;
        }
        phoneSendSessionKey = result.getString("PHONE_SEND_SESSION_KEY");
        String toastMsg = result.getString("PHONE_TOAST_MSG", null);
        showToast(toastMsg);

        boolean success = result.getBoolean("PHONE_SEND_SUCCESS", false);
        if (success) {
            Message msg = mHandler.obtainMessage(XXLoginActivity.MESSAGE_HANDLE_COUNT_DOWN);
            // Starting at 60, handleMessageImp immediately shows 59 and counts down once a second;
            // it restores the button 60 seconds later.
            msg.obj = 60;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Uses code 51 with PHONE_LOGIN_IS_ONE_KEY set and attaches no number or code, unlike
     * startPhoneCodeLogin, which uses the same code.
     */
    private void startOneKeyLogin() {
        if (loginInProgress) {
            return;
        }
        if (!agreementChecked) {
            showAgreementRequired();
            return;
        }
        loginInProgress = true;
        showProgress(getString(R.string.accounts_loading));
        Bundle bundle = buildLoginBundle(51);
        bundle.putBoolean("PHONE_LOGIN_IS_ONE_KEY", true);
        loginServerApi.startLogin(XXLoginActivity.this, bundle);
    }

    /**
     * Runs the guards first, then reads the inputs. The area prefix is added unless it is empty or
     * exactly "+86": area "+852" with "12345678" sends "+85212345678", while "+86" sends the bare
     * number. The area text is not trimmed here, unlike in onSendCodeClick.
     */
    private void startPhoneCodeLogin() {
        if (loginInProgress) {
            return;
        }
        if (!agreementChecked) {
            hideSoftInput();
            showAgreementRequired();
            return;
        }
        String phone = phoneInput.getText().toString().trim();
        String code = codeInput.getText().toString().trim();
        String phoneArea = phoneAreaText.getText().toString();
        String phoneNumber = phone;
        if (!TextUtils.isEmpty(phoneArea) && !phoneArea.equals("+86")) {
            phoneNumber = phoneArea + phone;
        }

        if (TextUtils.isEmpty(phone)) {
            showToast("请输入手机号");
            return;
        }
        // Only emptiness is checked here; the button that leads here is enabled only once the code
        // has six or more characters.
        if (TextUtils.isEmpty(code)) {
            showToast("请输入正确的验证码");
            return;
        }

        showProgress(getString(R.string.accounts_loading));
        Bundle bundle = buildLoginBundle(51);
        bundle.putString("PHONE_NUMBER", phoneNumber);
        bundle.putString("PHONE_VERIFY_CODE", code);
        bundle.putString("PHONE_SEND_SESSION_KEY", phoneSendSessionKey);
        loginInProgress = true;
        loginServerApi.startLogin(XXLoginActivity.this, bundle);
    }

    /**
     * Code 50 is also the value initViews reads from LoginConfig to show the last-login badge on
     * this option.
     */
    private void startQdLogin() {
        if (loginInProgress) {
            return;
        }
        if (!agreementChecked) {
            showAgreementRequired();
            return;
        }
        loginInProgress = true;
        showProgress(getString(R.string.accounts_loading));
        loginServerApi.startLogin(this, buildLoginBundle(50));
    }

    /**
     * LoginClientImpl.externalApi may be null, in which case login proceeds directly. In trail
     * mode the callback decides: true finishes this activity with no login, false continues as
     * usual. activityLoginType is final so the anonymous callback can capture it.
     */
    private void checkTrailModeAndLogin(final int activityLoginType) {
        ExternalApi externalApi = LoginClientImpl.externalApi;
        if (externalApi == null) {
            autoLoginOrShow(activityLoginType);
            return;
        }
        //是否为试用模式
        if (externalApi.isTrailMode()) {
            externalApi.startTrailMode(XXLoginActivity.this, new ExternalApi.TrailModeCallback() {
                @Override
                public void onResult(boolean res) {
                    if (res) {
                        XXLoginActivity.this.finish();
                    } else {
                        autoLoginOrShow(activityLoginType);
                    }
                }
            });
        } else {
            autoLoginOrShow(activityLoginType);
        }
    }

    //QQ登录
    private void startQqLogin() {
        if (loginInProgress) {
            return;
        }
        if (!agreementChecked) {
            showAgreementRequired();
            return;
        }
        // Code 1 marks this path both in the login bundle and as origin2 in the attempt stat.
        loginInProgress = true;
        showProgress(getString(R.string.accounts_loading));
        loginServerApi.startLogin(XXLoginActivity.this, buildLoginBundle(1));

        // Reported only after startLogin is issued, so taps rejected by the guards are not
        // counted.
        reportLoginOrigin(loginFrom, 1);
    }

    /**
     * Every start path seeds its bundle here; the codes in use are 1, 2, 50, 51 and 52. The
     * parameter shadows the loginType field, which is left unchanged.
     */
    private Bundle buildLoginBundle(int loginType) {
        Bundle bundle = new Bundle();
        bundle.putInt("login_type", loginType);
        return bundle;
    }

    //微信登录
    private void startWxLogin() {
        if (loginInProgress) {
            return;
        }
        if (!agreementChecked) {
            showAgreementRequired();
            return;
        }
        loginInProgress = true;
        showProgress(getString(R.string.accounts_loading));
        loginServerApi.startLogin(XXLoginActivity.this, buildLoginBundle(2));

        reportLoginOrigin(loginFrom, 2);
    }

    /**
     * Uses the focused view's window token and does nothing when no view has focus.
     */
    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = getCurrentFocus();
        if (imm != null && v != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Returns the IAppClientApi isInitialized flag, which initViews uses as the checkbox default
     * before the intent extra can override it.
     */
    private boolean isUserAgreementAccepted() {
        return YWRouter.getProvider(IAppClientApi.class).isInitialized();
    }

    /**
     * Unlike the other paths, this one shows no progress dialog before calling startLogin. The
     * account and password are trimmed and sent under code 52.
     */
    private void startPasswordLogin() {
        if (loginInProgress) {
            return;
        }
        if (!agreementChecked) {
            hideSoftInput();
            showAgreementRequired();
            return;
        }
        String account = accountInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            showToast("请输入账号");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            showToast("请输入密码");
            return;
        }
        Bundle bundle = buildLoginBundle(52);
        bundle.putString("YW_LOGIN_ACCOUNT", account);
        bundle.putString("YW_LOGIN_PASSWORD", password);
        loginInProgress = true;
        loginServerApi.startLogin(XXLoginActivity.this, bundle);
    }

    /**
     * Stores the immersive-status-bar flag in the shared PhoneCodeConfig before the picker opens.
     * The picker is started with request 10101, and onActivityResult reads its "code" result.
     */
    private void openPhoneAreaPicker() {
        KeyboardUtils.hideSoftInput(this);
        ContentValues contentValues = new ContentValues();
        contentValues.put("extra_key_immersiveStatusBar", true);
        PhoneCodeConfig.getInstance().parseContentValues(contentValues);
        PhoneAreaActivity.Companion.start(this, 10101);
        overridePendingTransition(R.anim.login_slide_in_right, R.anim.login_slide_out_left);
    }

    /**
     * Runs before super.onCreate because isNoDisplay decides the theme, which has to be set first.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        //真实的登录类型
        displayLoginType = intent.getIntExtra("display_login_type", 7);
        isNoDisplay = intent.getBooleanExtra("is_no_display", false);
        loginFrom = intent.getIntExtra("login_from", -1);
    }

    /**
     * In headless mode, displayLoginType picks the path: 1, 2 and 5 start a login, and any other
     * value starts nothing. In displayed mode, the one-key probe decides the layout.
     */
    private void autoLoginOrShow(int activityLoginType) {
        if (isNoDisplay) {
            switch (displayLoginType) {
                case 1:
                    startQqLogin();
                    break;
                case 2:
                    startWxLogin();
                    break;
                case 5:
                    startQdLogin();
                default:
                    break;
            }
        } else {
            checkPhoneCanAutoLogin(activityLoginType);
        }
    }

    /**
     * The type comes from LoginClientManager, not from the bundle. accountChange has to be
     * computed before setLastLoginUin overwrites the previous uin it is compared with. It is then
     * broadcast as isAccountChanged together with loginSuccess.
     */
    @Override
    public void onLoginSuccess(@Nullable Bundle bundle) {
        String uid = loginServerApi.getLoginConfig("login_uin");
        int type = LoginClientManager.getInstance().getLoginType();
        LoginClientManager.getInstance().requestProfile();
        LoginService.notifyLoginSuccess(this, type, false, false, false);
        Logger.i("XXLoginActivity", "登录成功 loginType = " + type, true);
        boolean accountChange = YWRouter.getProvider(IAppClientApi.class).checkPermission(this, uid, LoginConfig.getLastLoginUin());
        LoginConfig.setLastLoginUin(uid);
        LoginConfig.setLastLoginType(type);
        Intent loginIntent = new Intent();
        loginIntent.setAction("com.xx.reader.loginok");
        loginIntent.putExtra("loginSuccess", true);
        loginIntent.putExtra("isAccountChanged", accountChange);
        RelationBootMonitor.sendBroadcast(this, loginIntent);
        setResult(RESULT_OK);
        loginInProgress = false;
        if (loginCallback != null) {
            loginCallback.onSuccess();
        }

        // The steps after finish use only fields and static state, so they still run correctly
        // while the activity is closing.
        finish();
        if (pluginLoginNextTask != null) {
            pluginLoginNextTask.onPluginNextStep(1, type);
        }
        reportLoginSuccessOrigin(loginFrom, String.valueOf(type));
    }

    /**
     * Clears the flag and reads login_type from the bundle, keeping -1 if there is no bundle. Code
     * 51 gets special handling: the send-code button is re-enabled only when its current text is
     * exactly six characters long. If the one-key layout was showing, the screen switches to code
     * entry and the error toast is suppressed.
     */
    @Override
    public void onLoginError(@Nullable Throwable throwable, @Nullable Bundle bundle) {
        loginInProgress = false;
        int loginType = -1;
        if (bundle != null) {
            loginType = bundle.getInt("login_type", -1);
            boolean showToast = true;
            if (loginType == 51) {
                String sendCodeTextString = sendCodeText.getText().toString();
                if (sendCodeTextString.length() == 6) {
                    sendCodeText.setEnabled(true);
                }
                showToast = !switchFromOneKeyIfVisible();
            }
            String errMsg = bundle.getString("errMsg", "");
            if (showToast && !TextUtils.isEmpty(errMsg)) {
                showToast(errMsg);
            }
        }
        Logger.e("XXLoginActivity", "登录失败 loginType = " + loginType, true);
        // onFailed is called on every error, even when the displayed screen stays open for another
        // attempt.
        if (loginCallback != null) {
            loginCallback.onFailed();
        }
        if (XXLoginActivity.pluginLoginNextTask != null) {
            XXLoginActivity.pluginLoginNextTask.onPluginNextStep(2, loginType);
        }
        closeProgressAndFinish();
    }

    /**
     * Only headless instances go on to suppress the closing transition. The SDK string is parsed,
     * and a parse failure is swallowed so finish still completes.
     */
    @Override
    public void finish() {
        super.finish();
        if (!isNoDisplay) {
            return;
        }
        try {
            String SDKVersion = android.os.Build.VERSION.SDK;
            if (SDKVersion != null && Integer.valueOf(SDKVersion) >= 5) {
                // 取消系统Activity过渡动画效果
                overridePendingTransition(0, 0);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Each message with a count above zero disables the button, shows count minus one and reposts
     * that value after 1000 ms. Starting at 60, the label reads 59 at once and 0 after 59 seconds,
     * and a message with 0 re-enables the button and restores the label one second later.
     */
    @Override
    protected boolean handleMessageImp(Message msg) {
        if (msg.what == MESSAGE_HANDLE_COUNT_DOWN) {
            int len = (Integer) msg.obj;
            if (len > 0) {
                sendCodeText.setEnabled(false);
                Message tmp = mHandler.obtainMessage();
                tmp.what = msg.what;
                tmp.obj = len - 1;

                sendCodeText.setText("已发送(" + tmp.obj + "秒)");
                mHandler.sendMessageDelayed(tmp, 1000);
            } else {
                sendCodeText.setEnabled(true);
                sendCodeText.setText("发送验证码");
            }
            return true;
        }
        return super.handleMessageImp(msg);
    }

    /**
     * Headless instances do not fill the window, which keeps the translucent theme transparent.
     */
    @Override
    protected boolean isLayoutFillWindow() {
        if (isNoDisplay) {
            return false;
        }
        return super.isLayoutFillWindow();
    }

    /**
     * Request 10101 with data sets the area code when a non-empty code came back. Every other
     * case, including children started with request 10000, is handed to the login server with
     * callback type 1.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10101 && data != null) {
            String code = data.getStringExtra("code");
            if (!TextUtils.isEmpty(code) && phoneAreaText != null) {
                phoneAreaText.setText(code);
            }
        } else {
            // 第三方登录回调
            Bundle bundle = new Bundle();
            bundle.putInt("ACTIVITY_REQUEST_CODE", requestCode);
            bundle.putInt("ACTIVITY_RESULT_CODE", resultCode);
            bundle.putParcelable("ACTIVITY_INTENT_DATA", data);
            bundle.putInt("THIRD_LOGIN_SDK_CALLBACK_TYPE", 1);
            loginServerApi.startLoginWithBundle(this, bundle);
        }
    }

    /**
     * The default back handling runs first, then the caller's callback is told the login failed.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (loginCallback != null) {
            loginCallback.onFailed();
        }
    }

    /**
     * Registration with XXLoginActivityCollector comes first, and unregistration happens in
     * onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        XXLoginActivityCollector.INSTANCE.register(this);

        readIntentExtras();
        int activityLoginType = getIntent().getIntExtra("YW_LOGIN_ACTIVITY", 0);
        if (Build.VERSION.SDK_INT != 26) {
            // 固定竖屏，Android 8.0 除外
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Headless instances set the translucent theme before super.onCreate, as Android requires,
        // and never inflate a layout. Displayed instances show a loading dialog that stays up
        // until showOneKeyLoginState cancels it.
        if (isNoDisplay) {
            disableUseAnimation();
            setTheme(R.style.LoginTranslucentTheme);
            super.onCreate(savedInstanceState);
            setSwipeBackEnable(false);
        } else {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.xx_layout_login);
            showProgress(getString(R.string.loading_word));
            initViews(activityLoginType);
        }

        // Obtained after initViews; the view listeners reach it only when clicked, and
        // checkTrailModeAndLogin runs after this line, so auto-started logins find it set.
        loginServerApi = YWRouter.getProvider(ILoginServerApi.class);
        loginServerApi.addLoginListener(this);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Stays null when the extra is absent, and every use is null-checked.
            loginCallback = (IAccountService.LoginCallback) bundle.getSerializable("YW_READER_CALLBACK");
        }


        // Registered as not exported, so only broadcasts from this app reach it. onDestroy
        // unregisters it through ReceiverMonitor.
        registerReceiver(thirdLoginReceiver, new IntentFilter("com.xx.reader.wxlogin.code"), Context.RECEIVER_NOT_EXPORTED);
        YWRouter.getProvider(IAppClientServerLogApi.class).reportLogEvent(13, 2);
        reportLoginPageOrigin();
        StatisticsBinder.bindActivityPage(this, new AppStaticPageStat("login_page"));

        // Runs last so that the server api, loginCallback and the receiver are all ready before
        // any login can start.
        checkTrailModeAndLogin(activityLoginType);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing the dialog here keeps it from outliving the activity window.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        ReceiverMonitor.unregisterReceiver(this, thirdLoginReceiver);
        XXLoginActivityCollector.INSTANCE.unregister(this);
        loginServerApi.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any return to this screen, such as back from a child screen or another app, permits a
        // fresh attempt even if no result callback arrived.
        loginInProgress = false; // 重置登录中状态
    }

    /**
     * Binds every view and listener, then shows a layout chosen from activityLoginType alone.
     * showOneKeyLoginState may later replace that layout once the one-key probe answers.
     */
    private void initViews(int activityLoginType) {
        View titler = findViewById(R.id.common_titler);
        titler.setBackground(null);
        backIcon = findViewById(R.id.profile_header_left_back);
        ImageView logo = findViewById(R.id.logo);
        logo.setImageResource(NightModeConfig.isNightMode(this) ? R.drawable.xx_login_logo_night : R.drawable.xx_login_logo);
        backIcon.setOnClickListener(v -> onBackClick(v));

        newUserGiftIcon = findViewById(R.id.login_new_user_gift_pop);
        // The gift badge shows unless LoginConfig marks it hidden, with its image chosen by dark
        // mode.
        if (!LoginConfig.isNewUserGiftHidden()) {
            if (NightModeUtil.isDarkMode()) {
                newUserGiftIcon.setImageResource(R.drawable.xx_new_user_gift_pop_dark);
            } else {
                newUserGiftIcon.setImageResource(R.drawable.xx_new_user_gift_pop_light);
            }
            newUserGiftIcon.setVisibility(View.VISIBLE);
        } else {
            newUserGiftIcon.setVisibility(View.GONE);
        }

        oneKeyLoginLayout = findViewById(R.id.one_key_login);
        oneLoginNumberText = findViewById(R.id.yw_one_login_number);
        oneLoginServiceText = findViewById(R.id.yw_one_login_service);
        userAgreementLayout = findViewById(R.id.user_agreement_layout);
        oneKeyLoginLayout.findViewById(R.id.yw_one_login_submit).setOnClickListener(v -> onOneKeyLoginClick(v));
        oneKeyLoginLayout.findViewById(R.id.yw_one_login_change).setOnClickListener(v -> onOneKeyChangeClick(v));

        phoneVerifyLayout = findViewById(R.id.root_login_by_phone_verify);
        phoneLoginOrBindButton = findViewById(R.id.ywlogin_phoneLoginOrBind);
        phoneLoginOrBindButton.setOnClickListener(v -> onPhoneLoginOrBindClick(v));
        // Stays disabled until codeInput holds at least six characters; the watcher below controls
        // it.
        phoneLoginOrBindButton.setEnabled(false);
        phoneAreaText = phoneVerifyLayout.findViewById(R.id.ywlogin_phoneArea);
        phoneAreaText.setOnClickListener(v -> onPhoneAreaClick(v));
        phoneAreaArrowIcon = phoneVerifyLayout.findViewById(R.id.ywlogin_phoneArea_arrow);
        phoneAreaArrowIcon.setOnClickListener(v -> onPhoneAreaArrowClick(v));
        // Wrapping and mutating gives this view its own tinted copy, so other users of the same
        // drawable resource keep their colour.
        Drawable arrowDrawable = getResources().getDrawable(R.drawable.editor_comment_unfold);
        arrowDrawable = tintDrawable(arrowDrawable, getResources().getColor(R.color.common_color_gray900));
        phoneAreaArrowIcon.setImageDrawable(arrowDrawable);
        phoneInput = phoneVerifyLayout.findViewById(R.id.ywlogin_phoneInput);
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        codeInput = phoneVerifyLayout.findViewById(R.id.ywlogin_codeInput);
        sendCodeText = phoneVerifyLayout.findViewById(R.id.ywlogin_sendCode);
        sendCodeText.setOnClickListener(v -> onSendCodeClick(v));
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s == null) {
                    return;
                }
                if (phoneLoginOrBindButton != null) {
                    // For example, "12345" keeps the button disabled and "123456" enables it.
                    phoneLoginOrBindButton.setEnabled(s.toString().length() >= 6);
                }
            }
        });

        qqLoginView = findViewById(R.id.login_qq);
        StatisticsBinder.bindStatistical(qqLoginView, new AppStaticButtonStat("login_by_qq"));
        qqLoginView.setOnClickListener(v -> onQqLoginClick(v));
        wxLoginView = findViewById(R.id.login_wx);
        StatisticsBinder.bindStatistical(wxLoginView, new AppStaticButtonStat("login_by_wx"));
        wxLoginView.setOnClickListener(v -> onWxLoginClick(v));
        qidianLoginView = findViewById(R.id.login_qidian);
        qidianLoginView.setOnClickListener(v -> onQdLoginClick(v));

        //上次登录view
        View lastLoginWx = findViewById(R.id.last_login_wx);
        View lastLoginQq = findViewById(R.id.last_login_qq);
        View lastLoginQd = findViewById(R.id.last_login_qd);
        // The stored type is the LoginClientManager type saved by onLoginSuccess. 50, 1 and 2
        // match the codes used by startQdLogin, startQqLogin and startWxLogin, and any other value
        // hides all three badges.
        int lastLoginType =LoginConfig.getLastLoginType();

        switch (lastLoginType) {
            case 50:
                lastLoginQq.setVisibility(View.GONE);
                lastLoginWx.setVisibility(View.GONE);
                lastLoginQd.setVisibility(View.VISIBLE);
                break;
            case 1:
                lastLoginQq.setVisibility(View.VISIBLE);
                lastLoginWx.setVisibility(View.GONE);
                lastLoginQd.setVisibility(View.GONE);
                break;
            case 2:
                lastLoginQq.setVisibility(View.GONE);
                lastLoginWx.setVisibility(View.VISIBLE);
                lastLoginQd.setVisibility(View.GONE);
                break;
            default:
                lastLoginQq.setVisibility(View.GONE);
                lastLoginWx.setVisibility(View.GONE);
                lastLoginQd.setVisibility(View.GONE);
                break;
        }
        userAgreementCheckBox = findViewById(R.id.user_agreement_checkbox);
        // The default comes from isUserAgreementAccepted, and the is_selected_user_protocol extra
        // overrides it when present. The listener is attached afterwards, so these setChecked
        // calls neither fire onAgreementCheckedChanged nor send its click stat.
        agreementChecked = isUserAgreementAccepted();
        userAgreementCheckBox.setChecked(agreementChecked);
        agreementChecked = getIntent().getBooleanExtra("is_selected_user_protocol", agreementChecked);
        userAgreementCheckBox.setChecked(agreementChecked);
        userAgreementCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onAgreementCheckedChanged(buttonView, isChecked));

        userAgreementText = findViewById(R.id.user_agreement_text);
        userAgreementText.setMovementMethod(LinkMovementMethod.getInstance());
        userAgreementText.setHighlightColor(Color.TRANSPARENT);
        // This generic text is replaced with operator-specific text when showOneKeyLoginState
        // finds one-key login available.
        SpannableStringBuilder protocolSpan = NoPwdLoginUtil.buildAgreementTextWithFlag(this, Color.WHITE, activityLoginType);
        userAgreementText.setText(protocolSpan);

        accountLoginLayout = findViewById(R.id.root_login_by_yw_account);
        verifyToYwLoginView = findViewById(R.id.verify_to_ywlogin);
        // Found inside oneKeyLoginLayout, so this button belongs to the one-key panel.
        ywAccountLoginChangeView = oneKeyLoginLayout.findViewById(R.id.yw_one_account_login_change);
        verifyToYwLoginView.setOnClickListener(v -> onOtherPhoneLoginClick(v));
        StatisticsBinder.bindStatistical(ywAccountLoginChangeView, new AppStaticButtonStat("login_by_password"));
        ywAccountLoginChangeView.setOnClickListener(v -> onPasswordAccountClick(v));
        StatisticsBinder.bindStatistical(verifyToYwLoginView, new AppStaticButtonStat("login_by_other_phone_page"));
        accountInput = findViewById(R.id.ywlogin_user_input);
        passwordInput = findViewById(R.id.ywlogin_user_password);
        showOrHidePasswordIcon = findViewById(R.id.show_or_hide_password);
        forgetPasswordText = findViewById(R.id.ywlogin_forget_password);
        accountLoginButton = findViewById(R.id.ywlogin_user_Login_ixlefen);

        StatisticsBinder.bindStatistical(accountLoginButton, new AppStaticButtonStat("login"));
        StatisticsBinder.bindStatistical(forgetPasswordText, new AppStaticButtonStat("forget_password"));

        // Only the password field is watched: the button is enabled whenever the password is
        // non-empty, whatever the account field holds.
        accountLoginButton.setEnabled(false);
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The eye icon is shown only while there is text to reveal.
                showOrHidePasswordIcon.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
                if (accountLoginButton == null) {
                    return ;
                }
                if (TextUtils.isEmpty(s)) {
                    accountLoginButton.setEnabled(false);
                } else {
                    accountLoginButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        showOrHidePasswordIcon.setOnClickListener(v -> onPasswordVisibilityClick(v));
        forgetPasswordText.setOnClickListener(v -> onAccountValidateClick(v));
        accountLoginButton.setOnClickListener(v -> onPasswordLoginClick(v));
        updateLoginLayout(activityLoginType);
    }

    /**
     * mutate() gives the wrapped drawable its own state, so the tint does not spread to other
     * drawables loaded from the same resource.
     */
    private Drawable tintDrawable(Drawable drawable, int color) {
        Drawable wrapped = DrawableCompat.wrap(drawable).mutate();
        DrawableCompat.setTint(wrapped, color);
        return wrapped;
    }

    /**
     * Reports RESULT_CANCELED and sends a stat event chosen by the screen mode. loginCallback is
     * not called here; only onBackPressed calls onFailed.
     */
    private void onBackClick(View v) {
        setResult(RESULT_CANCELED);
        finish();
        if (loginType == 1) {
            RDM.stat("event_P80", null, Init.applicationContext);
        } else if (loginType == 2) {
            RDM.stat("event_P87", null, Init.applicationContext);
        }
        EventTrackAgent.onClick(v);
    }

    /**
     * Null or empty text is dropped, so callers can pass optional server messages straight
     * through.
     */
    private void showToast(final String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        ReaderToast.makeTextWithMessage(getApplicationContext(), msg, 0).show();
    }

    /**
     * origin is loginFrom and origin2 is the path code, 1 or 2.
     */
    private void reportLoginOrigin(int origin, int origin2) {
        Map<String, String> params = new HashMap<>();
        params.put("origin", String.valueOf(origin));
        params.put("origin2", String.valueOf(origin2));
        RDM.stat("event_C352", params, this);
    }

    private void onOneKeyLoginClick(View v) {
        startOneKeyLogin();
        RDM.stat("event_A21", RDMStatMapUtil.getDefaultParams(), Init.applicationContext);
        EventTrackAgent.onClick(v);
    }

    private void reportLoginPageOrigin() {
        int origin = loginFrom;
        Map<String, String> params = new HashMap<>();
        params.put("origin", String.valueOf(origin));
        RDM.stat("event_C14", params, this);
    }

    /**
     * origin2 is the LoginClientManager type as a string, matching what was stored as the last
     * login type.
     */
    private void reportLoginSuccessOrigin(int origin, String origin2) {
        Map<String, String> params = new HashMap<>();
        params.put("origin", String.valueOf(origin));
        params.put("origin2", origin2);
        RDM.stat("event_C360", params, this);
    }

    private void onQdLoginClick(View v) {
        startQdLogin();
        if (loginType == 1) {
            RDM.stat("event_P79", null, Init.applicationContext);
        } else if (loginType == 2) {
            RDM.stat("event_P86", null, Init.applicationContext);
        }
        EventTrackAgent.onClick(v);
    }

    /**
     * Static, so the task set here is reported to by whichever instance finishes a login next.
     */
    public static void setPluginLoginNextTask(IPluginLoginNextTask task) {
        pluginLoginNextTask = task;
    }

    /**
     * 2 shows phone verify, 3 shows the password form, and any other value shows the one-key
     * panel. The parameter shadows the loginType field, which is left unchanged.
     */
    private void updateLoginLayout(int loginType) {
        if (loginType == 2) {
            oneKeyLoginLayout.setVisibility(View.GONE);
            phoneVerifyLayout.setVisibility(View.VISIBLE);
            accountLoginLayout.setVisibility(View.GONE);
            RDM.stat("event_A22", RDMStatMapUtil.getDefaultParams(), Init.applicationContext);
        } else if (loginType == 3) {
            StatisticsBinder.bindActivityPage(this, new AppStaticPageStat("login_by_password_page"));
            oneKeyLoginLayout.setVisibility(View.GONE);
            phoneVerifyLayout.setVisibility(View.GONE);
            accountLoginLayout.setVisibility(View.VISIBLE);
        } else {
            oneKeyLoginLayout.setVisibility(View.VISIBLE);
            phoneVerifyLayout.setVisibility(View.GONE);
            accountLoginLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true only when it actually switched from the one-key panel to code entry;
     * onLoginError then suppresses its generic error toast.
     */
    private boolean switchFromOneKeyIfVisible() {
        if (oneKeyLoginLayout.getVisibility() == View.VISIBLE) {
            showOneKeyLoginState(false, null, 2);
            focusCodeInputDelayed();
            RDM.stat("event_P103", null, Init.applicationContext);
            return true;
        }
        return false;
    }

    /**
     * Always dismisses the loading dialog first. One-key is offered only when the probe succeeded
     * and this instance was opened without a mode (0); mode 3 shows the password form, and
     * anything else falls back to phone verify. Masked digits are redrawn with dots, e.g.
     * "12****34" becomes "12••••34".
     */
    private void showOneKeyLoginState(boolean canOneKeyLogin, final IOperatorPreLogin preLogin, int activityLoginType) {
        progressCancel();
        if (canOneKeyLogin && preLogin != null && activityLoginType == 0) {
            loginType = 1;
            oneKeyLoginLayout.setVisibility(View.VISIBLE);
            phoneVerifyLayout.setVisibility(View.GONE);
            accountLoginLayout.setVisibility(View.GONE);
            String phoneNumber = preLogin.getPhoneNumber();
            if (!TextUtils.isEmpty(phoneNumber)) {
                oneLoginNumberText.setText(phoneNumber.replaceAll("\\*", "•"));
            }
            oneLoginServiceText.setText(NoPwdLoginUtil.getOperatorServiceName(this, preLogin.getOperatorType()));
            userAgreementText.setText(NoPwdLoginUtil.buildAgreementText(this, preLogin.getOperatorType()));
            RDM.stat("event_A20", RDMStatMapUtil.getZeroParams(), Init.applicationContext);
        } else if (activityLoginType == 3) {
            oneKeyLoginLayout.setVisibility(View.GONE);
            phoneVerifyLayout.setVisibility(View.GONE);
            accountLoginLayout.setVisibility(View.VISIBLE);
        } else {
            loginType = 2;
            oneKeyLoginLayout.setVisibility(View.GONE);
            phoneVerifyLayout.setVisibility(View.VISIBLE);
            accountLoginLayout.setVisibility(View.GONE);
            RDM.stat("event_A25", RDMStatMapUtil.getZeroParams(), Init.applicationContext);
        }
    }

    /**
     * The probe is asynchronous; both the error and the success callback end in
     * showOneKeyLoginState, which dismisses the dialog shown in onCreate.
     */
    private void checkPhoneCanAutoLogin(final int activityLoginType) {
        Logger.d("XXLoginActivity", "phoneCanAutoLogin 获取是否可以一键登录", true);
        YWLogin.phoneCanAutoLogin(XXLoginActivity.this, new DefaultYWCallback() {

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                Logger.d("XXLoginActivity", "当前手机号是否可以一键登录：false code=" + code + " message=" + message, true);
                showOneKeyLoginState(false, null, activityLoginType);
            }

            @Override
            public void onPhoneCanAutoLogin(@NonNull IOperatorPreLogin preLogin) {
                super.onPhoneCanAutoLogin(preLogin);
                Logger.d("XXLoginActivity", "当前手机号是否可以一键登录：true", true);
                showOneKeyLoginState(true, preLogin, activityLoginType);
            }
        });
    }

    /**
     * The 100 ms delay lets codeInput, which has just become visible, be laid out before
     * showAutoFillFailedToast reads its on-screen position.
     */
    private void focusCodeInputDelayed() {
        EditText input = codeInput;
        if (input == null) {
            return;
        }
        input.postDelayed(() -> showAutoFillFailedToast(), 100);
    }

    /**
     * Opens a child instance with mode 3, the password form, forwarding loginCallback, just as
     * onPasswordAccountClick does.
     */
    private void onOtherPhoneLoginClick(View v) {
        Intent intent = new Intent(XXLoginActivity.this, XXLoginActivity.class);
        intent.putExtra("YW_LOGIN_ACTIVITY", 3);
        if (loginCallback != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("YW_READER_CALLBACK", loginCallback);
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, 10000);
        EventTrackAgent.onClick(v);
    }

    /**
     * The stored flag is what every start method and onSendCodeClick check before proceeding.
     */
    private void onAgreementCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        agreementChecked = isChecked;
        EventTrackAgent.onClick(buttonView);
    }

    private void onPasswordAccountClick(View v) {
        Intent intent = new Intent(XXLoginActivity.this, XXLoginActivity.class);
        intent.putExtra("YW_LOGIN_ACTIVITY", 3);
        if (loginCallback != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("YW_READER_CALLBACK", loginCallback);
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, 10000);
        EventTrackAgent.onClick(v);
    }

    @Override
    public void onUserInteraction() {
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }


    /**
     * This overload goes through ProgressDialogHelper and does not use mProgressDialog, so
     * progressCancel paths that work on mProgressDialog are separate from it.
     */
    @Override
    public void showProgress(@StringRes int messageId) {
        ProgressDialogHelper.show(this, messageId);
    }

    /**
     * Does nothing while finishing. The dialog is created once and reused, and the message is
     * applied only at creation, so a later call on an existing dialog shows the earlier text.
     */
    @Override
    public void showProgress(String message) {
        if (isFinishing()) {
            return;
        }
        if (null == mProgressDialog) {
            String msg = message == null ? "" : message;
            mProgressDialog = new LoginLoadingDialog(this);
            mProgressDialog.setMessage(msg);
            mProgressDialog.setOnDialogKeyListener((dialog, keyCode, event) -> onProgressKeyDown(dialog, keyCode, event));
        }

        mProgressDialog.show();
    }


}

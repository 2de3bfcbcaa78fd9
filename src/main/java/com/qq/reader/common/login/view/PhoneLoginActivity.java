/*
 * A phone-number and SMS-code login screen whose state is driven by handler messages. initView
 * installs digit-only length filters and text watchers. These enable the send button at 11 phone
 * digits, and the login button at 6 code digits once a code has been sent. Tapping send starts a
 * countdown message that reschedules itself, and tapping login checks the agreement box and
 * switches the button to a loading state. handleMessageImp handles messages 4013 to 4017 by
 * updating codeSent, the error texts and the login button, or by finishing with a result.
 */
package com.qq.reader.common.login.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.module.bookstore.qnative.listener.INoDoubleOnClickListener;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.AlertDialog;
import com.qq.reader.view.ProgressDialogHelper;
import com.qq.reader.view.ReaderToast;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWCommonUtil;

public class PhoneLoginActivity extends ReaderBaseActivity {

    /**
     * The `what` code for the countdown. Its obj carries the remaining seconds as an Integer.
     */
    private static final int MSG_SEND_CAPTCHA = 212;
    private EditText verifyCodeEdit;
    private EditText phoneNumberEdit;
    private TextView loginButton;
    private TextView sendVerifyButton;
    private TextView areaCodeView;
    /**
     * Set only by message 4013 and cleared by 4014. The code watcher will not enable login while
     * it is false.
     */
    private boolean codeSent;
    private TextView errorTips1;
    private TextView errorTips2;
    private CheckBox agreementCheckBox;


    /**
     * Builds a LengthFilter plus a filter that drops any inserted chunk containing a non-digit.
     * Returning null keeps the chunk as typed.
     */
    private InputFilter[] createInputFilters(int length){
        return new InputFilter[]{new InputFilter.LengthFilter(length), new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                    int dstart, int dend) {
                // Deletions pass because an empty range counts as digits only. A paste such as
                // "12a4" is dropped whole rather than reduced to "124".
                if (TextUtils.isDigitsOnly(source.subSequence(start, end))) {
                    return null;
                } else {
                    return "";
                }
            }
        }};
    }

    private void initView(){
        loginButton = findViewById(R.id.login_btn);
        sendVerifyButton = findViewById(R.id.send_verify_btn);
        phoneNumberEdit = findViewById(R.id.phone_number);
        areaCodeView = findViewById(R.id.phone_area);
        verifyCodeEdit = findViewById(R.id.phone_verify);
        // Eleven characters for the phone number, six for the code.
        phoneNumberEdit.setFilters(createInputFilters(11));
        phoneNumberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String phoneNumber = s.toString().trim();
                // The filters already admit only digits, so this enables sending exactly when 11
                // digits are present.
                if(TextUtils.isDigitsOnly(phoneNumber) && phoneNumber.length() == 11){
                    sendVerifyButton.setEnabled(true);
                }else {
                    sendVerifyButton.setEnabled(false);
                }
            }
        });
        verifyCodeEdit.setFilters(
                createInputFilters(6));
        verifyCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String editString = s.toString();
                // The check runs only when the text changes. A code typed before 4013 is handled
                // leaves the button disabled until the code is edited again.
                if(editString.length()==6 && codeSent){
                    loginButton.setEnabled(true);
                }else {
                    loginButton.setEnabled(false);
                }
            }
        });
        INoDoubleOnClickListener noDoubleClickListener = new INoDoubleOnClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                int id = v.getId();
                if (id == R.id.login_btn) {

                    // An unchecked agreement leaves the login button's text and enabled state
                    // untouched.
                    if(!agreementCheckBox.isChecked()){
                        ReaderToast
                                .makeText(ReaderApplication.getApplicationImp(), R.string.agree_protocol,
                                        Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Switching to the loading text and disabling the button blocks a second
                    // submit until message 4016 or 4017 restores it.
                    if (loginButton.isEnabled()) {
                        loginButton.setText(R.string.accounts_loading);
                        loginButton.setEnabled(false);
                    }

                    YWCommonUtil.hideSoftInput(verifyCodeEdit.getWindowToken(),PhoneLoginActivity.this);
                } else if (id == com.qq.reader.ad.R.id.profile_header_left_back) {
                    YWCommonUtil.hideSoftInput(verifyCodeEdit.getWindowToken(),PhoneLoginActivity.this);
                    setResult(RESULT_CANCELED);
                    finish();
                } else if (id == R.id.send_verify_btn) {
                    // Starts a 60 second countdown on the send button
                    Message message = mHandler.obtainMessage(MSG_SEND_CAPTCHA);
                    // The countdown begins at 60. handleMessageImp first shows 59, then resends
                    // the message with one less every second.
                    message.obj = 60;
                    mHandler.sendMessage(message);
                }
            }
        };
        loginButton.setOnClickListener(noDoubleClickListener);
        sendVerifyButton.setOnClickListener(noDoubleClickListener);
        // Both buttons start disabled until their watchers see a complete phone number or code.
        loginButton.setEnabled(false);
        sendVerifyButton.setEnabled(false);
        this.findViewById(com.qq.reader.ad.R.id.profile_header_left_back).setOnClickListener(noDoubleClickListener);
        TextView title = findViewById(R.id.profile_header_title);
        title.setText("手机号登录");
        errorTips1 = findViewById(R.id.error_msg_tips_1);
        errorTips2 = findViewById(R.id.error_msg_tips_2);
        // Assigned after the click listener is built. This works because the listener reads it
        // only when clicked.
        agreementCheckBox = findViewById(R.id.user_agreement_checkbox);
        this.findViewById(R.id.user_agreement_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpActivityUtil.openUserAgreement(PhoneLoginActivity.this);
                EventTrackAgent.onClick(v);
            }
        });
        this.findViewById(R.id.user_private_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpActivityUtil.openPrivacyPolicy(PhoneLoginActivity.this);
                EventTrackAgent.onClick(v);
            }
        });
        findViewById(R.id.agree_first_line).setVisibility(View.VISIBLE);
    }


    @Override
    public void finish() {
        // Depends on initView having set verifyCodeEdit. Every path that closes this screen passes
        // through here, including the back button and the dialog.
        YWCommonUtil.hideSoftInput(verifyCodeEdit.getWindowToken(),PhoneLoginActivity.this);
        super.finish();
    }

    @Override
    protected boolean handleMessageImp(Message msg) {
        switch (msg.what){
            case MSG_SEND_CAPTCHA:{
                // Trace: obj 60 disables the button, shows 已发送(59秒) and posts 59 one second later.
                // When obj 0 arrives, the button is re-enabled and its label restored, so the
                // countdown spans 60 seconds.
                Integer remainSeconds = (Integer)msg.obj;
                if(remainSeconds > 0){
                    // Keeps the button disabled on each tick, even if the phone watcher re-enabled
                    // it during the countdown.
                    sendVerifyButton.setEnabled(false);
                    Message message = mHandler.obtainMessage();
                    message.what = msg.what;
                    message.obj = remainSeconds - 1;
                    sendVerifyButton.setText("已发送("+message.obj+"秒)");
                    mHandler.sendMessageDelayed(message,1000);
                }else {
                    sendVerifyButton.setEnabled(true);
                    sendVerifyButton.setText("发送验证码");
                }
                // Returning true skips the superclass handler. Cases 4014 to 4017 break instead
                // and reach it.
                return true;
            }
            // Verification code sent
            case 4013: {
                String message = (String) msg.obj;
                ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(),
                        message, Toast.LENGTH_SHORT).show();
                errorTips1.setText("");
                errorTips1.setVisibility(View.INVISIBLE);
                // Lets the code watcher enable login on the next change to the code field.
                codeSent = true;
                return true;
            }
            // Sending the verification code failed
            case 4014: {
                // Code -10006 gets a fixed invalid-number text. Other failures show the message
                // text with the code appended, or leave the tip unchanged when obj is not a
                // String.
                if (msg.arg1 == -10006) {
                    errorTips1.setText("请输入正确的手机号码");
                    errorTips1.setVisibility(View.VISIBLE);
                } else if (msg.obj instanceof String) {
                    errorTips1.setText(msg.obj + ":" + msg.arg1);
                    errorTips1.setVisibility(View.VISIBLE);
                }
                codeSent = false;
                break;
            }
            // Login succeeded
            case 4015: {
                // msg.obj must be a Boolean. It is returned to the caller as the
                // IS_LOGIN_ACCOUNT_CHANGED extra.
                Intent data = new Intent().putExtra("IS_LOGIN_ACCOUNT_CHANGED", ((Boolean) msg.obj).booleanValue());
                setResult(RESULT_OK, data);
                finish();
                break;
            }
            // Verification code rejected
            case 4016: {
                Object obj = msg.obj;
                if (obj instanceof String) {
                    errorTips2.setVisibility(View.VISIBLE);
                    errorTips2.setText(obj + ":" + msg.arg1);
                } else {
                    errorTips2.setVisibility(View.VISIBLE);
                    errorTips2.setText("正确的验证码为6位数字");
                }
                // Restores the label that was set to loading on submit. The button is re-enabled
                // only if a full six-digit code is present.
                loginButton.setText(R.string.login);
                if (verifyCodeEdit.getText().toString().length() == 6) {
                    loginButton.setEnabled(true);
                }
                break;
            }
            // Login failed
            case 4017: {
                Object obj = msg.obj;
                // A null obj is reported as a network error, and the button is restored as in case
                // 4016.
                if (obj == null) {
                    loginButton.setText(R.string.login);
                    if (verifyCodeEdit.getText().toString().length() == 6) {
                        loginButton.setEnabled(true);
                    }
                    ReaderToast.makeText(this, R.string.common_net_error, Toast.LENGTH_SHORT).show();
                    break;
                }
                // A two-element array is read as type and then phone. For example, type "T" with
                // phone "P" shows "T（P）", and an empty phone shows "T" alone.
                if (obj instanceof Object[]) {
                    Object[] objs = (Object[]) obj;
                    if (objs.length == 2) {
                        String phone = (String) objs[1];
                        String type = (String) objs[0];
                        String message = !TextUtils.isEmpty(phone) ? type + "（" + phone + "）" : type;
                        // The dialog cannot be dismissed by cancelling. Its only button sets
                        // RESULT_CANCELED and closes the screen.
                        new AlertDialog.Builder(this).setPositiveButton(R.string.phone_login_dialog_known,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        setResult(RESULT_CANCELED);
                                        finish();
                                        EventTrackAgent.trackDialogButtonClick(dialog,which);
                                    }
                                }).setCancelable(false)
                                .setTitle(R.string.phone_login_tips_title)
                                .setMessage(message)
                                .create().show();
                    }
                }
                break;
            }
            default:
                break;

        }
        // Unknown messages and those that break out of the switch reach the base handler.
        return super.handleMessageImp(msg);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_login);
        initView();
    }

    /**
     * Shows a progress dialog with the given string resource through ProgressDialogHelper.
     */
    @Override public void showProgress(@StringRes int stringId) {
        ProgressDialogHelper.show(this, stringId);
    }

}

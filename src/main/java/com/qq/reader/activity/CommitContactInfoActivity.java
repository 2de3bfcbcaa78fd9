/*
 * Runs a contact-details form (name, phone, address, QQ) for the activity id and source passed in
 * the launching intent. On create it queues a validation task, and the server reply picks which
 * panel to show: the prefilled form, an expired notice or a retryable failure page. Submitting
 * queues a commit task that either shows the success panel or toasts an error. The network
 * callbacks only post messages to mHandler, and every panel switch, dialog dismissal and toast
 * happens in handleMessageImp. finish hides the keyboard first and delays the real close.
 */
package com.qq.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.airbnb.lottie.LottieAnimationView;
import com.qq.reader.common.readertask.protocol.CommitContactInfoTask;
import com.qq.reader.common.readertask.protocol.ContactInfoValidationTask;
import com.qq.reader.common.utils.LottieUtil;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.BlueCircleBlackBGDialog;
import com.qq.reader.view.ProgressDialogHelper;
import com.qq.reader.view.ReaderToast;
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.task.ReaderTaskHandler;

import org.json.JSONObject;

public class CommitContactInfoActivity extends ReaderBaseActivity implements View.OnClickListener {

    private static final int MAIN_CONTENT_LAYOUT_ID = R.layout.activity_commitcontactinfo_layout;

    /**
     * Each message code routes one UI step in handleMessageImp, so the values must stay distinct
     * from each other and from codes the base class handles.
     */
    private static final int MSG_CLOSE_SELF = 500009;

    private static final int MSG_CALL_VALIDATE_API = 30000003;

    private static final int MSG_CALL_INIT_COMMIT_VIEW = 30000004;

    private static final int MSG_CALL_OVERDUE_VIEW = 30000005;

    private static final int MSG_CALL_LOADING_FAILED_VIEW = 30000006;

    private static final int MSG_SET_VIEW_FOCUS = 30000007;

    private static final int MSG_CALL_SUCCESS_VIEW = 30000001;

    private static final int MSG_CALL_COMMIT_SUCCESS = 30000002;

    /** root view **/
    private View rootView;

    private LinearLayout commitView;

    private LinearLayout overdueView;

    private View loadingFailedView;

    private View loadingView;

    /**
     * The Lottie view inside loadingView; validateContactInfo restarts its animation on each load
     * or retry.
     */
    LottieAnimationView loadingAnimation;

    private LinearLayout successView;


    /**
     * Name, phone and address are needed before submit is enabled; QQ is sent but never checked.
     */
    private EditText phoneEditText, qqEditText, nameEditText, addressEditText;

    private TextView submitButton;

    private ImageButton clearNameButton;

    private ImageButton clearPhoneButton;

    private ImageButton clearAddressButton;

    private ImageButton clearQqButton;

    private InputMethodManager inputMethodManager;

    /**
     * Read from the intent extras and left null if absent; both the validation and the commit task
     * receive them unchanged.
     */
    private String actId = null;

    private String from = null;

    /**
     * Created once in initViews, shown by submitContactInfo and dismissed by whichever commit
     * result message arrives.
     */
    private BlueCircleBlackBGDialog loadingDialog;


    /**
     * The clear button shows whenever the untrimmed text is non-empty, so a field holding only
     * spaces still shows it. INVISIBLE keeps the button's space in the row, so the layout does not
     * shift.
     */
    private void updateClearButtonVisibility(ImageButton clearButton, EditText editText) {
        if (clearButton == null) {
            return;
        }
        if (editText == null) {
            return;
        }
        String text = editText.getText().toString();
        if (text.length() > 0) {
            clearButton.setVisibility(View.VISIBLE);
        } else {
            clearButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Enables submit only when the trimmed name, phone and address are all non-empty. For example,
     * name "Li", phone "   " and address "x" give a trimmed phone of length 0, so the button stays
     * disabled.
     */
    private void updateSubmitEnabled() {
        if (submitButton == null || qqEditText == null || phoneEditText == null) {
            return;
        }
        String nikeName = nameEditText.getText().toString().trim();
        String phone = phoneEditText.getText().toString().trim();
        String address = addressEditText.getText().toString().trim();
        if (nikeName.length() > 0 && phone.length() > 0 && address.length() > 0) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }


    /**
     * 调取联系人信息校验接口并对接口返回结果做相关处理
     */
    private void validateContactInfo() {
        // Shows the loading panel on first load and again on each retry from the failure page.
        loadingView.setVisibility(View.VISIBLE);
        LottieUtil.applyLoadingAnimation(this, loadingAnimation);
        ContactInfoValidationTask task = new ContactInfoValidationTask(actId, from,
                new ReaderJSONNetTaskListener() {

                    @Override
                    public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception e) {
                        mHandler.sendEmptyMessage(MSG_CALL_LOADING_FAILED_VIEW);
                    }

                    @Override
                    public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String json, long contentLength) {
                        try {
                            JSONObject realJson = new JSONObject(json);
                            // With no default, a reply without a "code" field reads as 0 here and
                            // is treated like code 0; -1 shows the expired panel and any other
                            // value shows the failure page.
                            int realJsonCode = realJson.optInt("code");
                            if (realJsonCode == 0) {
                                Message msg = mHandler.obtainMessage(MSG_CALL_VALIDATE_API);
                                JSONObject userAddress = realJson.optJSONObject("userAddress");
                                // If userAddress is absent the message carries no data, and
                                // restoreFields then fills every field with "".
                                if (userAddress != null) {
                                    Bundle data = new Bundle();
                                    data.putString("username", userAddress.optString("username"));
                                    data.putString("tel", userAddress.optString("tel"));
                                    data.putString("address", userAddress.optString("address"));
                                    data.putString("userqq", userAddress.optString("userqq"));
                                    msg.setData(data);
                                }
                                mHandler.sendMessage(msg);
                            } else if (realJsonCode == -1) {
                                mHandler.sendEmptyMessage(MSG_CALL_OVERDUE_VIEW);
                            } else {
                                //服务器返回未知，认为是网络错误，展示网络错误页面
                                mHandler.sendEmptyMessage(MSG_CALL_LOADING_FAILED_VIEW);
                            }
                        } catch (Exception e) {
                            // Unparseable JSON is handled like a connection error and shows the
                            // retryable failure page.
                            mHandler.sendEmptyMessage(MSG_CALL_LOADING_FAILED_VIEW);
                            Logger.e("Error", e.getMessage());
                        }
                    }
                });

        // The task runs through the shared ReaderTaskHandler queue, and its callbacks only send
        // messages to mHandler.
        ReaderTaskHandler.getInstance().addTask(task);
    }

    private void clearText(EditText editText) {
        if (editText == null) {
            return;
        }
        // Calling setText only when text is present avoids firing the watchers for nothing;
        // clearing fires them, which hides the clear button and re-evaluates submit.
        if (!editText.getText().toString().equals("")) {
            editText.setText("");
        }
        editText.requestFocus();
        showSoftKeyboard(editText);
    }

    /**
     * Sends the raw, untrimmed text, even though the enabled state was decided from trimmed
     * values.
     */
    private void submitContactInfo() {
        if (nameEditText == null || phoneEditText == null || addressEditText == null || qqEditText == null) {
            return;
        }
        // The dialog stays up until MSG_CALL_SUCCESS_VIEW or MSG_CALL_COMMIT_SUCCESS dismisses it.
        if (loadingDialog != null) {
            loadingDialog.show();
        }
        CommitContactInfoTask task = new CommitContactInfoTask(actId, from, nameEditText.getText().toString(),
                phoneEditText.getText().toString(), addressEditText.getText().toString(),
                qqEditText.getText().toString(), new ReaderJSONNetTaskListener() {

            @Override
            public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception e) {
                // A connection failure uses the MSG_CALL_COMMIT_SUCCESS message with the
                // network-unavailable string as its toast text.
                Message msg = mHandler.obtainMessage(MSG_CALL_COMMIT_SUCCESS);
                msg.obj = ReaderApplication.getApplicationImp().getResources().getString(com.xx.reader.R.string.net_not_available);
                mHandler.sendMessage(msg);
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String json, long contentLength) {
                try {
                    JSONObject realJson = new JSONObject(json);
                    // Defaults to -1, so a reply without a code counts as a server error rather
                    // than success.
                    int realJsonCode = realJson.optInt("code", -1);
                    if (realJsonCode == 0) {
                        mHandler.sendEmptyMessage(MSG_CALL_SUCCESS_VIEW);
                    } else {
                        Message msg = mHandler.obtainMessage(MSG_CALL_COMMIT_SUCCESS);
                        msg.obj = ReaderApplication.getApplicationImp().getResources().getString(com.xx.reader.R.string.author_edit_fenda_server_error);
                        mHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    Message msg = mHandler.obtainMessage(MSG_CALL_COMMIT_SUCCESS);
                    msg.obj = ReaderApplication.getApplicationImp().getResources().getString(com.xx.reader.R.string.author_edit_fenda_server_error);
                    mHandler.sendMessage(msg);
                    Logger.e("Error", e.getMessage());
                }
            }
        });

        ReaderTaskHandler.getInstance().addTask(task);
    }

    private void restoreFields(Bundle data) {
        if (data != null) {
            // Missing keys fall back to "". Setting the text fires each watcher, so the clear
            // buttons and the submit state follow the restored values.
            nameEditText.setText(data.getString("username", ""));
            phoneEditText.setText(data.getString("tel", ""));
            addressEditText.setText(data.getString("address", ""));
            qqEditText.setText(data.getString("userqq", ""));
            // Puts the cursor at the end of the name so typing appends to it.
            nameEditText.setSelection(nameEditText.getText().toString().length());
        }
    }

    /**
     * Must run after setContentView, because every lookup here goes through findViewById on the
     * inflated layout.
     */
    private void initViews(){
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        TextView titleTv = findViewById(R.id.profile_header_title);
        titleTv.setText("填写联系方式");
        ImageView backIv = findViewById(com.qq.reader.ad.R.id.profile_header_left_back);
        backIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                EventTrackAgent.onClick(v);
            }
        });
        commitView = findViewById(R.id.commit_view);
        overdueView = findViewById(R.id.overdue_view);
        loadingFailedView = findViewById(R.id.loading_failed_view);
        loadingView = findViewById(R.id.loading_view);
        loadingAnimation = loadingView.findViewById(R.id.default_progress);
        successView = findViewById(R.id.success_view);

        phoneEditText = findViewById(R.id.phone);
        qqEditText = findViewById(R.id.qq);
        nameEditText = findViewById(R.id.name_et);
        addressEditText = findViewById(R.id.address);
        submitButton = findViewById(R.id.submit);

        clearNameButton = findViewById(R.id.clearTextBtn_name);
        clearPhoneButton = findViewById(R.id.clearTextBtn_phone);
        clearAddressButton = findViewById(R.id.clearTextBtn_address);
        clearQqButton = findViewById(R.id.clearTextBtn_qq);
        clearNameButton.setOnClickListener(this);
        clearPhoneButton.setOnClickListener(this);
        clearAddressButton.setOnClickListener(this);
        clearQqButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        // Stays disabled until the name, phone and address watchers all see non-empty trimmed
        // text.
        submitButton.setEnabled(false);
        loadingFailedView.setOnClickListener(this);
        nameEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The toast fires only when the length becomes exactly 12, whether by typing the
                // twelfth character or pasting up to 12; a paste that jumps straight past 12 shows
                // nothing.
                if (s.length() == 12) {
                    ReaderToast.makeText(ReaderApplication.getApplicationImp(), "姓名最多12字", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitEnabled();
                updateClearButtonVisibility(clearNameButton, nameEditText);
            }
        });

        phoneEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same exact-length check as the name field, here at 30 characters.
                if (s.length() == 30) {
                    ReaderToast.makeText(ReaderApplication.getApplicationImp(), "电话最多30位数字", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitEnabled();
                updateClearButtonVisibility(clearPhoneButton, phoneEditText);
            }
        });

        addressEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same exact-length check, here at 50 characters.
                if (s.length() == 50) {
                    ReaderToast.makeText(ReaderApplication.getApplicationImp(), "地址最多50字", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitEnabled();
                updateClearButtonVisibility(clearAddressButton, addressEditText);
            }
        });

        qqEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void afterTextChanged(Editable s) {
                // QQ only updates its clear button, because it plays no part in enabling submit.
                updateClearButtonVisibility(clearQqButton, qqEditText);
            }
        });
        loadingDialog = new BlueCircleBlackBGDialog(this);
        loadingDialog.setMessage("正在提交...");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent, so root layout params come only from setContentView.
        rootView = LayoutInflater.from(this).inflate(MAIN_CONTENT_LAYOUT_ID, null);
        // Pans the window so the focused field stays visible above the soft keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(rootView);

        rootView.setFocusableInTouchMode(true);

        Intent intent = getIntent();
        if (intent != null) {
            actId = intent.getStringExtra("actId");
            from = intent.getStringExtra("from");
        }

        initViews();
        // Has to come after initViews, since it uses loadingView and loadingAnimation, which are
        // assigned there.
        validateContactInfo();
    }

    private void showSoftKeyboard(View focusView) {
        if (inputMethodManager != null && focusView != null) {
            inputMethodManager.showSoftInput(focusView, 0);
        }
    }

    @Override
    public void finish() {
        // When a view has focus, the keyboard is hidden first and the real finish runs 200 ms
        // later through MSG_CLOSE_SELF; otherwise the activity closes at once.
        if (inputMethodManager != null && getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            mHandler.sendEmptyMessageDelayed(MSG_CLOSE_SELF, 200);
        } else {
            super.finish();
        }
    }

    @Override
    protected boolean handleMessageImp(Message message) {
        switch (message.what) {

            case MSG_CALL_VALIDATE_API: {
                loadingView.setVisibility(View.GONE);
                commitView.setVisibility(View.VISIBLE);
                restoreFields(message.getData());
                // Focus and the keyboard are deferred by 200 ms, after the form panel has been
                // made visible.
                mHandler.sendEmptyMessageDelayed(MSG_SET_VIEW_FOCUS, 200);
                break;
            }
            case MSG_CALL_INIT_COMMIT_VIEW: {
                loadingView.setVisibility(View.GONE);
                successView.setVisibility(View.VISIBLE);
                break;
            }
            case MSG_CALL_OVERDUE_VIEW: {
                loadingView.setVisibility(View.GONE);
                overdueView.setVisibility(View.VISIBLE);
                break;
            }
            case MSG_CALL_LOADING_FAILED_VIEW: {
                loadingView.setVisibility(View.GONE);
                loadingFailedView.setVisibility(View.VISIBLE);
                break;
            }
            case MSG_SET_VIEW_FOCUS: {
                if (nameEditText == null) {
                    break;
                }
                nameEditText.requestFocus();
                showSoftKeyboard(nameEditText);
                break;
            }
            case MSG_CLOSE_SELF: {
                // Calls super.finish directly so it does not re-enter the overridden finish and
                // post another close message.
                super.finish();
                break;
            }
            case MSG_CALL_SUCCESS_VIEW: {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                commitView.setVisibility(View.GONE);
                successView.setVisibility(View.VISIBLE);
                break;
            }
            case MSG_CALL_COMMIT_SUCCESS: {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // Shows the string the commit callback attached, or the network-unavailable text
                // if the object is missing or not a String.
                if (message.obj != null && message.obj instanceof String) {
                    ReaderToast.makeText(this, (String) message.obj, Toast.LENGTH_SHORT).show();
                } else {
                    ReaderToast.makeText(this, com.xx.reader.R.string.net_not_available, Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
        // Every case falls through to the base handler, so base-class message handling still runs
        // for these codes.
        return super.handleMessageImp(message);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.clearTextBtn_name:
                clearText(nameEditText);
                break;
            case R.id.clearTextBtn_phone:
                clearText(phoneEditText);
                break;
            case R.id.clearTextBtn_address:
                clearText(addressEditText);
                break;
            case R.id.clearTextBtn_qq:
                clearText(qqEditText);
                break;
            case R.id.submit:
                submitContactInfo();
                break;
            case R.id.loading_failed_view:
                // The failure page is hidden before the retry, and validateContactInfo then shows
                // the loading panel in its place.
                loadingFailedView.setVisibility(View.GONE);
                validateContactInfo();
                break;
            // Unknown ids are tracked and return early; the handled cases break and are tracked
            // once below, so each click is reported exactly once.
            default:
                EventTrackAgent.onClick(v);
                return;
        }
        EventTrackAgent.onClick(v);
    }

    @Override
    public void onUserInteraction() {
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }

    @Override
    public void showProgress(@StringRes int stringId) {
        ProgressDialogHelper.show(this, stringId);
    }
}

/*
 * A bottom strip of login buttons that a user-agreement checkbox gates. On construction it
 * inflates its layout and, when built from XML, sets the checkbox's top margin from an attribute.
 * It then wires the agreement and privacy links and decides once which buttons to show, based on
 * the login state and on whether QQ and WeChat login are available. Button clicks go to a
 * CommonLoginClickListener given through setLoginClickListener. The links open pages with the
 * Activity given to setActivity, so both setters are expected before the user interacts.
 */
package com.qq.reader.common.login.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.qq.reader.view.ReaderToast;
import com.xx.reader.R;
import com.ixlefen.baseutil.YWCommonUtil;

public class CommonLoginBottomView extends HookLinearLayout {

    /**
     * Also reused as the generic login button when neither QQ nor WeChat login is available.
     */
    private TextView qqLoginView;
    private TextView wxLoginView;

    private CommonLoginClickListener listener;

    private CheckBox agreementCheckBox;
    /**
     * Used only by the agreement and privacy links, and null until setActivity is called.
     */
    private Activity activity;
    private LinearLayout buttonContainer;
    private View centerSpace;


    public CommonLoginBottomView(Context context) {
        super(context);
        init(context, null);
    }

    public CommonLoginBottomView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CommonLoginBottomView(Context context, @Nullable AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * All three constructors share this. setLoginButton must run after the findViewById calls
     * because it dereferences every view looked up here.
     */
    private void init(Context context, AttributeSet attrs) {
        inflate(context,R.layout.com_login_bottom_view, this);

        qqLoginView = findViewById(R.id.qq_login);
        wxLoginView = findViewById(R.id.wx_login);
        buttonContainer = findViewById(R.id.ll_btn_container);
        centerSpace = findViewById(R.id.center_space);
        agreementCheckBox = findViewById(R.id.user_agreement_checkbox);
        // The margin is read only for XML inflation. Code construction keeps the layout's own
        // margin.
        if(attrs != null){
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CommonLoginBottomView);
            // Index 0 is the first attribute of the CommonLoginBottomView styleable. Without it
            // the top margin defaults to 26dp converted to pixels.
            int margin = typedArray.getDimensionPixelOffset(0,YWCommonUtil.dpToPx(26.0F));
            MarginLayoutParams marginLayoutParams = (MarginLayoutParams) agreementCheckBox.getLayoutParams();
            marginLayoutParams.topMargin = margin;
            typedArray.recycle();
            requestLayout();
        }
        findViewById(R.id.user_agreement_tv).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpActivityUtil.openUserAgreement(activity);
                EventTrackAgent.onClick(v);
            }
        });
        findViewById(R.id.user_private_tv).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpActivityUtil.openPrivacyPolicy(activity);
                EventTrackAgent.onClick(v);
            }
        });
        setLoginButton(context);
    }

    private void showAgreementToast(){
        ReaderToast.makeText(getContext(), R.string.agree_protocol, Toast.LENGTH_SHORT).show();
    }

    /**
     * This runs once from init, so later changes to the login state or app availability are not
     * reflected until the view is rebuilt.
     */
    private void setLoginButton(Context context) {
        // When already logged in, only the checkbox is hidden, and no button text or click handler
        // is set.
        if (LoginManager.isLogin()) {
            agreementCheckBox.setVisibility(GONE);
            return;
        }


        // Counts the available providers so each gets equal weight. For example, when both are
        // available weightSum ends at 2 and the spacer between them is shown.
        int weightSum = 0;
        if (Utility.isQQLoginAvailable(context)) {
            weightSum++;

            qqLoginView.setVisibility(VISIBLE);
            qqLoginView.setText("QQ登录领取");
            qqLoginView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An unchecked agreement blocks the listener, but the click is still tracked.
                    if(!agreementCheckBox.isChecked()){
                        showAgreementToast();
                        EventTrackAgent.onClick(v);
                        return;
                    }
                    // The listener is read at click time, so setLoginClickListener may be called
                    // after construction. With none set, only tracking happens.
                    if (listener != null) {
                        listener.onQqLogin();
                    }
                    EventTrackAgent.onClick(v);
                }
            });
        }

        if (Utility.isWXLoginAvailable(context)) {
            weightSum++;
            wxLoginView.setVisibility(VISIBLE);
            wxLoginView.setText("微信登录领取");
            wxLoginView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!agreementCheckBox.isChecked()){
                        showAgreementToast();
                        EventTrackAgent.onClick(v);
                        return;
                    }
                    if (listener != null) {
                        listener.onWxLogin();
                    }
                    EventTrackAgent.onClick(v);
                }
            });
        }

        buttonContainer.setWeightSum(weightSum);
        if(weightSum == 2){
            centerSpace.setVisibility(VISIBLE);
        }

        // Neither QQ nor WeChat login is available: fall back to a generic login button
        if(weightSum == 0){
            qqLoginView.setVisibility(VISIBLE);
            qqLoginView.setText("登录领取");
            qqLoginView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!agreementCheckBox.isChecked()){
                        showAgreementToast();
                        EventTrackAgent.onClick(v);
                        return;
                    }
                    if (listener != null) {
                        // The fallback reports through onLogin rather than onQqLogin, even though
                        // it uses the QQ button view.
                        listener.onLogin();
                    }
                    EventTrackAgent.onClick(v);
                }
            });
        }
    }

    /**
     * Must be called before the agreement or privacy links are tapped, because those pass this
     * activity to JumpActivityUtil.
     */
    public void setActivity(Activity activity){
        this.activity = activity;
    }

    public void setLoginClickListener(CommonLoginClickListener clickListener) {
        listener = clickListener;
    }
}

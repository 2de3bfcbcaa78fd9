/*
 * A card header with a title and help icon, an intro label/value pair with its own help icon, a
 * more view and a secondary title line. All of these are driven by one FansTitleParams object.
 * Child views are found in onFinishInflate. bindParams then sets their text, visibility and click
 * listeners. setTitle is shorthand that binds default params carrying only a title.
 * setToTitleRight moves the intro group beside the title group using RelativeLayout rules.
 */
package com.qq.reader.module.sns.fansclub.views;

import android.content.Context;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.xx.reader.R;
import com.ixlefen.baseutil.YWCommonUtil;

public class FansCardTitleView extends HookLinearLayout {
    /**
     * Child views, set in onFinishInflate and null before it runs.
     */
    TextView titleIntro;
    TextView titleView;
    TextView introLabel;
    TextView introValue;
    ImageView helpIcon;
    ImageView introHelpIcon;
    ImageView moreView;
    View introGroup;

    public FansCardTitleView(Context context) {
        this(context,null);
    }

    public FansCardTitleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public FansCardTitleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout(context);
    }

    private void initLayout(Context context) {
        inflate(context, R.layout.fansclub_cardtitle_layout,this);
    }

    private void setTextBold(TextView mTextView){
        if(mTextView == null){
            return;
        }
        TextPaint mTextPaint = mTextView.getPaint();
        mTextPaint.setFakeBoldText(true);
    }

    public TextView getTitleView() {
        return titleView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.card_title);
        helpIcon = (ImageView) findViewById(R.id.title_help);
        introLabel = (TextView) findViewById(R.id.intro);
        introGroup = findViewById(R.id.intro_group);
        introValue = (TextView) findViewById(R.id.intro_value);
        introHelpIcon = (ImageView) findViewById(R.id.intro_help);
        moreView = (ImageView) findViewById(R.id.more_view);
        titleIntro = (TextView) findViewById(R.id.titleintro);
    }

    /**
     * Null params are ignored. Help listeners are only ever set and never cleared, so binding with
     * a null listener keeps whatever an earlier bind attached.
     */
    public void bindParams(FansTitleParams params) {
        if(params == null) {
            return;
        }

        if(!TextUtils.isEmpty(params.title)) {
            titleView.setText(params.title);
        }else {
            titleView.setText("");
        }

        helpIcon.setVisibility(params.showHelp ? VISIBLE : GONE);
        if (params.showHelp && params.helpClickListener != null) {
            helpIcon.setOnClickListener(params.helpClickListener);
        }

        introHelpIcon.setVisibility(params.showIntroHelp ? VISIBLE : GONE);
        if (params.showIntroHelp && params.introHelpClickListener != null) {
            introHelpIcon.setOnClickListener(params.introHelpClickListener);
        }

        // Returning here leaves the more view and the title intro as an earlier bind left them.
        if(!params.showIntro) {
            introLabel.setVisibility(View.GONE);
            introValue.setVisibility(View.GONE);
            return;
        }

        // Label and value are shown independently, each only when non-empty. They share
        // introClickListener, which may be null.
        if(!TextUtils.isEmpty(params.introLabel)) {
            introLabel.setVisibility(View.VISIBLE);
            introLabel.setText(params.introLabel);
            introLabel.setOnClickListener(params.introClickListener);
        }else {
            introLabel.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(params.introValue)) {
            introValue.setVisibility(View.VISIBLE);
            introValue.setText(params.introValue);
            introValue.setOnClickListener(params.introClickListener);
        }else {
            introValue.setVisibility(View.GONE);
        }

        if(params.showMore) moreView.setVisibility(View.VISIBLE);
        else moreView.setVisibility(View.GONE);

        // titleIntroText is applied as given whenever showTitleIntro is true.
        if (params.showTitleIntro) {
            titleIntro.setVisibility(View.VISIBLE);
            titleIntro.setText(params.titleIntroText);
        } else {
            titleIntro.setVisibility(View.GONE);
        }
    }

    /**
     * With default params, showIntro is true but the label and value are null. The intro views,
     * both help icons, the more view and the title intro all end up hidden.
     */
    public void setTitle(String title) {
        FansTitleParams params = new FansTitleParams();
        params.title = title;
        bindParams(params);
    }

    /**
     * Replaces introGroup's layout params with wrap-content params right of and bottom-aligned to
     * title_group, with a 6 dp left margin. These rules are honoured only by a RelativeLayout
     * parent.
     */
    public void setToTitleRight(){
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.RIGHT_OF,R.id.title_group);
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM,R.id.title_group);
        layoutParams.leftMargin = YWCommonUtil.dpToPx(6);
        introGroup.setLayoutParams(layoutParams);
    }

    /**
     * Options for bindParams. Every field defaults to false or null, except showIntro, which is
     * true.
     */
    public static class FansTitleParams {
        public String title;

        public boolean showIntro = true;
        public String introLabel;
        public String introValue;
        public OnClickListener introClickListener;
        public boolean showHelp;
        public OnClickListener helpClickListener;
        public boolean showIntroHelp;
        public OnClickListener introHelpClickListener;

        public boolean showMore;

        public boolean showTitleIntro;
        public String titleIntroText;
    }
}

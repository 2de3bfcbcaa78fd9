/*
 * Shows the asker row of an audio question card: the asker's name, avatar, member icon, price
 * text, question title and formatted time. Every constructor inflates the layout into this
 * vertical layout, looks up the child views and attaches the avatar click listener, so the views
 * exist before any bind call. bindData fills every view from the asker part of an AudioData and
 * keeps that data so a later avatar click can open the asker's user center. bindCompactData reuses
 * the same fill and then shrinks the avatar and moves the title.
 */
package com.qq.reader.module.sns.question.card.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.module.sns.question.QAHelper;
import com.qq.reader.module.sns.question.data.AudioData;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.xx.reader.R;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.imageloader.YWImageLoader;

public class AudioListTopUserBtmTitleView extends HookLinearLayout implements IAudioDataBind, View.OnClickListener {
    /**
     * Null until bindData runs; onClick reads the asker's author id from it.
     */
    AudioData audioData;
    TextView questionTitleView;
    TextView bookcoinsView;
    TextView timeView;
    ImageView avatarImage;
    TextView usernameView;
    int viewType = -1;
    ImageView monthIcon;

    public AudioListTopUserBtmTitleView(Context context) {
        super(context);
        initLayout(context);
    }


    /**
     * Must run after inflation; before that every lookup here would find nothing. The time id
     * comes from a different R class than the other ids.
     */
    private void initView() {
        usernameView = (TextView) findViewById(R.id.username);
        timeView = (TextView) findViewById(com.xx.pay.R.id.time);
        bookcoinsView = (TextView) findViewById(R.id.bookcoins);
        questionTitleView = (TextView) findViewById(R.id.question_title);
        avatarImage = (ImageView) findViewById(R.id.avatar_img);
        monthIcon = (ImageView) findViewById(R.id.month_icon);

    }

    private void bindClickListeners() {
        avatarImage.setOnClickListener(this);
    }

    /**
     * Shared by all three constructors, so every way of building the view gets the same children
     * and the same listener.
     */
    private void initLayout(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.audio_com_list_q_topuser_btmtitle_layout,
                this);
        initView();
        bindClickListeners();
    }

    /**
     * Assumes getAskerData() is non-null, because every line below dereferences it. The title's
     * top margin is set to 6 dp on each call, so a reused view that was given compact margins gets
     * normal title spacing back.
     */
    public void bindData(AudioData audioData1) {
        audioData = audioData1;
        usernameView.setText(audioData1.getAskerData().getAskerName());
        // The price is put into the common_qa_cost format string with String.format, so that
        // resource must hold a placeholder that fits the price value.
        bookcoinsView.setText(String.format(getResources().getString(R.string.common_qa_cost),audioData1.getAskerData().getAskerPrice()));
        questionTitleView.setText(audioData1.getAskerData().getAskerContent());
        YWImageLoader.displayImageWithConfig(avatarImage,
                audioData1.getAskerData().getAskerIcon(),YWImageOptionUtil.getInstance().bigAvatarConfig());
        timeView.setText(QAHelper.formatTime(audioData.getAskerData().getCreateTime()));

        MarginLayoutParams lp = (MarginLayoutParams) questionTitleView.getLayoutParams();
        lp.setMargins(0, YWCommonUtil.dpToPx(6.0F), 0, 0);
        questionTitleView.setLayoutParams(lp);

        Utility.setMonthVipIcon(audioData1.getAskerData().getVipState(),monthIcon,false);
    }

    /**
     * The order matters: bindData resets the title margins to (0, 6 dp), and the compact values
     * set after it must overwrite them. The avatar becomes 28×28 dp and the title gets a 34 dp
     * left and 12 dp top margin.
     */
    public void bindCompactData(AudioData audioData){
       bindData(audioData);

        ViewGroup.LayoutParams lp = avatarImage.getLayoutParams();
        lp.height= YWCommonUtil.dpToPx(28.0F);
        lp.width= YWCommonUtil.dpToPx(28.0F);
        avatarImage.setLayoutParams(lp);

        MarginLayoutParams lp1 = (MarginLayoutParams) questionTitleView.getLayoutParams();
        lp1.setMargins(YWCommonUtil.dpToPx(34.0F), YWCommonUtil.dpToPx(12.0F), 0, 0);
        questionTitleView.setLayoutParams(lp1);
    }

    @Deprecated
    public void setType(int type) {
    }

    /**
     * Only avatar clicks navigate. They need bound data, an Activity context to start the user
     * center from, and a non-empty author id. Name and icon go to the user center as empty
     * strings.
     */
    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.avatar_img) {
            if (audioData != null && getContext() instanceof Activity) {
                if (audioData != null) {
                    String qAuthorId = audioData.getAskerData().getQAuthorId();
                    if (!TextUtils.isEmpty(qAuthorId)) {
                        JumpActivityUtil.jumpToUserCenter((Activity) getContext(),
                                qAuthorId, "", "", null);
                    }
                }
            }
        }
        // Runs for every click, whether or not any navigation took place.
        EventTrackAgent.onClick(v);
    }

    public AudioListTopUserBtmTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public AudioListTopUserBtmTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout(context);
    }
}

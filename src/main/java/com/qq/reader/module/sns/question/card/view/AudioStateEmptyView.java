/*
 * Shows the placeholder state for an audio list, built from audio_empty_layout: an optional author
 * avatar, a title, two content lines and a bottom tip. The text setters return this, so a caller
 * can chain them after construction. setViewsVisibility turns each section on or off, and it sets
 * the title's top padding according to whether the avatar is shown. loadAvatar loads an image URL
 * into the avatar view.
 */
package com.qq.reader.module.sns.question.card.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;
import com.xx.reader.R;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.imageloader.YWImageLoader;

public class AudioStateEmptyView extends HookRelativeLayout {

    private TextView contentView;
    private TextView titleView;
    private TextView bottomTipView;
    private TextView secondContentView;
    /**
     * Kept only for initViews, which inflates with it during construction.
     */
    private Context context;
    private View layoutView;
    private boolean enabledFlag = true;
    private ImageView authorAvatar;
    private View avatarContainer;

    public AudioStateEmptyView(Context context) {
        this(context, null);
    }

    public AudioStateEmptyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The one- and two-argument constructors lead here with null attrs and a 0 style. On Android,
     * setOnClickListener(null) still makes the view clickable with no action, so taps on the empty
     * page stop at it and do not reach the views behind it.
     */
    public AudioStateEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
        this.setEnabledFlag(true);
        setOnClickListener(null);
    }

    private void initViews() {
        // With this as root, the layout is attached as children, and View.inflate returns the
        // root, so layoutView refers to this view itself.
        layoutView = View.inflate(context, R.layout.audio_empty_layout, this);


        contentView = (TextView) findViewById(com.xx.pay.R.id.empty_page_content);
        titleView = (TextView) findViewById(com.xx.pay.R.id.empty_page_content_title);
        bottomTipView = (TextView) findViewById(R.id.empty_page_bottom_tip);
        secondContentView = (TextView) findViewById(R.id.empty_page_content_second);
        authorAvatar = (ImageView) findViewById(R.id.img_author_avatar);
        avatarContainer = findViewById(R.id.empty_avatar_container);

    }

    /**
     * The image loader's default user-icon config is used.
     */
    public void loadAvatar(String url) {
        YWImageLoader.displayImageWithConfig(authorAvatar, url, YWImageOptionUtil.getInstance().userIconDefaultConfig());
    }

    /**
     * The flag is only stored here. It returns this, as every setter below does, so calls can be
     * chained.
     */
    public AudioStateEmptyView setEnabledFlag(boolean enabledFlag) {
        this.enabledFlag = enabledFlag;
        return this;
    }

    public AudioStateEmptyView setBottomTip(CharSequence bottomTip) {
        bottomTipView.setText(bottomTip);
        return this;
    }

    public AudioStateEmptyView setContent(CharSequence content) {
        contentView.setText(content);
        return this;
    }

    public AudioStateEmptyView setTitle(CharSequence title) {
        titleView.setText(title);
        return this;
    }

    public AudioStateEmptyView setSecondContent(CharSequence secondContent) {
        secondContentView.setText(secondContent);
        return this;
    }

    /**
     * Each flag maps to VISIBLE or GONE, so hidden sections free their space. The avatar choice
     * also moves the title: 15 dp of top padding sits below a visible avatar, and 74 dp takes the
     * place of an absent one.
     */
    public void setViewsVisibility(boolean avatar,boolean title, boolean content, boolean sencondContent, boolean bottomTip) {
        if (avatar) {
            avatarContainer.setVisibility(VISIBLE);
            titleView.setPadding(0, YWCommonUtil.dpToPx(15.0F),0,0);
        } else {
            avatarContainer.setVisibility(GONE);
            titleView.setPadding(0,YWCommonUtil.dpToPx(74.0F),0,0);
        }

        if (title) {
            titleView.setVisibility(VISIBLE);
        } else {
            titleView.setVisibility(GONE);
        }

        if (content) {
            contentView.setVisibility(VISIBLE);
        } else {
            contentView.setVisibility(GONE);
        }

        if (sencondContent) {
            secondContentView.setVisibility(VISIBLE);
        } else {
            secondContentView.setVisibility(GONE);
        }
        if (bottomTip) {
            bottomTipView.setVisibility(VISIBLE);
        } else {
            bottomTipView.setVisibility(GONE);
        }
    }

}

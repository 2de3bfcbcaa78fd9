/*
 * Shows one fan's avatar, with an optional border, mask and tag icon, plus a name and an optional
 * value line, and handles taps on the avatar or name. The constructors inflate the item layout
 * into this view. initViews then caches the children, either from onFinishInflate when this view
 * comes from XML or through a direct call, and it must run before bindProfile. bindProfile copies
 * a FansProfileBean into the children and installs one click listener shared by avatar and name;
 * that listener calls handleAvatarClick and then an optional stat callback.
 */
package com.qq.reader.module.sns.fansclub.views;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.item.UserNode;
import com.qq.reader.module.bookstore.qnative.listener.IEventListener;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.data.IStatistical;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.qq.reader.widget.UserCircleImageView;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.rdm.RDM;

import java.util.HashMap;

public class FansProfileView extends HookLinearLayout {

    private UserCircleImageView avatarImg;
    private ImageView avatarMask;
    private ImageView avatarTag;
    private TextView userName;
    private TextView valueText;

    public FansProfileView(Context context) {
        super(context, null, 0);

        inflateLayout(context);
    }


    public FansProfileView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);

        inflateLayout(context);
    }


    public FansProfileView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        View.inflate(context, R.layout.fansclub_profile_item_view, this);
    }

    public UserCircleImageView getAvatarImg() {
        return avatarImg;
    }

    public TextView getUserName() {
        return userName;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        initViews();
    }

    /**
     * onFinishInflate fires only when this view itself is inflated from XML. A view built with new
     * needs an explicit call here before bindProfile uses these fields.
     */
    public void initViews() {
        avatarImg = ViewHolder.findCachedView(this, R.id.avatar_img);
        avatarMask = ViewHolder.findCachedView(this, R.id.avatar_mask);
        avatarTag = ViewHolder.findCachedView(this, R.id.avatar_tag);
        userName = ViewHolder.findCachedView(this, R.id.name);
        valueText = ViewHolder.findCachedView(this, R.id.value);
    }

    /**
     * With no card, clicks find an activity from this view's context or fall back to the
     * application's top activity.
     */
    public boolean bindProfileWithoutCard(FansProfileBean profileBean) {
        return bindProfile(null, profileBean, null);
    }

    /**
     * Returns false without changing any view when the bean or its user is null. Otherwise it
     * fills the children and returns true.
     */
    public boolean bindProfile(final BaseCard card, final FansProfileBean bean, final OnProfileStatListener statListener) {
        if (bean == null || bean.user == null) {
            return false;
        }

        Context context = null;
        if (card != null && card.getEvnetListener() != null) {
            context = card.getEvnetListener().getFromActivity();
            if (context == null) {
                context = getContext();
            }
        } else {
            context = ReaderApplication.getApplicationImp();
        }

        // A zero field in the bean means use the default: a 0.5dp border width, or the
        // avatar_circle_mask_color resource for the color.
        if (bean.borderWidth != 0) {
            avatarImg.setBorderWidth(bean.borderWidth);
        } else {
            avatarImg.setBorderWidth(YWCommonUtil.dpToPx(.5f));
        }

        if (bean.borderColor != 0) {
            avatarImg.setBorderColor(bean.borderColor);
        } else {
            avatarImg.setBorderColor(ReaderApplication.getApplicationImp().getResources().getColor(com.xx.pay.R.color.avatar_circle_mask_color));
        }

        // An empty username leaves the name view's current text unchanged.
        if (!TextUtils.isEmpty(bean.user.username)) {
            userName.setText(bean.user.username);
        }


        if (!TextUtils.isEmpty(bean.valueText)) {
            valueText.setVisibility(VISIBLE);
            valueText.setText(bean.valueText);
        } else {
            valueText.setVisibility(GONE);
        }


        // A 0 resource id hides the mask. The tag icon below follows the same rule.
        if (bean.maskIcon != 0) {
            avatarMask.setVisibility(VISIBLE);
            avatarMask.setImageResource(bean.maskIcon);
        } else {
            avatarMask.setVisibility(GONE);
        }


        if (bean.tagIcon != 0) {
            avatarTag.setVisibility(VISIBLE);
            avatarTag.setImageResource(bean.tagIcon);
        } else {
            avatarTag.setVisibility(GONE);
        }

        YWImageLoader.loadImage(avatarImg, bean.user.usericon, YWImageOptionUtil.getInstance().defaultAvatarCachedConfig());

        // One listener instance serves both the avatar and the name. It captures the card, bean
        // and statListener from this bind, and each bind replaces it.
        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                handleAvatarClick(card, bean.user);
                if (statListener != null) {
                    statListener.onProfileStat();
                }

                EventTrackAgent.onClick(v);
            }
        };
        avatarImg.setOnClickListener(clickListener);
        userName.setOnClickListener(clickListener);

        // Attaches the bean to the avatar for statistics tracking.
        StatisticsBinder.bind(avatarImg, bean);
        return true;
    }

    /**
     * Looks for an activity in this order: the card's event listener, then this view's context if
     * it is an Activity, then the application's top activity. If none is found, nothing happens.
     */
    private void handleAvatarClick(BaseCard card, UserNode user) {
        if (user == null) {
            return ;
        }

        Activity activity = null;
        if (card != null) {
            IEventListener listener = card.getEvnetListener();
            if (listener != null) {
                activity = listener.getFromActivity();
            }
        }

        if (activity == null && getContext() instanceof Activity) {
            activity = (Activity) getContext();
        }

        if (activity == null) {
            activity = ReaderApplication.getInstance().getTopAct();
        }

        if (activity == null) {
            return ;
        }

        // A user with isManito above 0 and a non-empty authorId logs a stat with origin 6 and
        // opens the author page. Any other user only logs a stat with origin 3, and no page opens.
        if (user.isManito > 0 && !TextUtils.isEmpty(user.authorId)) {
            HashMap<String, String> map = new HashMap<>();
            map.put("origin", "6");
            RDM.stat("event_D139", map, ReaderApplication.getApplicationImp());
            JumpActivityUtil.goAuthorPage(activity,
                    user.authorId,
                    user.username,
                    user.usericon, null);
        } else {
            HashMap<String, String> map = new HashMap<>();
            map.put("origin", "3");
            RDM.stat("event_C286", map, ReaderApplication.getApplicationImp());
        }
    }

    /**
     * Data for one profile. Zero-valued int fields select a default or hide the related icon in
     * bindProfile, and a null user makes bindProfile reject the bean.
     */
    public static class FansProfileBean implements IStatistical {
        public UserNode user;
        public String valueText;
        @ColorRes
        public int borderColor;
        public int borderWidth;
        @DrawableRes
        public int maskIcon;
        @DrawableRes
        public int tagIcon;

        @Override
        public void collect(DataSet dataSet) {

        }
    }

    /**
     * Called after each tap on the avatar or name, once handleAvatarClick returns.
     */
    public interface OnProfileStatListener {
        void onProfileStat();
    }
}

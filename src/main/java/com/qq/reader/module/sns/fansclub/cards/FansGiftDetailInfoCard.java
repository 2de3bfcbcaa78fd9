/*
 * Shows the detail view for one fans gift. parseData builds a FansGiftInfoItem from the card JSON,
 * and attachView then fills in the name, description, exchange count, membership tags, an optional
 * membership prompt and the price or discounted price. It also inflates one of three ViewStubs
 * chosen by the gift type. The sticker and nickname layouts also show the current user's name and
 * avatar through bindUserInfo. parseData must succeed before attachView, because every binding
 * step is skipped while giftItem is null.
 */
package com.qq.reader.module.sns.fansclub.cards;

import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.item.FansGiftInfoItem;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.rdm.RDM;

import java.util.HashMap;

import org.json.JSONObject;

public class FansGiftDetailInfoCard extends BaseCard {
    /**
     * Set only by parseData and null until then; attachView and each bind helper check it before
     * touching views.
     */
    private FansGiftInfoItem giftItem;
    /**
     * Picks the label appended to a discounted price: 1 gives the member label, 2 the annual-fee
     * label, and any other value appends nothing.
     */
    int cardType;

    public FansGiftDetailInfoCard(NativeBasePage nativeBasePage, String str, int type) {
        super(nativeBasePage, str);
        cardType = type;
    }

    @Override
    protected boolean parseData(JSONObject jSONObject) throws Exception {
        // A null object returns false and leaves giftItem as it was.
        if (jSONObject != null) {
            giftItem = new FansGiftInfoItem();
            giftItem.parseData(jSONObject);
            return true;
        }
        return false;
    }

    @Override
    public void attachView() {
        TextView priceView;
        TextView discountView;
        if (giftItem != null) {
            View rootView = getCardRootView();
            priceView = (TextView) ViewHolder.findCachedView(rootView, R.id.tv_price);
            discountView = (TextView) ViewHolder.findCachedView(rootView, R.id.tv_discount);
            TextView nameView = (TextView) ViewHolder.findCachedView(rootView, R.id.tv_name);
            TextView descView = (TextView) ViewHolder.findCachedView(rootView, R.id.tv_desc);
            TextView countDesc = (TextView) ViewHolder.findCachedView(rootView, R.id.tv_count_desc);
            ImageView monthTag = (ImageView) ViewHolder.findCachedView(rootView, R.id.tv_month_tag);
            ImageView yearTag = (ImageView) ViewHolder.findCachedView(rootView, R.id.tv_year_tag);
            TextView monthGiftDesc = (TextView) ViewHolder.findCachedView(rootView, R.id.tv_desc_month_gift);

            // An empty name or description leaves whatever text the view already holds.
            if (!TextUtils.isEmpty(giftItem.name)) {
                nameView.setText(giftItem.name);
            }
            if (!TextUtils.isEmpty(giftItem.desc)) {
                descView.setText(giftItem.desc);
            }

            // A gift whose name equals this resource string is the default gift, which is treated
            // as free with no exchange count. The "free" text stays only when fansValue is
            // negative, because the price block below rewrites priceView for any fansValue of 0 or
            // more.
            String defaultName = ReaderApplication.getApplicationImp().getResources().getString(R.string.fans_gift_item_default_name);
            if (defaultName.equals(giftItem.name)) {
                countDesc.setText("");
                priceView.setText("免费");
            }

            // Type 1 inflates the sticker layout, type 2 the nickname layout, and any other type
            // the coupon layout; each binder makes its stub visible before looking up views inside
            // it.
            if (giftItem.type == 1) {
                bindStickerView((ViewStub) ViewHolder.findCachedView(rootView, R.id.viewstub_sticker));
            } else if (giftItem.type == 2) {
                bindNicknameView((ViewStub) ViewHolder.findCachedView(rootView, R.id.viewstub_nickname));
            } else {
                bindCouponView((ViewStub) ViewHolder.findCachedView(rootView, R.id.viewstub_coupon));
            }

            // A negative exchangeNum leaves the count text untouched. For the default gift the
            // count view is hidden instead of showing "N人兑换" (N people exchanged).
            if (giftItem.exchangeNum >= 0) {
                if (defaultName.equals(giftItem.name)) {
                    countDesc.setVisibility(View.GONE);
                } else {
                    countDesc.setText(giftItem.exchangeNum + "人兑换");
                }
            }

            // monthType 1 shows only the member tag, 2 shows only the annual tag, and any other
            // value hides both.
            if (giftItem.monthType == 1) {
                monthTag.setVisibility(View.VISIBLE);
                yearTag.setVisibility(View.GONE);
            } else if (giftItem.monthType == 2) {
                monthTag.setVisibility(View.GONE);
                yearTag.setVisibility(View.VISIBLE);
            } else {
                monthTag.setVisibility(View.GONE);
                yearTag.setVisibility(View.GONE);
            }
            // The prompt appears only for a logged-in user when the text is non-empty. Each bind
            // sends an exposure stat with the gift id, and a tap opens the VIP page and sends a
            // click stat.
            if (!TextUtils.isEmpty(giftItem.monthDisDesc) && LoginManager.isLogin()) {
                monthGiftDesc.setVisibility(View.VISIBLE);
                monthGiftDesc.setText(giftItem.monthDisDesc);
                HashMap<String, String> params = new HashMap<>();
                params.put("gift_id", String.valueOf(giftItem.giftId));
                RDM.stat("event_Z681", params, ReaderApplication.getApplicationImp());
                monthGiftDesc.setOnClickListener(v -> {
                    jumpToRecharge();
                    HashMap<String, String> params1 = new HashMap<>();
                    params1.put("gift_id", String.valueOf(giftItem.giftId));
                    RDM.stat("event_Z682", params1, ReaderApplication.getApplicationImp());
                    EventTrackAgent.onClick(v);
                });
            } else {
                monthGiftDesc.setVisibility(View.GONE);
            }

            // A negative fansValue skips the whole price block. Any status other than 0 shows
            // "已兑换" (exchanged) instead of a price, and a fansValue of 0 shows "免费" (free).
            if (giftItem.fansValue >= 0) {
                if (giftItem.status == 0) {
                    if (giftItem.fansValue > 0) {
                        // With no discount, the full price appears in red as "N活跃点" (N activity
                        // points) and the discount view is hidden.
                        if (giftItem.discount <= 0) {
                            priceView.setText(giftItem.fansValue + ("活跃点"));

                            priceView.setTextColor(getCardRootView().getResources().getColor(com.xx.pay.R.color.common_color_red500));

                            discountView.setVisibility(View.GONE);
                        } else {
                            // With a discount, the original price turns gray and is struck
                            // through, and the discounted price is shown in red beside it.
                            priceView.setText(giftItem.fansValue + ("活跃点"));

                            priceView.setTextColor(getCardRootView().getResources().getColor(com.xx.pay.R.color.common_color_gray400));

                            priceView.getPaint().setAntiAlias(true);
                            // setFlags replaces every paint flag, so anti-aliasing is passed in
                            // again alongside the strike-through.
                            priceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG
                                    | Paint.ANTI_ALIAS_FLAG);


                            discountView.setVisibility(View.VISIBLE);

                            discountView.setTextColor(getCardRootView().getResources().getColor(com.xx.pay.R.color.common_color_red500));

                            // discount is a percentage of the full price. For example, fansValue
                            // 150 with discount 80 gives 150*80/100 = 120, and when cardType is 1
                            // the text reads "120活跃点(会员8折)" because 80/10 = 8.
                            int discountPrice = (int) ((giftItem.fansValue * giftItem.discount) / 100);
                            SpannableStringBuilder spanBuilder = new SpannableStringBuilder(discountPrice + ("活跃点"));
                            if (cardType == 1) {
                                spanBuilder.append("(会员" + giftItem.discount / 10 + "折)");
                            } else if (cardType == 2) {
                                spanBuilder.append("(年费" + giftItem.discount / 10 + "折)");
                            }
                            discountView.setText(spanBuilder.toString());

                        }
                    } else {
                        priceView.setText("免费");
                    }

                } else {
                    priceView.setText(("已兑换"));
                }
            }
        }
    }

    /**
     * Inflates the nickname layout and fills in the user info. The default gift shows the username
     * in gold; every other gift uses the colorful-nickname color.
     */
    private void bindNicknameView(ViewStub stub) {
        if (stub != null) {
            stub.setVisibility(View.VISIBLE);
        }
        bindUserInfo();
        if (giftItem != null) {
            TextView usernameView = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.tv_username);
            String defaultName = ReaderApplication.getApplicationImp().getResources().getString(R.string.fans_gift_item_default_name);
            if (defaultName.equals(giftItem.name)) {
                usernameView.setTextColor(ReaderApplication.getApplicationImp().getResources().getColorStateList(com.xx.pay.R.color.common_color_gold500));
            } else {
                usernameView.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.fans_gift_colorful_nickname_normal_color));
            }
        }
    }

    /**
     * Inflates the sticker layout and fills in the user info. The default gift hides the sticker
     * image and shows a plain divider; other gifts load detailPicUrl into the sticker image.
     */
    private void bindStickerView(ViewStub stub) {
        if (stub != null) {
            stub.setVisibility(View.VISIBLE);
        }
        bindUserInfo();
        if (giftItem != null) {
            ImageView bubbleView = (ImageView) ViewHolder.findCachedView(getCardRootView(), R.id.img_fans_sticker);
            View defaultDivider = ViewHolder.findCachedView(getCardRootView(), R.id.view_default_divider);
            String defaultName = ReaderApplication.getApplicationImp().getResources().getString(R.string.fans_gift_item_default_name);
            if (defaultName.equals(giftItem.name)) {
                bubbleView.setVisibility(View.GONE);
                defaultDivider.setVisibility(View.VISIBLE);
            } else {
                bubbleView.setVisibility(View.VISIBLE);
                defaultDivider.setVisibility(View.GONE);
                YWImageLoader.displayImageWithConfig(bubbleView, giftItem.detailPicUrl, YWImageOptionUtil.getInstance().translucentDefaultImageConfig());
            }
        }
    }

    /**
     * Inflates the coupon layout and loads detailPicUrl into its image; unlike the other two
     * layouts it shows no user info.
     */
    private void bindCouponView(ViewStub stub) {
        if (stub != null) {
            stub.setVisibility(View.VISIBLE);
        }
        if (giftItem != null) {
            ImageView giftImageView = (ImageView) ViewHolder.findCachedView(getCardRootView(), R.id.img_coupon);
            YWImageLoader.displayImageWithConfig(giftImageView, giftItem.detailPicUrl, YWImageOptionUtil.getInstance().translucentDefaultImageConfig());
        }
    }

    /**
     * A logged-in user gets their display name and a circular avatar; otherwise the app name and
     * the default avatar are shown.
     */
    private void bindUserInfo() {
        if (giftItem != null) {
            View rootView = getCardRootView();
            TextView usernameView = (TextView) ViewHolder.findCachedView(rootView, R.id.tv_username);
            TextView titleView = (TextView) ViewHolder.findCachedView(rootView, R.id.tv_title);
            TextView contentView = (TextView) ViewHolder.findCachedView(rootView, R.id.tv_content);
            ImageView avatarView = (ImageView) ViewHolder.findCachedView(rootView, R.id.img_avatar);
            if (LoginManager.isLogin()) {
                usernameView.setText(LoginManager.getLoginUser().getDisplayName());
                YWImageLoader.displayImageWithConfig(avatarView, LoginManager.getLoginUser().getAvatarUrl(),
                        YWImageOptionUtil.getInstance().authorHeadCircleConfig());
            } else {
                usernameView.setText(ReaderApplication.getApplicationImp().getResources().getString(com.xx.pay.R.string.app_name));
                avatarView.setImageResource(com.xx.pay.R.drawable.default_avatar);
            }

            // The title is a tip string followed by the gift name. A null name is appended as the
            // text "null", since StringBuilder.append does that.
            StringBuilder title = new StringBuilder();
            title.append(ReaderApplication.getApplicationImp().getResources().getString(R.string.fans_gift_detail_title_tip));
            title.append(giftItem.name);
            titleView.setText(title);
            contentView.setText(ReaderApplication.getApplicationImp().getResources().getString(R.string.fans_gift_detail_content_tip));
        }
    }

    @Override
    public int getResLayoutId() {
        return R.layout.fans_gift_detail_info_layout;
    }

    /**
     * Depends on getEvnetListener() returning a listener with an activity; it is called only from
     * the membership-prompt click handler.
     */
    private void jumpToRecharge() {
        JumpActivityUtil.goOpenVip(getEvnetListener().getFromActivity(), "by019");
    }
}

/*
 * Binds one row of the fans gift list: a cover image, name, price, exchange count, a membership or
 * exclusive tag and an action button. The price and the button both depend on userVipType, where 1
 * and 2 unlock discounts and membership-only gifts. Tapping the cover opens the gift detail page.
 * Tapping the button runs exchangeGift, which packs the gift's state into a Bundle and hands it to
 * the page's event listener through doFunction. setGiftBid must be called before any click for the
 * book id to be forwarded; otherwise null is sent.
 */
package com.qq.reader.module.sns.fansclub.cards;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.item.FansGiftInfoItem;
import com.qq.reader.module.bookstore.qnative.listener.INoDoubleOnClickListener;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.rdm.RDM;

import java.util.HashMap;

import org.json.JSONObject;

public class FansGiftListItemCard extends BaseCard {
    private FansGiftInfoItem giftItem;
    /**
     * Assigned only through setGiftBid and forwarded to both the detail page and the exchange
     * Bundle.
     */
    private String giftBid;
    private int sourceType;
    /**
     * Treated as 1 for member and 2 for annual member. It decides whether a discount is shown and
     * whether membership-only gifts can be exchanged.
     */
    int userVipType;

    public FansGiftListItemCard(NativeBasePage nativeBasePage, String str, int type, int newVipType) {
        super(nativeBasePage, str);
        sourceType = type;
        userVipType = newVipType;
    }

    @Override
    protected boolean parseData(JSONObject jSONObject) throws Exception {
        if (jSONObject != null) {
            giftItem = new FansGiftInfoItem();
            giftItem.parseData(jSONObject);
            return true;
        }
        return false;
    }

    @Override
    public void attachView() {
        TextView discount;
        TextView price;
        if (giftItem != null) {
            View cardRoot = getCardRootView();
            TextView name = (TextView) ViewHolder.findCachedView(cardRoot, R.id.tv_name);
            discount = (TextView) ViewHolder.findCachedView(cardRoot, R.id.tv_discount);
            price = (TextView) ViewHolder.findCachedView(cardRoot, R.id.tv_price);
            TextView usedCount = (TextView) ViewHolder.findCachedView(cardRoot, R.id.tv_used_count);
            TextView submit = (TextView) ViewHolder.findCachedView(cardRoot, R.id.tv_submit);
            ImageView cover = (ImageView) ViewHolder.findCachedView(cardRoot, R.id.img_cover);
            View coverBg = ViewHolder.findCachedView(cardRoot, R.id.img_cover_mask);
            TextView month = (TextView) ViewHolder.findCachedView(cardRoot, R.id.tv_month_tag);
            TextView year = (TextView) ViewHolder.findCachedView(cardRoot, R.id.tv_year_tag);
            TextView excellent = (TextView) ViewHolder.findCachedView(cardRoot, R.id.tv_exclusive_tag);
            View layoutInfo = ViewHolder.findCachedView(cardRoot, R.id.layout_info);

            String iconUrl = giftItem.outPicUrl;
            YWImageLoader.displayImageWithConfig(cover, iconUrl, YWImageOptionUtil.getInstance().defaultConfig());

            // Opens the detail page with the book id, gift id, name and sourceType, then sends a
            // click stat.
            coverBg.setOnClickListener(new INoDoubleOnClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    JumpActivityUtil.goFansGiftDetail(getEvnetListener().getFromActivity(), giftBid, String.valueOf(giftItem.giftId), giftItem.name, sourceType, null, "3");
                    RDM.stat("event_Z244", null, ReaderApplication.getApplicationImp());
                }
            });

            price.setVisibility(View.VISIBLE);
            // A discount applies only when discount is above 0 and the user is type 1 or 2; every
            // other case takes the full-price branch further down.
            if (giftItem.discount > 0 && (userVipType == 1 || userVipType == 2)) {
                if (userVipType == 1) {
                    discount.setVisibility(View.VISIBLE);
                    discount.setText("(会员" + giftItem.discount / 10 + "折)");
                    // In the discounted branches a negative fansValue hides the price view
                    // completely, while the full-price branch below does not check for negatives,
                    // so any value of 0 or less shows "免费" (free).
                    if (giftItem.fansValue >= 0) {
                        if (giftItem.status == 0) {
                            if (giftItem.fansValue > 0) {
                                // For example, fansValue 200 with discount 90 gives 200*90/100 =
                                // 180 followed by the unit string, and the label reads "(会员9折)".
                                int discountPrice = (int) ((giftItem.fansValue * giftItem.discount) / 100);
                                String unit = ReaderApplication.getApplicationImp().getResources().getString(R.string.fans_gift_unit);
                                price.setText(discountPrice + unit);
                            } else {
                                price.setText("免费");
                            }
                        } else {
                            price.setText("已兑换");
                        }
                    } else {
                        price.setVisibility(View.GONE);
                    }
                } else if (userVipType == 2) {
                    discount.setVisibility(View.VISIBLE);
                    discount.setText("(年费" + giftItem.discount / 10 + "折)");
                    if (giftItem.fansValue >= 0) {
                        if (giftItem.status == 0) {
                            if (giftItem.fansValue > 0) {
                                int discountPrice2 = (int) ((giftItem.fansValue * giftItem.discount) / 100);
                                String unit2 = ReaderApplication.getApplicationImp().getResources().getString(R.string.fans_gift_unit);
                                price.setText(discountPrice2 + unit2);
                            } else {
                                price.setText("免费");
                            }
                        } else {
                            price.setText("已兑换");
                        }
                    } else {
                        price.setVisibility(View.GONE);
                    }
                } else {
                    discount.setVisibility(View.GONE);
                }

            } else {
                // Full price: the discount label is hidden, and any status other than 0 shows
                // "已兑换" (exchanged).
                discount.setVisibility(View.GONE);
                if (giftItem.status == 0) {
                    if (giftItem.fansValue > 0) {
                        String unit = ReaderApplication.getApplicationImp().getResources().getString(R.string.fans_gift_unit);
                        price.setText(giftItem.fansValue + unit);
                    } else {
                        price.setText("免费");
                    }
                } else {
                    price.setText("已兑换");
                }
            }

            if (!TextUtils.isEmpty(giftItem.name)) {
                name.setText(giftItem.name);
            }

            // The default gift hides the whole info block beneath the name.
            String defaultName = ReaderApplication.getApplicationImp().getResources().getString(R.string.fans_gift_item_default_name);
            if (defaultName.equals(giftItem.name)) {
                layoutInfo.setVisibility(View.GONE);
            } else {
                layoutInfo.setVisibility(View.VISIBLE);
            }

            // A count of zero or less shows an empty string rather than "0人兑换".
            if (giftItem.exchangeNum > 0) {
                usedCount.setText(giftItem.exchangeNum + "人兑换");
            } else {
                usedCount.setText("");
            }

            // The button is re-enabled and its default background restored before the status
            // checks, so each branch below changes only what differs.
            submit.setEnabled(true);
            submit.setBackgroundResource(com.xx.pay.R.drawable.selector_round_blue_button);
            submit.setOnClickListener(new INoDoubleOnClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    // The listener is checked here because exchangeGift calls doFunction on it
                    // without a check of its own.
                    if (getEvnetListener() != null && giftItem != null)
                        exchangeGift();
                }
            });

            // Status 0 means exchangeable. A member-only gift (monthType 1) needs user type 1 or
            // 2, and an annual-only gift (monthType 2) needs type 2. Otherwise the button shows an
            // open-VIP label and background, yet clicking it still runs exchangeGift. A status
            // above 3 leaves the text unchanged.
            if (giftItem.status == 0) {
                submit.setBackgroundResource(com.xx.pay.R.drawable.selector_round_blue_button);
                if (giftItem.monthType == 1) {
                    if (userVipType == 2 || userVipType == 1) {
                        submit.setText("兑换");
                    } else {
                        submit.setBackgroundResource(R.drawable.charge_open_vip_btn_bg);
                        submit.setText(R.string.rank_deco_bg_open_vip_month);
                    }
                } else if (giftItem.monthType == 2) {
                    if (userVipType == 2) {
                        submit.setText("兑换");
                    } else {
                        submit.setBackgroundResource(R.drawable.charge_open_vip_btn_bg);
                        submit.setText(R.string.rank_deco_bg_open_vip_year);
                    }
                } else {
                    submit.setText("兑换");
                }
            } else if (giftItem.status == 1) {
                // Status 1 shows "使用" (use); status 2 "使用中" (in use) and status 3 "今天已兑换"
                // (exchanged today) also disable the button.
                submit.setText("使用");
            } else if (giftItem.status == 2) {
                submit.setText("使用中");
                submit.setEnabled(false);
            } else if (giftItem.status == 3) {
                submit.setText("今天已兑换");
                submit.setEnabled(false);
            }

            // A monthType tag takes priority over the exclusive tag, so only one of the three tags
            // is ever visible.
            if (giftItem.monthType == 1) {
                month.setVisibility(View.VISIBLE);
                year.setVisibility(View.GONE);
                excellent.setVisibility(View.GONE);
            } else if (giftItem.monthType == 2) {
                month.setVisibility(View.GONE);
                year.setVisibility(View.VISIBLE);
                excellent.setVisibility(View.GONE);
            } else if (giftItem.isExclusive) {
                month.setVisibility(View.GONE);
                year.setVisibility(View.GONE);
                excellent.setVisibility(View.VISIBLE);
            } else {
                month.setVisibility(View.GONE);
                year.setVisibility(View.GONE);
                excellent.setVisibility(View.GONE);
            }

            // Sends an exposure stat with the gift id on every bind.
            HashMap<String, String> params = new HashMap<>();
            params.put("gift_id", String.valueOf(giftItem.giftId));
            RDM.stat("event_Z678", params, ReaderApplication.getApplicationImp());
        }
    }

    /**
     * Sends a click stat only for status 0, then builds the Bundle passed to the listener's
     * doFunction. The event type is set only for status 0 (exchange) or 1 (use), so other statuses
     * send no type. The gift id goes in twice: as a string under the long key and as an int under
     * "gift_id".
     */
    private void exchangeGift() {
        if (giftItem.status == 0) {
            HashMap<String, String> params = new HashMap<>();
            params.put("gift_id", String.valueOf(giftItem.giftId));
            RDM.stat("event_Z243", params, ReaderApplication.getApplicationImp());
        }

        Bundle params = new Bundle();
        params.putString("FANS_GIFT_EXCHANGE_EVENT_PARAM_GIFT_ID", String.valueOf(giftItem.giftId));
        params.putString("FANS_GIFT_EXCHANGE_EVENT_PARAM_GIFT_BID", giftBid);

        if (giftItem.status == 0) {
            // 兑换
            params.putString("FANS_GIFT_EXCHANGE_EVENT_TYPE", "FANS_GIFT_EXCHANGE_EVENT_EXCHANGE");
        } else if (giftItem.status == 1) {
            // 使用
            params.putString("FANS_GIFT_EXCHANGE_EVENT_TYPE", "FANS_GIFT_EXCHANGE_EVENT_USE");
        }
        params.putString("type_paysource", "by020");
        params.putString("backgroundUrl", giftItem.outPicUrl);
        // The description is set only for monthType 1 or 2; other gifts send no description key.
        if (giftItem.monthType == 1) {
            params.putString("description", "会员");
        } else if (giftItem.monthType == 2) {
            params.putString("description", "年费会员");

        }
        params.putInt("vipType", giftItem.monthType);
        params.putInt("userVipType", userVipType);
        params.putInt("gift_id", giftItem.giftId);
        getEvnetListener().doFunction(params);
    }


    @Override
    public int getResLayoutId() {
        return R.layout.fans_gift_list_item_layout;
    }

    /**
     * Stores the book id used by the cover jump and the exchange Bundle.
     */
    public void setGiftBid(String str) {
        this.giftBid = str;
    }
}

/*
 * Shows one fan-club gift: an image, a name, an exchange count, an optional member or exclusive
 * tag, a discount label and a price or status line, and opens the gift's qurl on tap. The
 * constructor inflates the item layout into this view and converts the tag padding to pixels.
 * onFinishInflate then looks up the child views, and bindGift fills them from one JSON object, so
 * bindGift depends on onFinishInflate having run. onLayout gives the entrance area a height
 * derived from its measured width, once, guarded by sizeAdjusted.
 */
package com.qq.reader.module.sns.fansclub.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.StringFormatUtil;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.listener.IEventListener;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.rdm.RDM;

import java.util.HashMap;

import org.json.JSONObject;

public class FansGiftItemView extends HookLinearLayout {
    /**
     * onFinishInflate fills these child references only when this view itself is inflated from
     * XML.
     */
    ImageView giftImg;
    TextView exchangeNums;
    TextView exchangeStatus;
    TextView giftName;
    TextView discountText;
    TextView imgTag;
    View giftEntrance;

    /**
     * Set after the first height change so that later layout passes do not resize giftEntrance
     * again.
     */
    private boolean sizeAdjusted = false;

    /**
     * Padding for the exclusive tag: 2.5dp left and right and 1dp top and bottom, converted to
     * pixels once in the constructor.
     */
    private int paddingRight;
    private int paddingLeft;
    private int paddingBottom;
    private int paddingTop;

    public FansGiftItemView(Context context) {
        this(context, null);
    }

    public FansGiftItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflating with this as the parent adds the layout's children directly under this view.
     */
    public FansGiftItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflateLayout(context);

        paddingLeft = paddingRight = YWCommonUtil.dpToPx(2.5f);
        paddingTop = paddingBottom = YWCommonUtil.dpToPx(1f);
    }

    private void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.fansclub_task_gift_item_layout, this);
    }

    /**
     * Caches child views by id. bindGift uses them without null checks, so each id must exist in
     * the inflated layout.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        giftImg = (ImageView) findViewById(R.id.gift_img);

        exchangeNums = (TextView) findViewById(R.id.gift_exchange_nums);
        exchangeStatus = (TextView) findViewById(R.id.gift_exchange_status);
        giftName = (TextView) findViewById(R.id.gift_name);
        discountText = (TextView) findViewById(R.id.tv_gift_dicount);
        imgTag = (TextView) findViewById(R.id.img_tag);
        giftEntrance = findViewById(R.id.gift_entrance);
    }

    /**
     * After the normal layout pass, giftEntrance gets its width-based height. setLayoutParams
     * requests another layout, and the sizeAdjusted flag stops that from repeating.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        adjustEntranceHeight();
    }

    private void adjustEntranceHeight() {
        // Does nothing before the entrance view exists or once the height has been set.
        if (giftEntrance == null || sizeAdjusted) return ;
        int entranceWidth = giftEntrance.getMeasuredWidth();
        // Width is 0 before the first measure. Returning without setting sizeAdjusted lets a later
        // layout pass try again.
        if (entranceWidth <= 0) {
            return;
        }

        // 高度按宽度的固定比例设置
        ViewGroup.LayoutParams lp = giftEntrance.getLayoutParams();
        // The result is truncated to int: an entrance 200px wide gets int(158.1) = 158px.
        lp.height = (int) (entranceWidth * 0.7905405F);
        giftEntrance.setLayoutParams(lp);

        sizeAdjusted = true;
    }

    /**
     * Fills the item from one gift JSON object and installs the click handler. Returns false
     * without touching any view when the card, its event listener or the JSON is null, and returns
     * true otherwise. Missing keys read as 0 or as an empty string through the opt methods.
     */
    public boolean bindGift(final BaseCard card, JSONObject json, final IEventListener eventListener) {
        if (card == null || card.getEvnetListener() == null || json == null) {
            return false;
        }

        // Strings are formatted with the listener's activity when it has one, else with this
        // view's own context.
        Context context = card.getEvnetListener().getFromActivity();
        if (context == null) {
            context = getContext();
        }

        String img = json.optString("img");
        YWImageLoader.loadImage(giftImg, img
                , YWImageOptionUtil.getInstance().defaultConfig());

        int isDefault = json.optInt("isdefault");
        int exchangenum = json.optInt("exchangecount");
        boolean isDefaultGift = isDefault == 1;
        // The count badge is hidden for default gifts and for counts of 0 or less. Otherwise the
        // count is shown through StringFormatUtil.formatCount.
        if (exchangenum <= 0 || isDefaultGift) {
            exchangeNums.setVisibility(GONE);
        } else {
            exchangeNums.setVisibility(VISIBLE);
            exchangeNums.setText(context.getString(
                    R.string.fans_task_gift_exchange_nums,
                    StringFormatUtil.formatCount(exchangenum)));
        }

        // 已兑换
        int own = json.optInt("own");
        // 价值
        int fansValue = json.optInt("fansvalue");
        // 会员类型：1 会员，2 年费
        int monthType = json.optInt("monthType");
        // 是否专属
        int isExclusive = json.optInt("exclusive");
        // Only one tag is shown, chosen in this order: monthType 1, monthType 2, then exclusive ==
        // 1. A member gift that is also exclusive shows the member tag. The member cases clear
        // text and padding, while the exclusive case sets text, background, color and the padding
        // from the constructor.
        if (monthType == 1) {
            imgTag.setVisibility(VISIBLE);
            imgTag.setText("");
            imgTag.setPadding(0, 0, 0, 0);
        } else if (monthType == 2) {
            imgTag.setVisibility(VISIBLE);
            imgTag.setText("");
            imgTag.setPadding(0, 0, 0, 0);
        } else if (isExclusive == 1) {
            imgTag.setVisibility(VISIBLE);
            imgTag.setText("专属");
            imgTag.setBackgroundResource(R.drawable.skinlist_tag_shape);
            imgTag.setTextColor(getResources().getColor(com.xx.pay.R.color.keep_gray0));

            imgTag.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        } else {
            imgTag.setVisibility(GONE);
        }

        // Without a userLimit object, neither discountText nor exchangeStatus is changed, so both
        // keep what they held before this call.
        JSONObject userLimit = json.optJSONObject("userLimit");
        if (userLimit != null) {
            // Status order in every branch below: own == 1 shows the owned status; otherwise a
            // positive value on a non-default gift shows the price; otherwise the free text is
            // shown.
            int discount = userLimit.optInt("discount");
            if (discount > 0) {
                if (monthType == 1) {
                    discountText.setVisibility(VISIBLE);
                    // The label uses integer division by 10, so discount 85 shows 8 and discount
                    // 75 shows 7.
                    discountText.setText("会员" + discount / 10 + "折");
                    if (own == 1) {
                        exchangeStatus.setText(context.getString(R.string.fans_task_status));
                    } else if (!isDefaultGift && fansValue > 0) {
                        // Integer math that multiplies first: value 200 with discount 85 gives
                        // 200*85/100 = 170, and value 199 gives 16915/100 = 169.
                        fansValue = fansValue * discount / 100;
                        exchangeStatus.setText(context.getString(R.string.fans_task_gift_value, fansValue));
                    } else {
                        exchangeStatus.setText(context.getString(R.string.fans_task_gift_value_free));
                    }
                } else if (monthType == 2) {
                    discountText.setVisibility(VISIBLE);
                    discountText.setText("年费" + discount / 10 + "折");
                    if (own == 1) {
                        exchangeStatus.setText(context.getString(R.string.fans_task_status));
                    } else if (!isDefaultGift && fansValue > 0) {
                        fansValue = fansValue * discount / 100;
                        exchangeStatus.setText(context.getString(R.string.fans_task_gift_value, fansValue));
                    } else {
                        exchangeStatus.setText(context.getString(R.string.fans_task_gift_value_free));
                    }
                } else {
                    // Member types other than 1 and 2 show no discount label and display the full
                    // value even when a discount is present.
                    discountText.setVisibility(GONE);
                    if (own == 1) {
                        exchangeStatus.setText(context.getString(R.string.fans_task_status));
                    } else if (!isDefaultGift && fansValue > 0) {
                        exchangeStatus.setText(context.getString(R.string.fans_task_gift_value,
                                fansValue));
                    } else {
                        exchangeStatus.setText(context.getString(R.string.fans_task_gift_value_free));
                    }
                }
            } else {
                // A discount of 0 or less shows no label and uses the undiscounted value.
                discountText.setVisibility(GONE);
                if (own == 1) {
                    exchangeStatus.setText(context.getString(R.string.fans_task_status));
                } else if (!isDefaultGift && fansValue > 0) {
                    exchangeStatus.setText(context.getString(R.string.fans_task_gift_value,
                            fansValue));
                } else {
                    exchangeStatus.setText(context.getString(R.string.fans_task_gift_value_free));
                }
            }
        }

        String name = json.optString("giftname");
        giftName.setText(name);

        // The qurl is captured at bind time, and each bind replaces the click listener, so a
        // reused view opens the gift it was last bound to.
        final String qurl = json.optString("qurl");
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation and both stats run only when a listener exists. An exception from any
                // of them is printed and skips the remaining steps, but the click is still
                // reported to EventTrackAgent.
                if (eventListener != null) {

                    try {
                        URLCenter.excuteURL(eventListener.getFromActivity(), qurl);
                        RDM.stat("event_Z240", null, ReaderApplication.getApplicationImp());
                        HashMap<String, String> map = new HashMap<>();
                        map.put("origin", "2");
                        RDM.stat("event_Z248", map, ReaderApplication.getApplicationImp());
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }

                EventTrackAgent.onClick(v);
            }
        });

        return true;
    }
}

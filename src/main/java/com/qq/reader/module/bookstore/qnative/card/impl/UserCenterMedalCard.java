/*
 * Shows medal and card-collection previews with their counts on a user-center page. parseData
 * stores the declared counts, the two jump URLs and icon URL arrays sized to those counts.
 * attachView then picks one of three layouts: medals only when the card count is 0, cards only
 * when the medal count is 0, or both areas with at most three icons each. In the single-row
 * layouts up to six icons are spaced by a computed left margin. Each area opens its own URL when
 * tapped.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.common.config.CommonConstant;
import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.listener.IEventListener;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeLocalGuestUserCenterPage;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;
import com.ixlefen.component.imageloader.YWImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的勋章与卡牌
 */
public class UserCenterMedalCard extends BaseCard {

    /**
     * Sized to medalCount, not to the list length, so slots with no matching JSON element stay
     * null.
     */
    private String[] medalIcons;

    private String[] kapaiImages;

    private int medalCount;

    private int kapaiCount;

    private String medalUrl;

    private String kapaiUrl;

    /**
     * Six medal image slots; their count caps how many icons a single-row layout can show.
     */
    private int[] medalViewIds = new int[]{R.id.medal_0, R.id.medal_1, R.id.medal_2, R.id.iv_user_center_medal_3,
            R.id.iv_user_center_medal_4, R.id.iv_user_center_medal_5};

    /**
     * Six card image slots, indexed in step with kapaiImages.
     */
    private int[] kapaiViewIds = new int[]{R.id.iv_user_center_kapai_0, R.id.iv_user_center_kapai_1, R.id.iv_user_center_kapai_2,
            R.id.iv_user_center_kapai_3, R.id.iv_user_center_kapai_4, R.id.iv_user_center_kapai_5};

    /**
     * Filled only when the card is bound to a guest user-center page.
     */
    private String guestUserId;

    public UserCenterMedalCard(NativeBasePage bindPage, String cardId) {
        super(bindPage, cardId);
    }

    @Override
    public void attachView() {
        View rootView = getCardRootView();
        // Without an inflated root nothing can be found, so binding is skipped.
        if (rootView == null) {
            return;
        }
        View medalRootView = ViewHolder.findCachedView(rootView, R.id.my_medal_area);
        View kapaiRootView = ViewHolder.findCachedView(rootView, R.id.my_kapai_area);

        TextView medalCountTextView = (TextView)ViewHolder.findCachedView(rootView, R.id.tv_my_medal_count);
        TextView kapaiCountTextView = (TextView)ViewHolder.findCachedView(rootView, R.id.tv_my_card_count);
        // Layout choice rests on the counts: a zero card count forces the medal-only row, even
        // when the medal count is also 0.
        if (kapaiCount == 0) {
            kapaiRootView.setVisibility(View.GONE);
            medalRootView.setVisibility(View.VISIBLE);

            medalCountTextView.setText("(" + medalCount + ")");

            // The loop is bounded both by the parsed icons and by the six available slots.
            for (int index = 0; index < medalIcons.length; index++) {
                if (index >= medalViewIds.length) {
                    break;
                }
                ImageView icon = (ImageView)ViewHolder.findCachedView(rootView, medalViewIds[index]);
                // The first icon keeps its layout margin; each later icon gets the computed left
                // margin.
                if (index != 0) {
                    LinearLayout.LayoutParams icon0LP = (LinearLayout.LayoutParams)icon.getLayoutParams();
                    int iconWidth = (int) getEvnetListener().getFromActivity().getResources().getDimension(com.xx.pay.R.dimen.common_dp_40);
                    int totalMarginLeft = (int) getEvnetListener().getFromActivity().getResources().getDimension(com.xx.pay.R.dimen.common_left_right_margin);
                    // Integer arithmetic. Example: a 1080 px screen, 120 px icons and a 48 px side
                    // margin give (1080 - 720 - 96) / 7 = 37 px.
                    int margin = (CommonConstant.screenWidth - 6 * iconWidth - 2 * totalMarginLeft) / 7;
                    icon0LP.setMargins(margin, 0, 0, 0);
                    icon.setLayoutParams(icon0LP);
                }
                YWImageLoader.displayImageWithConfig(icon, medalIcons[index], YWImageOptionUtil.getInstance().defaultConfig());
                icon.setVisibility(View.VISIBLE);
            }
        } else if (medalCount == 0) {
            medalRootView.setVisibility(View.GONE);
            kapaiRootView.setVisibility(View.VISIBLE);

            kapaiCountTextView.setText("(" + kapaiCount + ")");

            for (int index = 0; index < kapaiImages.length; index++) {
                // The cap is six slots, the same length as kapaiViewIds.
                if (index >= medalViewIds.length) {
                    break;
                }

                ImageView icon = (ImageView)ViewHolder.findCachedView(rootView, kapaiViewIds[index]);

                if (index != 0) {
                    LinearLayout.LayoutParams icon0LP = (LinearLayout.LayoutParams)icon.getLayoutParams();
                    // Same spacing formula as the medal row, but with the smaller icon dimension.
                    int iconWidth = (int) getEvnetListener().getFromActivity().getResources().getDimension(com.xx.pay.R.dimen.common_dp_28);
                    int totalMarginLeft = (int) getEvnetListener().getFromActivity().getResources().getDimension(com.xx.pay.R.dimen.common_left_right_margin);
                    int margin = (CommonConstant.screenWidth - 6 * iconWidth - 2 * totalMarginLeft) / 7;
                    icon0LP.setMargins(margin, 0, 0, 0);
                    icon.setLayoutParams(icon0LP);
                }

                YWImageLoader.displayImageWithConfig(icon, kapaiImages[index], YWImageOptionUtil.getInstance().defaultConfig());
                icon.setVisibility(View.VISIBLE);

            }
        } else {
            // Both counts are positive here, so both areas are shown side by side and margins are
            // left as the layout defines them.
            kapaiCountTextView.setText("(" + kapaiCount + ")");
            medalCountTextView.setText("(" + medalCount + ")");

            kapaiRootView.setVisibility(View.VISIBLE);
            medalRootView.setVisibility(View.VISIBLE);

            for (int index = 0; index < medalIcons.length; index++) {
                // Only the first three icons of each kind fit in the combined layout.
                if (index >= 3) {
                    break;
                }

                ImageView icon = (ImageView)ViewHolder.findCachedView(rootView, medalViewIds[index]);
                YWImageLoader.displayImageWithConfig(icon, medalIcons[index], YWImageOptionUtil.getInstance().defaultConfig());
                icon.setVisibility(View.VISIBLE);

            }

            for (int index = 0; index < kapaiImages.length; index++) {
                if (index >= 3) {
                    break;
                }

                ImageView icon = (ImageView)ViewHolder.findCachedView(rootView, kapaiViewIds[index]);
                YWImageLoader.displayImageWithConfig(icon, kapaiImages[index], YWImageOptionUtil.getInstance().defaultConfig());
                icon.setVisibility(View.VISIBLE);
            }

        }

        // The click is guarded against a missing listener or a null or finishing activity.
        // Exceptions are ignored so that tracking still runs.
        medalRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    IEventListener activity = getEvnetListener();
                    if (activity != null) {
                        Activity fromActivity = activity.getFromActivity();
                        if (fromActivity != null && !fromActivity.isFinishing()) {
                            // 统一访问url的调用方法
                            URLCenter.excuteURL(fromActivity, medalUrl, null);
                        }
                    }

                }catch (Exception e) {

                }

                EventTrackAgent.onClick(v);


            }
        });

        // No activity checks are made here; any exception, including a missing listener, is logged
        // with its message and tracking still runs.
        kapaiRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // 统一访问url的调用方法
                    URLCenter.excuteURL(getEvnetListener().getFromActivity(), kapaiUrl, null);
                }catch (Exception e) {
                    Logger.w("UserCenterMedalCard", e.getMessage());
                }

                EventTrackAgent.onClick(v);
            }
        });

    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {

        if (json == null) {
            return false;
        }

        // The counts are declared by the server; the arrays are only reallocated when a count is
        // positive, otherwise they keep their earlier value.
        medalCount = json.optInt("medalCount");
        if (medalCount > 0 ) {
            medalIcons = new String[medalCount];
        }

        medalUrl = json.optString("medalQurl");
        JSONArray medalArray = json.optJSONArray("medalList");

        NativeBasePage basePage = getBindPage();
        // The guest user id is only available when the bound page is the guest user-center page.
        if (basePage != null && basePage instanceof NativeLocalGuestUserCenterPage) {
            NativeLocalGuestUserCenterPage guestPage = (NativeLocalGuestUserCenterPage)basePage;
            guestUserId = guestPage.guestUserId;
        }

        JSONObject cardJson = json.optJSONObject("cardInfo");
        // cardInfo is read without a null check, so the JSON is expected to carry it.
        JSONArray kapaiArray = cardJson.optJSONArray("list");
        kapaiCount = cardJson.optInt("count");
        kapaiUrl = cardJson.optString("qurl");

        if (kapaiCount > 0) {
            kapaiImages = new String[kapaiCount];
        }

        // The card is rejected when both lists are absent or both counts are zero; otherwise at
        // least one area has something to show.
        if ((medalArray == null &&  kapaiArray == null ) || (kapaiCount == 0 && medalCount == 0)) {
            return false;
        }

        if (medalArray != null && medalArray.length() > 0) {
            for (int index = 0; index < medalArray.length(); index++) {
                // Stopping at the declared count keeps writes inside the array. Example:
                // medalCount 2 with five list entries fills only indices 0 and 1.
                if (index >= medalCount) {
                    break;
                }

                JSONObject element = medalArray.optJSONObject(index);
                if (element != null) {
                    medalIcons[index] = element.optString("icon");
                }

            }
        }

        if (kapaiArray != null && kapaiArray.length() > 0) {
            for (int index = 0; index < kapaiArray.length(); index++) {
                if (index >= kapaiCount) {
                    break;
                }

                JSONObject element = kapaiArray.optJSONObject(index);
                // Non-object entries leave their slot null, and the image loader then receives a
                // null URL.
                if (element != null) {
                    kapaiImages[index] = element.optString("img");
                }

            }
        }

        return true;

    }

    @Override
    public int getResLayoutId() {
        return R.layout.user_center_medal_card_layout;
    }
}

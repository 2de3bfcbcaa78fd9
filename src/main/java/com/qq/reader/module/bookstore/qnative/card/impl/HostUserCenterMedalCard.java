/*
 * Fills a user-center card with medal and card counts, up to three icons for each, and a
 * server-given link per area. parseData must run before attachView: it stores counts, links and
 * icon URL arrays in fields, and attachView reads them to set labels, icon spacing, image loads
 * and tap handlers. A tap opens the link at once for a logged-in user; otherwise
 * startLoginThenOpen hands a callback to the hosting activity and starts login, and the link opens
 * only when that callback receives code 1.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.activity.UserCenterFragment;
import com.qq.reader.common.config.CommonConstant;
import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.stat.newstat.StatManager;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.rdm.RDM;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class HostUserCenterMedalCard extends BaseCard {
    private int medalCount;
    private int kapaiCount;
    private String medalQurl;
    private String kapaiQurl;
    /**
     * Icon URLs as sent by the server; their length need not match the three slots, and attachView
     * reads only indexes below both lengths.
     */
    private String[] medalImages;
    private String[] kapaiImages;
    /**
     * The slot id arrays, not the URL arrays, set how many icon views attachView lays out in each
     * row.
     */
    private int[] medalViewIds = new int[]{R.id.medal_0, R.id.medal_1, R.id.medal_2};
    private int[] kapaiViewIds = new int[]{R.id.iv_user_center_kapai_0, R.id.iv_user_center_kapai_1, R.id.iv_user_center_kapai_2};

    public HostUserCenterMedalCard(NativeBasePage bindPage, String id) {
        super(bindPage, id);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.host_user_center_medal_card_layout;
    }

    /**
     * 跳转登录，登录成功直接跳转
     *
     * @param url
     */
    private void startLoginThenOpen(final String url) {
        //登录后的处理
        ILoginNextTask nextTask = new ILoginNextTask() {
            @Override
            public void onNextStep(int errorCode) {
                // Only code 1 leads to the report and open; any other code does nothing, so the
                // user stays on this page.
                if (errorCode == 1) {
                    reportAndOpenUrl(url);
                }
            }
        };

        ((ReaderBaseActivity) getEvnetListener().getFromActivity()).mLoginNextTask = nextTask;
        ((ReaderBaseActivity) getEvnetListener().getFromActivity()).startLogin();
    }

    /**
     * The stat event is chosen by medalCount alone, even when the link belongs to the card area.
     * Any exception from the stat call or the URL dispatch is caught and dropped, so a tap never
     * throws out of the click handler.
     */
    private void reportAndOpenUrl(String url) {
        try {
            if (medalCount > 0) {
                RDM.stat("event_z339", new HashMap(), ReaderApplication.getApplicationImp());
            } else {
                RDM.stat("event_z341", new HashMap(), ReaderApplication.getApplicationImp());
            }
            URLCenter.excuteURL(getEvnetListener().getFromActivity(), url);
        } catch (Exception e) {

        }
    }

    @Override
    public void attachView() {
        View cardRootView = getCardRootView();
        // Without a root view nothing is bound and no show event is sent.
        if (cardRootView == null) return;
        View myMedalArea = ViewHolder.get(cardRootView, R.id.my_medal_area);
        View myKapaiArea = ViewHolder.get(cardRootView, R.id.my_kapai_area);
        TextView myMedalCountView = (TextView) ViewHolder.get(cardRootView, R.id.tv_my_medal_count);
        TextView myCardCountView = (TextView) ViewHolder.get(cardRootView, R.id.tv_my_card_count);
        // A count shows as "(n)" only when positive, e.g. medalCount 5 gives "(5)"; zero or a
        // negative value hides the label.
        if (medalCount > 0) {
            myMedalCountView.setVisibility(View.VISIBLE);
            myMedalCountView.setText("(" + medalCount + ")");
        } else {
            myMedalCountView.setVisibility(View.GONE);
        }

        if (kapaiCount > 0) {
            myCardCountView.setVisibility(View.VISIBLE);
            myCardCountView.setText("(" + kapaiCount + ")");
        } else {
            myCardCountView.setVisibility(View.GONE);
        }

        //勋章图标
        for (int i = 0; i < medalViewIds.length; i++) {
            final ImageView imageView = (ImageView) ViewHolder.get(cardRootView, medalViewIds[i]);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)imageView.getLayoutParams();
            int img_width = (int) getEvnetListener().getFromActivity().getResources().getDimension(com.xx.pay.R.dimen.common_dp_40);
            int margin = (int) getEvnetListener().getFromActivity().getResources().getDimension(com.xx.pay.R.dimen.common_left_right_margin);
            // Spreads three icons over half the screen width minus three side margins, leaving
            // four equal gaps, and sets only each icon's left gap. Example: screenWidth 1080,
            // margin 48, img_width 120 gives (1080 - 144) / 2 = 468, then 468 - 360 = 108, then
            // 108 / 4 = 27 px. Integer division drops remainders, and a narrow screen can make the
            // gap negative.
            int m = ((CommonConstant.screenWidth - (margin * 3)) / 2 - (img_width * 3)) / 4;
            lp.setMargins(m, 0, 0, 0);
            imageView.setLayoutParams(lp);
            if (medalImages != null && i < medalImages.length) {
                String url = medalImages[i];
                if (!TextUtils.isEmpty(url)) {
                }
            }

        }
        //卡牌图标
        for (int i = 0; i < kapaiViewIds.length; i++) {
            final ImageView imageView = (ImageView) ViewHolder.get(cardRootView, kapaiViewIds[i]);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)imageView.getLayoutParams();
            int img_width = (int) getEvnetListener().getFromActivity().getResources().getDimension(com.xx.pay.R.dimen.common_dp_28);
            int margin = (int) getEvnetListener().getFromActivity().getResources().getDimension(com.xx.pay.R.dimen.common_left_right_margin);
            // Same spacing rule with the smaller card icon width, e.g. img_width 84 and the
            // numbers above give (468 - 252) / 4 = 54 px.
            int m = ((CommonConstant.screenWidth - (margin * 3)) / 2 - (img_width * 3)) / 4;
            lp.setMargins(m, 0, 0, 0);
            imageView.setLayoutParams(lp);
            // Slots past the array's end, or with an empty URL, are not loaded and keep whatever
            // they already show.
            if (kapaiImages != null && i < kapaiImages.length) {
                String url = kapaiImages[i];
                if (!TextUtils.isEmpty(url)) {
                    YWImageLoader.loadImage(imageView,kapaiImages[i], YWImageOptionUtil.getInstance().defaultConfig());
                }
            }
            imageView.invalidate();
        }

        myMedalArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click stat after this branch is reported on every tap, whether or not the
                // user is logged in.
                if (LoginManager.isLogin()) {
                    reportAndOpenUrl(medalQurl);
                } else {
                    startLoginThenOpen(medalQurl);
                }
                StatManager.reportClickWithoutColumn("pn_mine", UserCenterFragment.getUserType(), "我的勋章", null, null, null);
                EventTrackAgent.onClick(v);
            }
        });

        myKapaiArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LoginManager.isLogin()) {
                    reportAndOpenUrl(kapaiQurl);
                } else {
                    startLoginThenOpen(kapaiQurl);
                }
                StatManager.reportClickWithoutColumn("pn_mine", UserCenterFragment.getUserType(), "我的卡牌", null, null, null);
                EventTrackAgent.onClick(v);
            }
        });

        // One show event per attachView call, labelled with the medal area only.
        StatManager.reportShowWithoutPos("pn_mine",UserCenterFragment.getUserType(), "我的勋章", null, null, null);
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        if (jsonObject == null) return false;
        // The "101" entry under "medalInfos" feeds the medal fields and "102" feeds the card
        // fields.
        JSONObject medalInfo = jsonObject.optJSONObject("medalInfos");
        //获取我的勋章的信息
        JSONObject myMedal = medalInfo.optJSONObject("101");
        medalCount = myMedal.optInt("count");
        JSONArray imgs = myMedal.optJSONArray("images");
        medalQurl = myMedal.optString("qurl");

        // The icon array is replaced only when the server sends a non-empty list, so an empty or
        // missing list keeps the earlier icons. Each element is cast to String, so a non-string
        // element throws ClassCastException out of parseData.
        if (imgs != null && imgs.length() > 0) {
            medalImages = new String[imgs.length()];
            for (int i = 0; i < imgs.length(); i++) {
                medalImages[i] = (String) imgs.get(i);
            }
        }

        //获取我的卡牌的信息
        JSONObject myKapai = medalInfo.optJSONObject("102");
        kapaiCount = myKapai.optInt("count");
        JSONArray kapaiImgs = myKapai.optJSONArray("images");
        kapaiQurl = myKapai.optString("qurl");
        if (kapaiImgs != null && kapaiImgs.length() > 0) {
            kapaiImages = new String[kapaiImgs.length()];
            for (int i = 0; i < kapaiImgs.length(); i++) {
                kapaiImages[i] = (String) kapaiImgs.get(i);
            }
        }
        return true;
    }
}

/*
 * Shows up to two exchangeable gifts with the user's usable fan value, a help link and an optional
 * entry to the full gift list. parseData keeps only the first two giftlist entries as raw JSON and
 * flags the empty case. attachView then picks between the gift row and the empty view, and hands
 * each raw gift to its FansGiftItemView, whose return value decides whether that side is shown.
 * The jumpType given at construction is passed on unchanged when the full list is opened.
 */
package com.qq.reader.module.sns.fansclub.cards;

import android.content.Context;
import android.view.View;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.sns.fansclub.views.FansCardTitleView;
import com.qq.reader.module.sns.fansclub.views.FansGiftItemView;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 兑换礼物
 */
public class FansTaskGiftCard extends BaseCard {

    private String title;
    private int fansUsable;
    private int showMore;
    /**
     * Raw JSON for the first and second giftlist entries; rightGift is null when the list has a
     * single entry.
     */
    private JSONObject leftGift;
    private JSONObject rightGift;
    private boolean noGifts;
    private String helpUrl;
    private int jumpType;

    public FansTaskGiftCard(NativeBasePage page, String type, int jumpType) {
        super(page, type);
        this.jumpType = jumpType;
    }

    /**
     * The fan value in the intro shows only while logged in, but the help icon is always shown.
     */
    private void bindTitle(FansCardTitleView titleView) {
        Context context = ReaderApplication.getApplicationImp();
        FansCardTitleView.FansTitleParams params = new FansCardTitleView.FansTitleParams();
        params.title = title;
        params.showIntro = LoginManager.isLogin();
        params.introLabel = context.getString(R.string.fans_task_fansvalue);
        params.introValue = String.valueOf(fansUsable);
        params.showIntroHelp = true;
        params.introHelpClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null event listener or a failing URL raises inside this try and is only
                // printed, so the tap is still tracked.
                try {
                    URLCenter.excuteURL(getEvnetListener().getFromActivity(),
                            helpUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                EventTrackAgent.onClick(v);
            }
        };
        titleView.bindParams(params);
    }

    @Override
    public void attachView() {
        View itemView = getCardRootView();
        FansCardTitleView titleView = (FansCardTitleView) ViewHolder.findCachedView(itemView, R.id.fans_title);
        FansGiftItemView leftView = (FansGiftItemView) ViewHolder.findCachedView(itemView, R.id.fans_gift_left);
        FansGiftItemView rightView = (FansGiftItemView) ViewHolder.findCachedView(itemView, R.id.fans_gift_right);
        View divider = ViewHolder.findCachedView(itemView, R.id.localstore_adv_divider);
        View giftLayout = ViewHolder.findCachedView(itemView, R.id.gift_entrance);
        View emptyView = ViewHolder.findCachedView(itemView, R.id.gift_empty);
        View moreView = ViewHolder.findCachedView(itemView, R.id.more_view);

        // Position 1 hides the top divider; any other position shows it.
        int position = getPosition();
        if (position == 1) {
            divider.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
        }
        bindTitle(titleView);
        titleView.setToTitleRight();
        // The click listener is attached whether or not the more view is visible, and a tap
        // navigates only while an event listener exists.
        moreView.setVisibility(showMore == 1 ? View.VISIBLE : View.GONE);
        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getEvnetListener() != null) {
                    JumpActivityUtil.goFansGiftList(getEvnetListener().getFromActivity(),
                            String.valueOf(mFromBid), jumpType, null);
                    RDM.stat("event_Z241", null, ReaderApplication.getApplicationImp());
                }
                EventTrackAgent.onClick(v);
            }
        });
        // noGifts selects exactly one of the gift row and the empty view.
        if (noGifts) {
            giftLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            giftLayout.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            // Each side is hidden when its bindGift call returns false, independently of the other
            // side.
            boolean leftShow = leftView.bindGift(this, leftGift, getEvnetListener());
            leftView.setVisibility(leftShow ? View.VISIBLE : View.GONE);
            boolean rightShow = rightView.bindGift(this, rightGift, getEvnetListener());
            rightView.setVisibility(rightShow ? View.VISIBLE : View.GONE);
        }
        RDM.stat("event_Z239", null, ReaderApplication.getApplicationImp());
    }

    @Override
    protected boolean parseData(JSONObject object) throws Exception {
        // Missing keys fall back to 0 or an empty string, so helpUrl can be empty when the help
        // icon is tapped.
        fansUsable = object.optInt("fansusable");
        showMore = object.optInt("more");
        title = object.optString("title");
        helpUrl = object.optString("helpqurl");
        JSONArray array = object.optJSONArray("giftlist");
        // Two or more entries fill both sides, entries past the second are ignored, and a single
        // entry fills only the left.
        if (array != null && array.length() > 0) {
            noGifts = false;
            leftGift = array.optJSONObject(0);
            rightGift = array.length() >= 2 ? array.optJSONObject(1) : null;
        } else {
            noGifts = true;
        }
        // Returns true in every case, including an empty list, which attachView renders through
        // the empty view.
        return true;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.fansclub_task_gift_card_layout;
    }
}

/*
 * Card with three buttons that set the feed preference type to 1, 2 or 3 (boys, girls, publishing
 * per the class comment). parseData decides visibility: the card shows only when selectitype is 1.
 * In every other case it stays hidden, but if no type is stored yet and itype is 1–3, that type is
 * stored silently. Each button writes the type as both the feed-selected type and the user-like
 * type, then sends a refresh action to the listener.
 */
package com.qq.reader.module.feed.card;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.appconfig.Config;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.feed.data.impl.FeedBaseCard;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;

import org.json.JSONObject;

/**
 * 筛选性别男生，女生，出版 三选一
 */
public class FeedRecommendSelectBGPCard extends FeedBaseCard {

    public FeedRecommendSelectBGPCard(NativeBasePage nativeBasePage, String id) {
        super(nativeBasePage, id);
        mDataState = 1001;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_feed_recommend_select_bgp;
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        if (jsonObject == null) {
            return false;
        }
        // optInt yields 0 for a missing key, so a payload without selectitype takes the else
        // branch.
        int selectType = jsonObject.optInt("selectitype");
        if (selectType == 1) {
            return true;
        } else {
            int setedType = Config.UserConfig.getFeedSelectedType(ReaderApplication.getApplicationImp());
            //已经弹出过或者用户选择过，就不再提示
            if (setedType != -1) {
                return false;
            }

            int itype = jsonObject.optInt("itype");
            // Values outside 1–3, including 0 from a missing itype, leave the stored settings
            // unchanged.
            if (itype == 1 || itype == 2 || itype == 3) {
                Config.UserConfig.setFeedSelectedType(ReaderApplication.getApplicationImp(), itype);
                Config.UserConfig.setUserLikeType(ReaderApplication.getApplicationImp(), itype);
            }
        }

        // The card is hidden in this branch even right after a type was stored from the payload.
        return false;
    }

    @Override
    public void attachView() {
        bindButtonClicks();
    }

    private void bindButtonClicks() {

        TextView boysBtn = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.feed_select_bgp_btn_b);
        boysBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The feed-selected type is written through the application context, while the
                // user-like type goes through the listener's activity.
                Config.UserConfig.setFeedSelectedType(ReaderApplication.getApplicationImp(), 1);
                Config.UserConfig.setUserLikeType(getEvnetListener().getFromActivity(), 1);
                // Both preferences are written before the refresh action is sent.
                sendRefreshAction();

                EventTrackAgent.onClick(view);

            }
        });

        TextView girlsBtn = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.feed_select_bgp_btn_g);
        girlsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Config.UserConfig.setFeedSelectedType(ReaderApplication.getApplicationImp(), 2);
                Config.UserConfig.setUserLikeType(getEvnetListener().getFromActivity(), 2);
                sendRefreshAction();

                EventTrackAgent.onClick(view);
            }
        });

        TextView pubBtn = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.feed_select_bgp_btn_p);
        pubBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Config.UserConfig.setFeedSelectedType(ReaderApplication.getApplicationImp(), 3);
                Config.UserConfig.setUserLikeType(getEvnetListener().getFromActivity(), 3);
                sendRefreshAction();

                EventTrackAgent.onClick(view);
            }
        });


    }

    /**
     * Sends the same refresh action as FeedRecommendRefreshCard; does nothing when no listener is
     * set.
     */
    private void sendRefreshAction() {
        Bundle bundle = new Bundle();
        bundle.putString("KEY_ACTION", "action_feed_recommend_refresh");
        if (getEvnetListener() != null) {
            getEvnetListener().doFunction(bundle);
        }
    }

}

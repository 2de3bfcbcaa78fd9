/*
 * Shows a fan-honor card made of a title bar, the user's overall rank and an activity progress
 * bar. parseData reads the title, rank, help URL and a progress object with a lower ("min") and
 * upper ("max") level. It reports success only when both levels are present, so attachView always
 * receives a complete bean. bindTitleView wires the help link and the rank link, and it blanks the
 * rank when the fans-club page's header item reports it is not signed.
 */
package com.qq.reader.module.sns.fansclub.cards;

import android.content.Context;
import android.view.View;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.sns.fansclub.activity.NativeBookstoreFansClubActivity;
import com.qq.reader.module.sns.fansclub.views.FansActiveProgressBar;
import com.qq.reader.module.sns.fansclub.views.FansCardTitleView;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;

import org.json.JSONObject;

public class FansHonorInfoCard extends BaseCard {
    private String cardTitle;
    private int rank;
    private FansActiveProgressBar.FansActiveBean activeBean;
    private String helpUrl;

    /**
     * When this is 9 the rank page opens at tab index 4; any other value opens index 0.
     */
    private int pageType = 0;

    public FansHonorInfoCard(NativeBasePage nativeBasePage, String str, int types) {
        super(nativeBasePage, str);
        pageType = types;
    }

    @Override
    protected boolean parseData(JSONObject jSONObject) throws Exception {
        // optString returns "" and optInt returns 0 for missing keys, so an absent rank falls into
        // the "1万+" display.
        cardTitle = jSONObject.optString("title");
        rank = jSONObject.optInt("rank");
        helpUrl = jSONObject.optString("helpqurl");

        JSONObject jsonProgress = jSONObject.optJSONObject("progress");
        if (jsonProgress != null) {
            activeBean = new FansActiveProgressBar.FansActiveBean();
            activeBean.score = jsonProgress.optInt("score");

            JSONObject jsonLevel = jsonProgress.optJSONObject("min");
            if (jsonLevel != null) {
                activeBean.leftLevel = new FansActiveProgressBar.PBLevelBean();
                activeBean.leftLevel.threshold = jsonLevel.optInt("score");
                activeBean.leftLevel.name = jsonLevel.optInt("activeLevel");
            }

            JSONObject jsonLevelNext = jsonProgress.optJSONObject("max");
            if (jsonLevelNext != null) {
                activeBean.rightLevel = new FansActiveProgressBar.PBLevelBean();
                activeBean.rightLevel.threshold = jsonLevelNext.optInt("score");
                activeBean.rightLevel.name = jsonLevelNext.optInt("activeLevel");
            }

            // Both levels must be present; a score alone, or a missing progress object, makes
            // parsing fail.
            if (activeBean.leftLevel != null && activeBean.rightLevel != null) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void attachView() {
        View rootView = getCardRootView();
        FansCardTitleView fansCardTitleView = (FansCardTitleView) ViewHolder.findCachedView(rootView, R.id.fans_title);
        FansActiveProgressBar fansPb = (FansActiveProgressBar) ViewHolder.findCachedView(rootView, R.id.fans_pb);
        View topDivider = ViewHolder.findCachedView(rootView, R.id.localstore_adv_divider);

        // The first card in the list hides its top divider.
        if (getPosition() == 0) {
            topDivider.setVisibility(View.GONE);
        } else {
            topDivider.setVisibility(View.VISIBLE);
        }

        bindTitleView(fansCardTitleView);
        fansPb.bindData(activeBean);
    }

    private void bindTitleView(FansCardTitleView fansCardTitleView) {
        Context context = ReaderApplication.getApplicationImp();
        FansCardTitleView.FansTitleParams fansTitleParams = new FansCardTitleView.FansTitleParams();
        fansTitleParams.title = cardTitle;
        fansTitleParams.showHelp = true;
        fansTitleParams.helpClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //粉丝荣誉帮助
                try {
                    // Any exception from opening the help URL is caught and printed, so the click
                    // is still tracked.
                    URLCenter.excuteURL(getEvnetListener().getFromActivity(), helpUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                EventTrackAgent.onClick(v);
            }
        };

        fansTitleParams.introClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int index = pageType == 9 ? 4 : 0;
                JumpActivityUtil.goFansRank(getEvnetListener().getFromActivity(), index, 2, null);
                RDM.stat("event_Z265", null, ReaderApplication.getApplicationImp());
                EventTrackAgent.onClick(v);
            }
        };

        fansTitleParams.introLabel = context.getString(R.string.fans_rank_total);
        // Ranks 1 to 10000 appear as the number itself, while 0, a negative rank or anything above
        // 10000 appears as "1万+" (10k+). For example, rank 10001 shows "1万+".
        fansTitleParams.introValue = (rank <= 10000 && rank > 0) ? String.valueOf(rank) : "1万+";

        // Hide the rank when the header reports it should not be shown
        if (getEvnetListener().getFromActivity() instanceof NativeBookstoreFansClubActivity) {
            NativeBookstoreFansClubActivity mActivity = (NativeBookstoreFansClubActivity) getEvnetListener().getFromActivity();
            // A missing header wrapper or header item leaves the rank visible.
            if (mActivity.getmHeaderWrapper() != null &&
                    mActivity.getmHeaderWrapper().getItem() != null &&
                    !mActivity.getmHeaderWrapper().getItem().isSigned()) {
                fansTitleParams.introLabel = "";
                fansTitleParams.introValue = "";
            }
        }

        fansCardTitleView.bindParams(fansTitleParams);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.fansclub_fans_honor_card_layout;
    }
}

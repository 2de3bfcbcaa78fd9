/*
 * Builds the fans leaderboard card: parseData reads the title, rank type, the viewer's own rank, a
 * "more" flag and the top entries, turning each entry into a styled profile bean in rankList.
 * attachView binds the title bar, whose intro shows the rank-period label and the viewer's capped
 * rank, shows either the profile row or an empty placeholder, and shows a more button when the
 * flag is 1. Both the title intro and the more button open the full ranking list through
 * jumpToRankList, which uses rankType, mFromBid and the pageType given to the constructor.
 */
package com.qq.reader.module.sns.fansclub.cards;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.sns.fansclub.item.FansUserRankItem;
import com.qq.reader.module.sns.fansclub.views.FansCardTitleView;
import com.qq.reader.module.sns.fansclub.views.FansProfileArrowView;
import com.qq.reader.module.sns.fansclub.views.FansProfileView;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.rdm.RDM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FansRankCard extends BaseCard {
    private String title;

    /**
     * 0, 1 and 2 select week, month and total ranking; other values fall back to the week label
     * and the week ranking list.
     */
    private int rankType;
    private int fansRank;
    private int moreFlag;

    /**
     * Border colors for the first four positions, indexed by list position; getRankColor returns 0
     * for position 4 and beyond.
     */
    private int[] rankColors = new int[] {
        R.color.fans_task_rank_1,
        R.color.fans_task_rank_2,
        R.color.fans_task_rank_3,
        R.color.fans_task_rank_4,
    };
    /**
     * Kept between parses and cleared only when a new non-empty list arrives, so a response
     * without a list keeps the previous entries.
     */
    private List<FansProfileView.FansProfileBean> rankList = new ArrayList<FansProfileView.FansProfileBean>();

    /**
     * Passed on to the ranking list screen and used in the more-button stat, where 9 gives origin
     * "1" and any other value origin "0".
     */
    private int pageType ;

    public FansRankCard(NativeBasePage nativeBasePage, String str, int type) {
        super(nativeBasePage, str);
        pageType = type;
    }

    private FansProfileView.OnProfileStatListener profileStatListener
            = new FansProfileView.OnProfileStatListener() {
        @Override
        public void onProfileStat() {
            RDM.stat("event_Z269", null, ReaderApplication.getApplicationImp());
        }
    };

    /**
     * Resource ids are resolved to color ints through the application resources, e.g. i = 2 gives
     * fans_task_rank_3 and i = 5 gives 0.
     */
    private int getRankColor(int i) {
        if (i < rankColors.length) {
            return ReaderApplication.getApplicationImp().getResources().getColor(rankColors[i]);
        }
        return 0;
    }

    private int getValueBgRes(int index) {
        return 0;
    }

    private int getLevelRes(int index) {
        return 0;
    }


    private void jumpToRankList() {
        String jumpRankType;
        // Clamps the type to the three known values before building the string, e.g. rankType 1
        // becomes "1" and 7 becomes "0".
        switch (rankType) {
            case 0:
            case 1:
            case 2:
                jumpRankType = "" + rankType;
                break;
            default:
                jumpRankType = "0";
                break;
        }

        // Without an event listener there is no activity to start from, so the tap does nothing.
        if (getEvnetListener() != null) {
            JumpActivityUtil.goFansRankList(getEvnetListener().getFromActivity(),
                    jumpRankType, String.valueOf(mFromBid), pageType, null);
        }
    }

    /**
     * @param item 用户节点
     */
    private void addRankItem(FansUserRankItem item, int i) {
        FansProfileView.FansProfileBean rankBean = new FansProfileView.FansProfileBean();

        rankBean.user = item;

        rankBean.valueText = item.getFansCount() + "活跃点";
        rankBean.tagIcon = getValueBgRes(i);
        rankBean.maskIcon = getLevelRes(i);
        rankBean.borderColor = getRankColor(i);
        // Every bean gets a 1dp border; only the first four positions get a nonzero color.
        rankBean.borderWidth = YWCommonUtil.dpToPx(1f);

        rankList.add(rankBean);
    }

    private void bindTitle(FansCardTitleView titleView) {
        Application applicationImp = ReaderApplication.getApplicationImp();

        FansCardTitleView.FansTitleParams params = new FansCardTitleView.FansTitleParams();
        params.title = this.title;

        params.introLabel = getRankTitle(applicationImp, rankType);
        params.introValue = getRankValueText(rankType, fansRank);
        params.introClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToRankList();
                EventTrackAgent.onClick(v);
            }
        };

        titleView.bindParams(params);
    }

    private String getRankTitle(Context context, int type) {
        String rankTitle;
        switch (type) {
            case 0:
                rankTitle = context.getString(R.string.fans_rank_week);
                break;
            case 1:
                rankTitle = context.getString(R.string.fans_rank_month);
                break;
            case 2:
                rankTitle = context.getString(R.string.fans_rank_mytotal);
                break;
            default:
                rankTitle = context.getString(R.string.fans_rank_week);
                break;
        }
        return rankTitle;
    }

    private String getRankValueText(int type, int value) {
        String returnValue;
        switch (type) {
            case 0:
                // Ranks above the period's cap, and zero or negative ranks, show as the cap with a
                // plus: for the week list 37 gives "37", while 0 and 150 both give "100+". Month
                // caps at 200 and total at 500.
                returnValue = (value > 0 && value <= 100) ? ("" + value) : "100+";
                break;

            case 1:
                returnValue = (value > 0 && value <= 200) ? ("" + value) : "200+";
                break;

            case 2:
                returnValue = (value > 0 && value <= 500) ? ("" + value) : "500+";
                break;

            default:
                // Unknown types show the raw number with no cap.
                returnValue = "" + value;
                break;
        }
        return returnValue;
    }

    @Override
    public void attachView() {
        View cardView = getCardRootView();
        FansCardTitleView titleView = (FansCardTitleView)ViewHolder.
                findCachedView(cardView, R.id.fans_title);
        FansProfileArrowView profileView = (FansProfileArrowView)ViewHolder.
                findCachedView(cardView, R.id.profile_arrow);
        ImageView moreView = (ImageView)ViewHolder.
                findCachedView(cardView, R.id.more_view);
        View placeholderView = ViewHolder.
                findCachedView(cardView, R.id.fans_rank_empty);

        bindTitle(titleView);

        // A true result shows the profile row and hides the placeholder; false swaps them.
        boolean rankEmpty = profileView.bindProfiles(this, rankList, profileStatListener);
        if (rankEmpty) {
            profileView.setVisibility(View.VISIBLE);
            placeholderView.setVisibility(View.GONE);
        } else {
            profileView.setVisibility(View.GONE);
            placeholderView.setVisibility(View.VISIBLE);
        }

        if (moreFlag == 1) {
            moreView.setVisibility(View.VISIBLE);
            moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jumpToRankList();

                    HashMap<String, String> dataMap = new HashMap<String, String>();
                    dataMap.put("origin", pageType == 9 ? "1" : "0");
                    RDM.stat("event_Z270", dataMap, ReaderApplication.getApplicationImp());

                    EventTrackAgent.onClick(v);
                }
            });
        } else {
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            moreView.setVisibility(View.INVISIBLE);
        }

        RDM.stat("event_Z268", null, ReaderApplication.getApplicationImp());
    }

    @Override
    protected boolean parseData(JSONObject jSONObject) throws Exception {
        title = jSONObject.optString("title");
        // optInt yields 0 for missing keys, so an absent ranktype means week and an absent more
        // flag hides the button.
        rankType = jSONObject.optInt("ranktype");
        fansRank = jSONObject.optInt("fansRank");
        moreFlag = jSONObject.optInt("more");

        JSONArray topList = jSONObject.optJSONArray("list");
        if (topList != null && topList.length() > 0) {
            rankList.clear();

            for (int i = 0; i < topList.length(); i++) {
                JSONObject itemObj = topList.optJSONObject(i);
                if (itemObj != null) {
                    FansUserRankItem itemCard = new FansUserRankItem();
                    itemCard.parseData(itemObj);
                    addRankItem(itemCard, i);
                }
            }
        }

        // Returns true in every case, so the card is kept even when the response has no list.
        return true;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.fansclub_fans_rank_card_layout;
    }
}

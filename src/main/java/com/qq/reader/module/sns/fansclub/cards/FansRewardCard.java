/*
 * Builds a card listing users who gave coins to a book. parseData reads the title, count, more
 * flag and user list from JSON, and addRewardProfile turns each entry into a profile bean.
 * attachView later binds those beans and the title to the cached child views. parseData reports
 * failure when no bean exists, and the more entry point appears only when the more flag equals 1.
 */
package com.qq.reader.module.sns.fansclub.cards;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.qq.reader.common.utils.Utility;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.NativeAction;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.sns.fansclub.item.FansUserRewardItem;
import com.qq.reader.module.sns.fansclub.views.FansCardTitleView;
import com.qq.reader.module.sns.fansclub.views.FansProfileArrowView;
import com.qq.reader.module.sns.fansclub.views.FansProfileView;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 应援
 */
public class FansRewardCard extends BaseCard {

    /**
     * Once parseData has run on a non-empty title, this holds that title with the count appended
     * in parentheses.
     */
    private String title;
    private int count;
    private int showMore;
    /**
     * Created on first use and only ever appended to, one bean per non-null list entry in JSON
     * order; stays null when no entry was parsed.
     */
    private List<FansProfileView.FansProfileBean> profileBeans;
    /**
     * Every profile bound in attachView shares this one listener, so each profile stat callback
     * records the same event.
     */
    private FansProfileView.OnProfileStatListener profileStatListener = new FansProfileView.OnProfileStatListener() {
        @Override
        public void onProfileStat() {
            RDM.stat("event_Z272", null, ReaderApplication.getApplicationImp());
        }
    };

    public FansRewardCard(NativeBasePage page, String type) {
        super(page, type);
    }

    private void addRewardProfile(FansUserRewardItem item, int index) {
        if (profileBeans == null) {
            profileBeans = new ArrayList<>();
        }
        // The value text is the reward count followed by the coin unit; the tag icon is chosen by
        // priority below.
        FansProfileView.FansProfileBean bean = new FansProfileView.FansProfileBean();
        bean.user = item;
        bean.valueText = item.getRewardCount() + "书币";
        // Author status wins over activity level: an author at level 3 still gets the author tag,
        // and a non-author at level 0 gets tagIcon 0.
        if (item.isauthor != 0) {
            bean.tagIcon = R.drawable.bookclub_comment_user_tag_author;
        } else if (item.getActivityLevel() > 0) {
            bean.tagIcon = Utility.getActiveLevelIcon(item.getActivityLevel());
        } else {
            bean.tagIcon = 0;
        }
        profileBeans.add(bean);
    }

    @Override
    public void attachView() {
        View itemView = getCardRootView();
        FansCardTitleView titleView = (FansCardTitleView) ViewHolder.findCachedView(itemView, R.id.fans_title);
        FansProfileArrowView profileView = (FansProfileArrowView) ViewHolder.findCachedView(itemView, R.id.profile_arrow);
        ImageView moreView = (ImageView) ViewHolder.findCachedView(itemView, R.id.more_view);
        // Profiles are bound on every attach, whatever the more flag is.
        profileView.bindProfiles(this, profileBeans, profileStatListener);
        // Only the value 1 enables the more entry; 0 or any other value falls to the plain title
        // branch.
        if (showMore == 1) {
            FansCardTitleView.FansTitleParams params = new FansCardTitleView.FansTitleParams();
            params.title = title;
            params.introLabel = "更多";
            // The title's intro label and the more image share this listener, so both open the
            // reward list page for the current book id and log the same event.
            params.introClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle object = new Bundle();
                    NativeAction action = new NativeAction(object);
                    object.putLong("URL_BUILD_PERE_BOOK_ID", mFromBid);
                    object.putString("KEY_JUMP_PAGENAME", "bookclubreward");
                    object.putString("LOCAL_STORE_IN_TITLE", ReaderApplication.getApplicationImp().getResources().getString(R.string.bookclubreward));
                    object.putInt("CTYPE", 0);
                    action.execute(getEvnetListener());
                    RDM.stat("event_Z273", null, ReaderApplication.getApplicationImp());
                    EventTrackAgent.onClick(v);
                }
            };
            moreView.setOnClickListener(params.introClickListener);
            moreView.setVisibility(View.VISIBLE);
            titleView.bindParams(params);
        } else {
            FansCardTitleView.FansTitleParams params = new FansCardTitleView.FansTitleParams();
            params.title = title;
            titleView.bindParams(params);
            // INVISIBLE rather than GONE keeps the image's space in the layout.
            moreView.setVisibility(View.INVISIBLE);
        }
        // This is logged on every attach, including repeated attaches of the same card.
        RDM.stat("event_Z271", null, ReaderApplication.getApplicationImp());
    }

    @Override
    protected boolean parseData(JSONObject object) throws Exception {
        // optString and optInt fall back to an empty string and 0, so a title of Top fans with a
        // missing count becomes Top fans(0), and with count 12 becomes Top fans(12).
        title = object.optString("title");
        count = object.optInt("count");
        if (!TextUtils.isEmpty(title)) {
            title = title + "(" + count + ")";
        }

        showMore = object.optInt("more");

        // Null entries in the list are skipped, so the bean count can be smaller than the array
        // length.
        JSONArray array = object.optJSONArray("list");
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); ++i) {
                JSONObject rewardObj = array.optJSONObject(i);
                if (rewardObj != null) {
                    FansUserRewardItem rewardItem = new FansUserRewardItem();
                    rewardItem.parseData(rewardObj);
                    addRewardProfile(rewardItem, i);
                }
            }
        }
        // Success needs at least one bean; an absent or empty list, or one made only of null
        // entries, returns false.
        if (profileBeans != null && profileBeans.size() > 0) {
            return true;
        }
        return false;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.fansclub_fans_reward_card_layout;
    }
}

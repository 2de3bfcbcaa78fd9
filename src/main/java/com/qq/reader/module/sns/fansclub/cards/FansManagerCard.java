/*
 * Builds the fans-manager card: parseData turns every object in the JSON "list" array into a
 * UserNode wrapped in a profile bean, and attachView binds the title bar with a help link and up
 * to two profile rows. The shared fansList is filled by parseData and read by attachView, so
 * parsing has to come first. Stat events are sent when the card is attached, when the help link
 * opens, and through the listener handed to the profile rows.
 */
package com.qq.reader.module.sns.fansclub.cards;

import android.content.Context;
import android.view.View;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.item.UserNode;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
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

public class FansManagerCard extends BaseCard {

    private String title;
    private String helpUrl;

    /**
     * Created lazily by addFansProfile; it stays null when the JSON list is missing or holds no
     * objects, and parseData then returns false.
     */
    private List<FansProfileView.FansProfileBean> fansList;

    public FansManagerCard(NativeBasePage nativeBasePage, String str) {
        super(nativeBasePage, str);
    }

    /**
     * Passed to both profile rows, which decide when to call it; each call reports event_Z275.
     */
    private FansProfileView.OnProfileStatListener profileStatListener = new FansProfileView.OnProfileStatListener() {
        @Override
        public void onProfileStat() {
            RDM.stat("event_Z275", null, ReaderApplication.getApplicationImp());
        }
    };

    private void bindTitle(FansCardTitleView titleView) {
        Context mContext = ReaderApplication.getApplicationImp();

        FansCardTitleView.FansTitleParams titleParams = new FansCardTitleView.FansTitleParams();
        titleParams.title = this.title;
        titleParams.introLabel = mContext.getString(R.string.fans_manager_help);
        // The intro area serves as a help link here, so its label is a fixed string resource
        // rather than a value from the JSON.
        titleParams.showIntroHelp = true;

        titleParams.introHelpClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    URLCenter.excuteURL(getEvnetListener().getFromActivity(), helpUrl);
                    // The stat is sent only after excuteURL returns without throwing; a failing
                    // link skips it but still reaches EventTrackAgent.
                    RDM.stat("event_Z276", null, ReaderApplication.getApplicationImp());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                EventTrackAgent.onClick(v);
            }
        };
        titleView.bindParams(titleParams);
    }

    /**
     * @param userNode user节点
     * @param i 排名
     */
    private void addFansProfile(UserNode userNode, int i) {
        if (fansList == null) {
            fansList = new ArrayList<FansProfileView.FansProfileBean>();
        }
        FansProfileView.FansProfileBean bean = new FansProfileView.FansProfileBean();
        bean.user = userNode;
        // Beans carry an empty value text so no figure appears under the avatar; the rank argument
        // i is not stored.
        bean.valueText = "";//隐藏文案
        fansList.add(bean);
    }

    @Override
    public void attachView() {
        View cardView = getCardRootView();
        FansCardTitleView titleView = (FansCardTitleView)ViewHolder.
                findCachedView(cardView, R.id.fans_title);
        FansProfileArrowView firstProfileView = (FansProfileArrowView)ViewHolder.
                findCachedView(cardView, R.id.profile_arrow1);
        FansProfileArrowView secondProfileView = (FansProfileArrowView)ViewHolder.
                findCachedView(cardView, R.id.profile_arrow2);

        bindTitle(titleView);

        //全部粉丝,分多行显示,第一行显示前4个
        boolean isFirstEmpty = firstProfileView.bindProfiles(this, fansList, profileStatListener);
        // The first row is given the whole list and is shown only when bindProfiles returns true.
        firstProfileView.setVisibility(isFirstEmpty ? View.VISIBLE : View.GONE);

        boolean isSecondEmpty = false;
        // The second row starts at index 4: with 6 fans it is bound to entries 4 and 5, while with
        // 4 or fewer it is never bound and stays gone.
        if (fansList.size() > 4) {
            isSecondEmpty = secondProfileView.bindProfiles(this, fansList.subList(4, fansList.size()), profileStatListener);
        }
        secondProfileView.setVisibility((isSecondEmpty) ? View.VISIBLE : View.GONE);

        RDM.stat("event_Z274", null, ReaderApplication.getApplicationImp());
    }

    @Override
    protected boolean parseData(JSONObject jSONObject) throws Exception {
        boolean isFirstSuc = false;
        boolean isSecondSuc = false;

        title = jSONObject.optString("title");
        helpUrl = jSONObject.optString("helpqurl");

        JSONArray memberList = jSONObject.optJSONArray("list");
        if (memberList != null &&
                memberList.length() > 0) {
            for (int i = 0; i < memberList.length(); i++) {
                JSONObject memberObj = memberList.optJSONObject(i);
                if (memberObj != null) {
                    UserNode mUserNode = new UserNode();
                    mUserNode.parseData(memberObj);
                    addFansProfile(mUserNode, i);
                }
            }
        }

        // parseData succeeds only when at least one member object was parsed, e.g. a list of three
        // entries where one is not an object still gives two beans and true.
        if ((fansList != null && fansList.size() > 0)) {
            isFirstSuc = true;
        }

        return isFirstSuc || isSecondSuc;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.fansclub_fans_manager_card_layout;
    }
}

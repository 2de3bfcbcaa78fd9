/*
 * Binds a fans-club card that lists one group of members and shows the group size next to its
 * title, with no empty state, help icon or more button. parseData builds FansDynamicData entries
 * from "list". attachView hands them to the item container and hides the option button and
 * divider.
 */
package com.qq.reader.module.sns.fansclub.cards;

import android.view.View;

import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.item.UserNode;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.feed.card.view.CardMoreView;
import com.qq.reader.module.sns.fansclub.views.FansCardTitleView;
import com.qq.reader.module.sns.fansclub.views.manager.FansDynamicData;
import com.qq.reader.module.sns.fansclub.views.manager.FansDynamicItemContainer;
import com.xx.reader.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FansDynamicManagerCard4List extends BaseCard {
    private List<FansDynamicData> dataList;
    private int size;
    private String title;
    private int type;

    public FansDynamicManagerCard4List(NativeBasePage page, String dId) {
        super(page, dId);
    }

    /**
     * Always shows the content area, even for an empty list, and keeps the help, more and intro
     * parts of the title bar hidden.
     */
    public void attachView() {
        ViewHolder.findCachedView(getCardRootView(), R.id.content_area).setVisibility(View.VISIBLE);
        ((FansDynamicItemContainer) ViewHolder.findCachedView(getCardRootView(), R.id.fans_container)).setItems(this.dataList);
        FansCardTitleView.FansTitleParams params = new FansCardTitleView.FansTitleParams();
        params.title = this.title;
        params.showHelp = false;
        params.showMore = false;
        params.showIntro = false;
        params.showTitleIntro = true;
        // Shows the size in brackets after the title, e.g. a size of 12 gives "(12)".
        params.titleIntroText = "(" + this.size + ")";
        ((FansCardTitleView) ViewHolder.findCachedView(getCardRootView(), R.id.fans_title)).bindParams(params);
        CardMoreView showOption = (CardMoreView) ViewHolder.findCachedView(getCardRootView(), R.id.show_option);
        ViewHolder.findCachedView(getCardRootView(), com.xx.pay.R.id.divider).setVisibility(View.GONE);
        showOption.setVisibility(View.GONE);
        showOption.setOnClickListener(null);
    }

    protected boolean parseData(JSONObject jsonObject) throws Exception {
        this.dataList = new ArrayList();
        this.title = jsonObject.optString("title");
        this.type = jsonObject.optInt("type");
        // getInt throws when "size" is absent or not a number, so parseData fails instead of
        // defaulting to zero, unlike the opt reads around it.
        this.size = jsonObject.getInt("size");
        JSONArray des = jsonObject.optJSONArray("list");
        // The null check in the loop condition makes a missing "list" yield an empty list.
        for (int i = 0; des != null && i < des.length(); i++) {
            JSONObject js = des.optJSONObject(i);
            int type = js.optInt("type");
            FansDynamicData item = new FansDynamicData();
            UserNode user = new UserNode();
            // Type 3 is parsed like type 1 but marks the user with isManito 1 and an authorId
            // equal to the uid; the stored item type is still 1, and the sort order comes from
            // "role". Types other than 1, 2 and 3 are added with default fields.
            if (type == 1 || type == 3) {
                user.uid = String.valueOf(js.optLong("uid"));
                if (type == 3) {
                    user.isManito = 1;
                    user.authorId = user.uid;
                }
                user.username = js.optString("nickname");
                user.usericon = js.optString("icon");
                item.roleName = js.optString("roleName");
                item.type = 1;
                item.user = user;
                item.sortOrder = js.optInt("role");
            } else if (type == 2) {
                item.user = user;
                user.username = js.optString("nickname");
                item.type = 2;
                item.actionUrl = js.optString("qurl");
                item.joinState = js.optInt("code");
            }
            this.dataList.add(item);
        }
        return true;
    }

    public int getResLayoutId() {
        return R.layout.fans_dynamic_item_card_layout;
    }
}

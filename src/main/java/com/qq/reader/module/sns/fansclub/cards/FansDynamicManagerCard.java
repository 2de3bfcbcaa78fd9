/*
 * Binds a fans-club card that shows the club's management team or, when the list is empty, a
 * prompt to apply. parseData stores the URLs, the manager flag, the title and a fresh list of
 * FansDynamicData. attachView then reads those fields to switch between the empty and content
 * areas, set up the title bar and show a works-management button only for managers. Every link
 * opens through URLCenter with the listener's activity, and failures are only logged.
 */
package com.qq.reader.module.sns.fansclub.cards;

import android.app.Activity;
import android.view.View;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.item.UserNode;
import com.qq.reader.module.bookstore.qnative.listener.IEventListener;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.feed.card.view.CardMoreView;
import com.qq.reader.module.sns.fansclub.views.FansCardTitleView;
import com.qq.reader.module.sns.fansclub.views.manager.FansDynamicData;
import com.qq.reader.module.sns.fansclub.views.manager.FansDynamicItemContainer;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.model.DefaultItemStat;
import com.xx.reader.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FansDynamicManagerCard extends BaseCard {
    private String applyUrl;
    private List<FansDynamicData> dataList;
    private String helpUrl;
    private boolean isManager;
    private String opusUrl;
    private String title;

    public FansDynamicManagerCard(NativeBasePage page, String dId) {
        super(page, dId);
    }

    /**
     * Relies on parseData having run first; a null list counts as empty.
     */
    public void attachView() {
        View emptyView = ViewHolder.findCachedView(getCardRootView(), R.id.emptytv);
        View contenttv = ViewHolder.findCachedView(getCardRootView(), R.id.content_area);
        if (this.dataList == null || this.dataList.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            contenttv.setVisibility(View.GONE);
            // Tags the empty view for statistics as text "no_manager".
            StatisticsBinder.bindStatistical(emptyView, new DefaultItemStat("text", "no_manager"));
            emptyView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        // A logged-in user goes straight to applyUrl; otherwise login is started
                        // and applyUrl opens once it succeeds.
                        if (LoginManager.isLogin()) {
                            URLCenter.excuteURL(FansDynamicManagerCard.this.getEvnetListener().getFromActivity(), FansDynamicManagerCard.this.applyUrl);
                        } else {
                            IEventListener listener = FansDynamicManagerCard.this.getEvnetListener();
                            if (listener != null) {
                                Activity activity = listener.getFromActivity();
                                if (activity instanceof ReaderBaseActivity) {
                                    ((ReaderBaseActivity) activity).setLoginNextTask(new ILoginNextTask() {
                                        public void onNextStep(int code) {
                                            if (code == 1) {
                                                try {
                                                    URLCenter.excuteURL(FansDynamicManagerCard.this.getEvnetListener().getFromActivity(), FansDynamicManagerCard.this.applyUrl);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    });
                                    ((ReaderBaseActivity) activity).startLogin();
                                }
                            }
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    EventTrackAgent.onClick(view);
                }
            });
        } else {
            // Non-empty data hides the prompt and hands the whole list to the item container.
            emptyView.setVisibility(View.GONE);
            contenttv.setVisibility(View.VISIBLE);
            ((FansDynamicItemContainer) ViewHolder.findCachedView(getCardRootView(), R.id.fans_container)).setItems(this.dataList);
        }
        // The title bar shows the parsed title with a details label that opens helpUrl; the help
        // icon stays hidden.
        FansCardTitleView.FansTitleParams params = new FansCardTitleView.FansTitleParams();
        params.introLabel = "详情";
        params.showMore = true;
        params.introClickListener = new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    URLCenter.excuteURL(FansDynamicManagerCard.this.getEvnetListener().getFromActivity(), FansDynamicManagerCard.this.helpUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                EventTrackAgent.onClick(view);
            }
        };
        params.title = this.title;
        params.showHelp = false;
        ((FansCardTitleView) ViewHolder.findCachedView(getCardRootView(), R.id.fans_title)).bindParams(params);
        CardMoreView showOption = (CardMoreView) ViewHolder.findCachedView(getCardRootView(), R.id.show_option);
        showOption.setCenter();
        View divider = ViewHolder.findCachedView(getCardRootView(), com.xx.pay.R.id.divider);
        // Managers see the centered works-management button and its divider, and the button opens
        // opusUrl; the early return skips the hiding steps below.
        if (this.isManager) {
            showOption.setVisibility(View.VISIBLE);
            showOption.setText("作品管理");
            divider.setVisibility(View.VISIBLE);
            showOption.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        URLCenter.excuteURL(FansDynamicManagerCard.this.getEvnetListener().getFromActivity(), FansDynamicManagerCard.this.opusUrl);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    EventTrackAgent.onClick(view);
                }
            });
            return;
        }
        // For non-managers both views are hidden and the listener is cleared, so a listener set by
        // an earlier manager bind is not left on the button.
        divider.setVisibility(View.GONE);
        showOption.setVisibility(View.GONE);
        showOption.setOnClickListener(null);
    }

    /**
     * Replaces dataList on every call, so entries from an earlier parse never linger; it always
     * returns true, and missing keys yield empty strings or false.
     */
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        this.dataList = new ArrayList();
        this.helpUrl = jsonObject.optString("helpqurl");
        this.isManager = jsonObject.optBoolean("isManager");
        this.opusUrl = jsonObject.optString("opusUrl");
        this.applyUrl = jsonObject.optString("applyQUrl");
        this.title = jsonObject.optString("title");
        JSONArray des = jsonObject.optJSONArray("list");
        if (des != null) {
            for (int i = 0; i < des.length(); i++) {
                JSONObject js = des.optJSONObject(i);
                // Type 1 is a team member with uid, nickname, icon, role name and a sort order
                // from "roleType"; a missing uid becomes "0" through optLong. Type 2 is an entry
                // with a nickname, a qurl and a join state from "code". Any other type is still
                // added, with default fields and no user.
                int type = js.optInt("type");
                FansDynamicData item = new FansDynamicData();
                UserNode user = new UserNode();
                if (type == 1) {
                    user.uid = String.valueOf(js.optLong("uid"));
                    user.username = js.optString("nickname");
                    user.usericon = js.optString("icon");
                    item.roleName = js.optString("roleName");
                    item.type = 1;
                    item.user = user;
                    item.sortOrder = js.optInt("roleType");
                } else if (type == 2) {
                    item.user = user;
                    user.username = js.optString("nickname");
                    item.type = 2;
                    item.actionUrl = js.optString("qurl");
                    item.joinState = js.optInt("code");
                }
                this.dataList.add(item);
            }
        }
        return true;
    }

    public int getResLayoutId() {
        return R.layout.fans_dynamic_item_card_layout;
    }
}

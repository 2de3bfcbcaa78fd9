/*
 * Shows one book under a unified card title in the search results. parseData has a
 * SearchRoleDirectCardViewModel parse the JSON and copies its stat data into the inherited
 * statData. attachView then binds the book and title views, reports exposure and installs two
 * click handlers. The book click and the title's right icon each report their own event with the
 * inherited eventParams and open a URL, and reportShow adds a separate show event. The view model
 * must be parsed before attachView, which uses it without a null check.
 */
package com.qq.reader.module.bookstore.search.card;

import android.text.TextUtils;
import android.view.View;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.stat.commstat.StatUtils;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.bookview.SingleBookItemView;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.search.cardViewModel.SearchRoleDirectCardViewModel;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.rdm.RDM;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 搜索角色直达区
 */
public class SearchRoleDirectzoneCard extends SearchBaseFixedStatCard {
    /**
     * Created on the first parse and reused afterwards. attachView and the click handler read it
     * directly.
     */
    private SearchRoleDirectCardViewModel viewModel;

    public SearchRoleDirectzoneCard(NativeBasePage _handler, String cardId) {
        super(_handler, cardId);
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        if (viewModel == null) {
            viewModel = new SearchRoleDirectCardViewModel();
        }
        viewModel.bindData(jsonObject);
        // statData may be null. The exposure and click stats below check it before use.
        statData = viewModel.getStatData();
        return true;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_single_book;
    }

    @Override
    protected void reportShow() {
        super.reportShow();
        // Adds event_z392 after the base show reporting, sent through both RDM and
        // StatisticsManager with the shared eventParams.
        RDM.stat("event_z392", eventParams, getEvnetListener().getFromActivity());
        StatisticsManager.getInstance().reportEvent("event_z392", eventParams);
    }

    @Override
    protected void parseExtra(JSONObject stat) {
        super.parseExtra(stat);
    }

    private void hideDivider() {
        // The divider may not exist in this layout, hence the guard before hiding it.
        if (ViewHolder.findCachedView(getCardRootView(), R.id.qr_card_common_divider) != null) {
            ViewHolder.findCachedView(getCardRootView(), R.id.qr_card_common_divider).setVisibility(View.GONE);
        }
    }

    @Override
    public void attachView() {
        super.attachView();
        hideDivider();
        SingleBookItemView singleBookItemView = (SingleBookItemView) ViewHolder.findCachedView(getCardRootView(), R.id.single_book_content);
        singleBookItemView.setViewData(viewModel.getBookModel());
        UnifyCardTitle cardTitle = (UnifyCardTitle) ViewHolder.findCachedView(getCardRootView(), R.id.card_title);
        cardTitle.setTitleInfo(viewModel.getCardTitle());
        cardTitle.setVisibility(View.VISIBLE);

        if (this.statData != null) {
            // Stats on this card use index 0, not a page position.
            statItemExposure(statData.getDt(), statData.getDid(), 0);
        }

        singleBookItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (SearchRoleDirectzoneCard.this.statData != null) {
                        statItemClick(SearchRoleDirectzoneCard.this.statData.getDt(), SearchRoleDirectzoneCard.this.statData.getDid(),
                                0);
                    }
                    // Everything sits in one outer try, so a stat failure cannot stop the click
                    // tracking at the end. The inner try lets a URL failure pass without undoing
                    // what was already reported.
                    String eventId = "event_z393";
                    RDM.stat(eventId, eventParams, getEvnetListener().getFromActivity());
                    StatisticsManager.getInstance().reportEvent(eventId, eventParams);
                    // A copy is changed so the origin added for navigation never ends up in
                    // eventParams, which reportShow and the title handler also send.
                    HashMap<String, String> mapClone = new HashMap<>(eventParams);
                    String origin = viewModel.getOrigin3();
                    // An empty origin leaves the key out. Otherwise origin joins the event params
                    // that addParamsToUrl adds to the query URL.
                    if (!TextUtils.isEmpty(origin)) {
                        mapClone.put("origin", origin);
                    }
                    try {
                        URLCenter.excuteURL(getEvnetListener().getFromActivity(),
                                StatUtils.addParamsToUrl(viewModel.getQueryUrl(), mapClone), null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                EventTrackAgent.onClick(view);
            }
        });

        cardTitle.setRightIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String eventId = "event_z394";
                RDM.stat(eventId, eventParams, getEvnetListener().getFromActivity());
                StatisticsManager.getInstance().reportEvent(eventId, eventParams);
                // The event is reported on every icon click, but navigation happens only when
                // moreQurl is non-empty. The "全部" (All) click stat is sent either way.
                if (!TextUtils.isEmpty(moreQurl)) {
                    try {
                        URLCenter.excuteURL(getEvnetListener().getFromActivity(), moreQurl, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                statItemClick("全部", null, null, 0);
                EventTrackAgent.onClick(view);
            }
        });
        // Assumes the book view's parent is a View. Sets its top padding to 10dp converted to
        // pixels and its bottom padding to 0, keeping the side padding.
        View singleBookContent = (View) singleBookItemView.getParent();
        singleBookContent.setPadding(singleBookContent.getPaddingLeft(),
                YWCommonUtil.dpToPx(10.0f), singleBookContent.getPaddingRight(), 0);
    }
}

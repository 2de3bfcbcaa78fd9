/*
 * Base for second-level page cards with a UnifyCardTitle header. parseData reads the title,
 * pushName, more type, qurl and category type. bindTitleInfo shows the title and subtitle.
 * bindRightAction sets up the title's right part from moreType: 1 opens qurl, 2 refreshes the
 * card, and 0 or less hides the part. Clicks and exposures are reported through statItemClick,
 * statItemExposure and EventTrackAgent. The title view is looked up in the cached root view by
 * getTitleViewId, which subclasses can override, as they can getDisplayCount.
 */
package com.qq.reader.module.bookstore.qnative.card;

import android.text.TextUtils;
import android.view.View;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.stat.newstat.model.CardStatInfo;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;

import org.json.JSONObject;

/**
 * @Description: 通用的二级页card
 **/
public abstract class SecondPageBaseCard extends BaseCard {
    //标题
    protected String title;
    //副标题
    protected String pushName;
    //更多、换一批按钮动作
    protected int moreType;
    //更多跳转url
    protected String qurl;
    protected long sequence;

    public SecondPageBaseCard(NativeBasePage bindPage, String cardId) {
        super(bindPage, cardId);
        // getDisplayCount runs during construction, before a subclass's own fields are
        // initialised, so an override must not depend on them.
        mDispaly = getDisplayCount();
    }

    protected boolean hasReachedLimit() {
        // With the default display count of 1, a single item already reaches the limit.
        return getItemCount() >= getDisplayCount();
    }

    protected void bindMoreAction() {
        bindRightAction(null);
    }

    /**
     * 绑定标题行右侧的内容区域，显示 更多 or 换一换
     * @param rightText 右侧区域的文字
     */
    protected void bindRightAction(String rightText) {
        final View.OnClickListener moreListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // moreType is read at click time, so a value parsed after binding takes effect on
                // the next tap. A value above 2 shows the refresh icon, but a tap only reports the
                // click.
                switch (moreType) {
                    case 1:
                        openMoreUrl();
                        break;
                    case 2:
                        refresh();
                        break;
                    default:
                        break;
                }

                EventTrackAgent.onClick(v);
            }
        };

        UnifyCardTitle cardTitle = getTitleView();
        if (cardTitle != null) {
            if (moreType > 0) {
                cardTitle.setRightPartVisibility(View.VISIBLE);
                cardTitle.setRightIconClickListener(moreListener);
                // A non-empty rightText wins over the icon chosen by moreType.
                if (!TextUtils.isEmpty(rightText)) {
                    cardTitle.setRightText(rightText);
                } else if (moreType == 1) {
                    cardTitle.setRightIconLookMore();
                } else {
                    cardTitle.setRightIconRefresh();
                }
                // An exposure is reported on every bind that shows the right part.
                reportMoreExposure(moreType);
            } else {
                cardTitle.setRightPartVisibility(View.GONE);
            }
        }
    }

    protected void bindTitleInfo() {
        UnifyCardTitle cardTitle = getTitleView();
        if (cardTitle != null) {
            cardTitle.setVisibility(View.VISIBLE);
            cardTitle.setTitle(title);
            cardTitle.setSubTitle(pushName);
        }
    }

    /**
     * 解析card中statInfo
     * @param json json数据
     */
    @Override
    protected void analysisStatData(JSONObject json) {
        // Without "cid", the existing stat info and column id stay as they are.
        if (json != null && json.has("cid")) {
            mCardStatInfo = new CardStatInfo(json.optString("cid"));
            setColumnId(json.optString("cid"));
        }
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        title = json.optString("title");
        pushName = json.optString("pushName");
        moreType = json.optInt("more");
        qurl = json.optString("qurl");
        setCategoryType(json.optInt("catetype"));
        // This always reports no valid data, so a subclass that calls it must parse its own items
        // and compute its own result.
        return false;
    }

    @Override
    public void refresh() {
        // The base refresh runs first. The click stat is skipped when no title view is found.
        super.refresh();
        UnifyCardTitle cardTitle = getTitleView();
        if (cardTitle == null) {
            return;
        }
        statItemClick(cardTitle.getRightTextValue(), "", "", -1);
    }

    protected void reportMoreExposure(int moreType) {
        // moreType 1 is reported as "more"; any other value is reported as "exchange".
        statItemExposure(moreType == 1 ? "more" : "exchange", null, -1);
    }

    protected void openMoreUrl() {
        try {
            UnifyCardTitle cardTitle = getTitleView();
            // Without a title view, nothing is reported and qurl is not opened. Exceptions from
            // the stat or from URL execution are caught and printed.
            if (cardTitle == null) {
                return;
            }
            statItemClick(cardTitle.getRightTextValue(), "", "", -1);
            URLCenter.excuteURL(getEvnetListener().getFromActivity(), qurl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected UnifyCardTitle getTitleView() {
        View view = ViewHolder.findCachedView(getCardRootView(), getTitleViewId());
        // Null is returned when the view is absent or is not a UnifyCardTitle, and every caller
        // here checks for it.
        if (view instanceof UnifyCardTitle) {
            return (UnifyCardTitle) view;
        }
        return null;
    }

    protected int getItemCount() {
        // A null item list counts as 0 items.
        return getItemList() == null ? 0 : getItemList().size();
    }

    protected int getTitleViewId() {
        return R.id.layout_card_title;
    }

    protected int getDisplayCount() {
        return 1;
    }
}

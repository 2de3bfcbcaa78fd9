/*
 * Base for month-area cards: it parses a server JSON block into items, chooses which of them to
 * show, binds the card's title, item slots and title-right action, and reports exposure and click
 * stats. parseData sets the display count from getDisplayCount and reads algType, then parseItems
 * fills the item list through the subclass's createItem and may pick random indexes. attachView
 * later binds everything through bindTitle, the subclass's bindItems, bindTitleRight and
 * cardExposure. Subclasses fill bookItems in bindItems, and the stat methods read it.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Px;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.common.stat.newstat.model.CardStatInfo;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.item.BookItem;
import com.qq.reader.module.bookstore.qnative.item.Item;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeServerMonthAreaPage;
import com.qq.reader.module.feed.util.FeedCardCoverTagUtil;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class MonthAreaBaseCard extends BaseCard {
    private String bottomDesc;
    private boolean isSecondaryPage;
    /**
     * Sent as the "origin" stat value; it is -1 until parseData reads "mcid", and org.json's
     * optInt then gives 0 when the key is absent.
     */
    private int mcid = -1;
    /**
     * Indexes into the item list chosen by pickRandomIndexes; when null, subclasses take items in
     * list order.
     */
    protected int randomIndexes[];
    private int topMargin = 0;
    /**
     * Selects the title-right action and its exposure stat: 1 is the more link, 2 the exchange, 3
     * the jump, and anything else hides the right part.
     */
    private int topShowMore;
    private String topUrl;
    /**
     * Items currently shown, in slot order; subclasses fill it in bindItems, and statBookClick,
     * statBookExposure and statFeedExposure read it.
     */
    protected List<BookItem> bookItems = new ArrayList();
    private int excludeTags = FeedCardCoverTagUtil.TAG_ALL;
    protected boolean useAlg = false;

    protected class MoreModel {
    }

    // Maps the page's action tag to the "origin2" stat value
    private String getPageType() {
        // getBindPage() must return a NativeServerMonthAreaPage or this cast throws.
        String actionTag = ((NativeServerMonthAreaPage) getBindPage()).getActionTag();
        if ("monthareaboy".equals(actionTag)) {
            return "0";
        }
        if ("monthareagirl".equals(actionTag)) {
            return "1";
        }
        // Unknown tags fall back to "2", the same value as the pub tag.
        if ("monthareapub".equals(actionTag)) {
            return "2";
        }
        return "2";
    }

    /**
     * Refills the item list from the JSON array under getListKey(). It returns false when the list
     * or array is missing or holds fewer entries than mDispaly; e.g. with mDispaly 3, an array of
     * 2 books rejects the card.
     */
    private boolean parseItems(JSONObject root) throws Exception {
        List<Item> items = getItemList();
        if (items == null) {
            return false;
        }
        // The list is cleared before the array checks, so a failed parse also leaves it empty.
        items.clear();
        this.mServerTitle = root.optString("title");
        JSONArray list = root.optJSONArray(getListKey());
        if (list == null) {
            return false;
        }
        int totalItem = list.length();
        if (totalItem <= 0 || totalItem < this.mDispaly) {
            return false;
        }
        for (int i = 0; i < totalItem; i++) {
            JSONObject book = list.getJSONObject(i);
            Item item = createItem(book);
            // For algorithm cards, each BookItem with an alg merges its book id, alg and the
            // block's cid into its stat params, keeping any params it already had.
            if (this.useAlg && (item instanceof BookItem) && !TextUtils.isEmpty(item.getAlg())) {
                JSONObject _o = TextUtils.isEmpty(item.mStatParamString) ? new JSONObject() : new JSONObject(item.mStatParamString);
                _o.put("ext_info_id", ((BookItem) item).getBookId());
                _o.put("itemid", ((BookItem) item).getBookId());
                _o.put("alg", item.getAlg());
                _o.put("origin", root.optString("cid"));
                item.mStatParamString = _o.toString();
            }
            addItem(item);
        }
        boolean fromCache = root.optBoolean("data_from_cache", false);
        // Indexes are picked only when the page has no arguments, or when the arguments lack the
        // fixed-bids flag and the data did not come from cache; otherwise randomIndexes is not
        // re-picked here.
        Bundle arg = getBindPage().getArguments();
        if (arg == null) {
            pickRandomIndexes(true);
        } else if (!arg.getBoolean("SECONDARY_PAGE_EXTRA_KEY_HAS_FIX_BIDS", false) && !fromCache) {
            pickRandomIndexes(true);
        }
        return true;
    }

    // Picks which of the parsed items are shown
    private void pickRandomIndexes(boolean resetTime) {
        // Does nothing on an empty list, leaving randomIndexes as it was.
        int realItemCount = getItemList().size();
        if (realItemCount == 0) {
            return;
        }
        // Clamps mDispaly so no more indexes are asked for than items exist; e.g. 2 items with
        // mDispaly 3 gives mDispaly 2.
        if (realItemCount < this.mDispaly) {
            this.mDispaly = realItemCount;
        }
        // The time is reset only when resetTime is set and isExpired() holds; refresh always
        // passes false.
        boolean z = resetTime && isExpired();
        this.randomIndexes = getRandomListIndex(this.mDispaly, realItemCount, z);
    }

    @Override
    public void attachView() {
        int topOffset = 0;
        // The page's top offset applies only on a secondary page; otherwise the margin is 0.
        if (((NativeServerMonthAreaPage) getBindPage()).isTopOffset() && this.isSecondaryPage) {
            topOffset = NativeServerMonthAreaPage.topOffsetSize;
        }
        setTopMargin(topOffset);
        List items = getItemList();
        // Nothing is bound or exposed unless the list holds at least mDispaly items; items are
        // bound before cardExposure because the exposure stats read bookItems.
        if (items != null && items.size() >= this.mDispaly) {
            bindTitle();
            bindItems();
            bindTitleRight();
            cardExposure();
        }
    }

    /**
     * Configures the title's right part from topShowMore; the visibility codes 0 and 8 are
     * View.VISIBLE and View.GONE.
     */
    protected void bindTitleRight() {
        UnifyCardTitle title = (UnifyCardTitle) ViewHolder.findCachedView(getCardRootView(), getTitleViewId());
        switch (this.topShowMore) {
            case 1:
                title.setRightPartVisibility(0);
                title.setRightText("更多");
                title.setRightIconLookMore();
                title.setRightIconClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            MonthAreaBaseCard.this.statItemClick("more", null, -1);
                            // Failures while opening topUrl, including a missing event listener,
                            // are caught and printed, so the click is still tracked.
                            URLCenter.excuteURL(MonthAreaBaseCard.this.getEvnetListener().getFromActivity(), MonthAreaBaseCard.this.topUrl);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        EventTrackAgent.onClick(v);
                    }
                });
                return;
            case 2:
                // Exchange is offered only when there are more items than slots; e.g. 3 items with
                // mDispaly 3 hides it, since every item is already shown.
                if (getItemList().size() <= this.mDispaly) {
                    title.setRightPartVisibility(8);
                    return;
                }
                title.setRightPartVisibility(0);
                title.setRightIconRefresh();
                title.setRightText("换一换");
                title.setRightIconClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MonthAreaBaseCard.this.statItemClick("exchange", null, -1);
                        // refresh re-picks the indexes, bindItems refills bookItems and the slots
                        // from them, and then the new set is reported; each step reads the
                        // previous step's result.
                        MonthAreaBaseCard.this.refresh();
                        MonthAreaBaseCard.this.bindItems();
                        MonthAreaBaseCard.this.cardExposure();
                        EventTrackAgent.onClick(v);
                    }
                });
                return;
            case 3:
                title.setRightPartVisibility(0);
                // Without bottomDesc, the right text keeps whatever it had.
                if (!TextUtils.isEmpty(this.bottomDesc)) {
                   title.setRightText(this.bottomDesc);
                }
                title.setRightIconClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            String link = MonthAreaBaseCard.this.topUrl;
                            MonthAreaBaseCard.this.statItemClick("jump", null, -1);
                            URLCenter.excuteURL(MonthAreaBaseCard.this.getEvnetListener().getFromActivity(), link);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        EventTrackAgent.onClick(v);
                    }
                });
                return;
            default:
                title.setRightPartVisibility(8);
                return;
        }
    }

    protected void bindTitle() {
        ((UnifyCardTitle) ViewHolder.findCachedView(getCardRootView(), getTitleViewId())).setTitle(this.mShowTitle);
    }

    @Override
    public void cardExposure() {
        // Only the page's pending-refresh state is checked here, not the view's visibility; the
        // stats then run through safeBackgroundRun.
        if (canExpose(false)) {
            safeBackgroundRun(new Runnable() {
                @Override
                public void run() {
                    MonthAreaBaseCard.this.statBookExposure();
                    MonthAreaBaseCard.this.statFeedExposure();
                    MonthAreaBaseCard.this.statExposure();
                    MonthAreaBaseCard.this.statTopAction();
                }
            });
        }
    }

    private void statTopAction() {
        switch (this.topShowMore) {
            case 1:
                statItemExposure("more", null, -1);
                return;
            case 2:
                statItemExposure("exchange", null, -1);
                return;
            case 3:
                statItemExposure("jump", null, -1);
                return;
            default:
                return;
        }
    }

    /**
     * With checkIsVisible set, the root view must also exist, have a parent and report a visible
     * area on screen.
     */
    protected boolean canExpose(boolean checkIsVisible) {
        if (!((NativeServerMonthAreaPage) getBindPage()).isPendingRefresh()) {
            return false;
        }
        if (!checkIsVisible) {
            return true;
        }
        View root = getCardRootView();
        if (root == null) {
            return false;
        }
        if (root.getParent() == null) {
            return false;
        }
        return root.getGlobalVisibleRect(new Rect());
    }

    protected void statBookClick(int index) {
        // Always sends event_Z627 with origin and origin2. The book id is added, and a per-item
        // click stat sent, only when bookItems holds at least mDispaly items and index is in
        // range.
        HashMap<String, String> pm = new HashMap(3);
        pm.put("origin", String.valueOf(this.mcid));
        pm.put("origin2", getPageType());
        if (this.bookItems != null && this.bookItems.size() >= this.mDispaly && index < this.bookItems.size()) {
            BookItem book = this.bookItems.get(index);
            if (book != null) {
                pm.put("bid", String.valueOf(book.getBookId()));
                statItemClick("bid", String.valueOf(book.getBookId()), index);
            }
        }
        RDM.stat("event_Z627", pm, ReaderApplication.getApplicationImp());
    }

    protected void statBookExposure() {
        HashMap<String, String> pm = new HashMap(3);
        pm.put("origin", String.valueOf(this.mcid));
        pm.put("origin2", getPageType());
        if (this.bookItems != null && this.bookItems.size() >= this.mDispaly) {
            // Joins every shown book id with commas, e.g. "11,22,33"; with too few items, the
            // event goes out without a bid.
            StringBuilder bid = new StringBuilder();
            int maxSize = this.bookItems.size();
            for (int i = 0; i < maxSize; i++) {
                if (i > 0) {
                    bid.append(",");
                }
                bid.append(String.valueOf(this.bookItems.get(i).getBookId()));
            }
            pm.put("bid", bid.toString());
        }
        RDM.stat("event_Z626", pm, ReaderApplication.getApplicationImp());
        statColumnExposure();
    }

    protected int getDisplayCount() {
        return 3;
    }

    protected void statFeedClick(int position) {
        // Only for algorithm cards and books with an alg; the value is "id|alg|position|", e.g.
        // "11|a|0|" for the first slot.
        if (this.useAlg && this.bookItems != null && this.bookItems.size() >= this.mDispaly && position < this.bookItems.size()) {
            BookItem item = this.bookItems.get(position);
            if (item != null && !TextUtils.isEmpty(item.getAlg())) {
                long bookId = item.getBookId();
                String alg = item.getAlg();
                HashMap<String, String> pm = new HashMap(1);
                pm.put("event_feed_click", bookId + "|" + alg + "|" + position + "|");
                StatisticsManager.getInstance().onEvent("event_feed_click", pm);
            }
        }
    }

    protected int getTitleViewId() {
        return R.id.card_title;
    }

    protected void statFeedExposure() {
        if (this.useAlg && this.bookItems != null && this.bookItems.size() >= this.mDispaly) {
            StringBuilder bid = new StringBuilder();
            // Books without an alg are skipped. Entries are "id:1|alg|" joined by commas, e.g.
            // "11:1|a|,22:1|b|", and nothing is sent if no book had an alg.
            for (int i = 0; i < this.mDispaly; i++) {
                BookItem item = this.bookItems.get(i);
                if (item != null && !TextUtils.isEmpty(item.getAlg())) {
                    long bookId = item.getBookId();
                    String alg = item.getAlg();
                    if (bid.length() == 0) {
                        bid.append(bookId).append(":").append(1).append("|").append(alg).append("|");
                    } else {
                        bid.append(",").append(bookId).append(":").append(1).append("|").append(alg).append("|");
                    }
                }
            }
            String algMap = bid.toString();
            if (!TextUtils.isEmpty(algMap)) {
                HashMap<String, String> pm = new HashMap(1);
                pm.put("event_feed_exposure", algMap);
                StatisticsManager.getInstance().onEvent("event_feed_exposure", pm);
            }
        }
    }

    public void setTopMargin(@Px int topMargin) {
        this.topMargin = topMargin;
    }

    @Override
    protected void analysisStatData(JSONObject root) {
        super.analysisStatData(root);
        try {
            this.mCardStatInfo = new CardStatInfo(root.optString("cid"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public MonthAreaBaseCard(NativeBasePage bindPage, String nativeName) {
        super(bindPage, nativeName);
    }

    @Override
    protected boolean parseData(JSONObject root) throws Exception {
        // mDispaly must be set before parseItems, which rejects arrays shorter than it.
        this.mDispaly = getDisplayCount();
        // useAlg too: parseItems adds the alg stats to the items only when it is set.
        int i = root.optInt("algType", 0);
        this.useAlg = i != 0 && i == 1;
        // When item parsing fails, the title-right and stat fields below keep their earlier
        // values.
        if (!parseItems(root)) {
            return false;
        }
        this.bottomDesc = root.optString("bottomDesc", null);
        this.topUrl = root.optString("topQurl", null);
        // topShowMore defaults to 1, the more link, when the key is absent.
        this.topShowMore = root.optInt("topShowMore", 1);
        this.mcid = root.optInt("mcid");
        setColumnId(root.optString("cid"));
        return true;
    }

    protected void parseExcludeTag(JSONObject root) {
        // Starts from all tags and clears one bit per listed code: 0, 1 and 2 remove the first,
        // second and third tags, and other codes are ignored; x ^ -1 is the bitwise complement of
        // x.
        this.excludeTags = FeedCardCoverTagUtil.TAG_ALL;
        JSONArray tagList = root.optJSONArray("excludeSup");
        if (tagList == null) {
            return;
        }
        int tagCount = tagList.length();
        if (tagCount <= 0) {
            return;
        }
        for (int i = 0; i < tagCount; i++) {
            switch (tagList.optInt(i)) {
                case 0:
                    this.excludeTags &= FeedCardCoverTagUtil.TAG_FIRST_SUP ^ -1;
                    break;
                case 1:
                    this.excludeTags &= FeedCardCoverTagUtil.TAG_SECOND_SUP ^ -1;
                    break;
                case 2:
                    this.excludeTags &= FeedCardCoverTagUtil.TAG_THIRD_SUP ^ -1;
                    break;
                default:
                    break;
            }
        }
    }

    protected String getListKey() {
        return "bookList";
    }

    @Override
    public void refresh() {
        pickRandomIndexes(false);
    }

    protected abstract void bindItems();

    protected abstract Item createItem(JSONObject object);

    protected abstract void statExposure();
}

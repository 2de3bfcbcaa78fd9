/*
 * Builds a ranking detail list page: buildRequestUrl asks the server for one page of a ranking by
 * action id and page stamp, and applyJson turns the reply into a single rank-board card. A reply
 * is either a flat book list, recognized when an entry's "first" is 0, or a list of groups keyed
 * by non-zero "first" values. Each group carries a "second" book list; the grouped form marks the
 * card with rank and year and sets hasSecond. onPageBound carries hasSecond, pushName and
 * lastBookId over from another bound page of the same class.
 */
package com.qq.reader.bookstore.page;

import android.os.Bundle;

import com.qq.reader.bookstore.fragment.NativePageFramentforTenYearsRank;
import com.qq.reader.common.stat.newstat.model.IStatInfo;
import com.qq.reader.common.stat.newstat.model.PageStatInfo;
import com.qq.reader.module.bookstore.qnative.NativeAction;
import com.qq.reader.module.bookstore.qnative.card.impl.ListCardRankBoardBook;
import com.qq.reader.module.bookstore.qnative.item.Item;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.qnative.page.PageRankInfo;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeServerPage;
import com.xx.reader.appconfig.ServerUrl;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeServerRankDetailListBPage extends NativeServerPage {
    private final ArrayList<Item> items = new ArrayList<>();
    private boolean hasSecond=false;
    private String pushName="";
    /**
     * Match index reported by the card after a flat list is filled; it stays -1 until then.
     */
    private int lastBookId = -1;
    /**
     * Every non-zero "first" value seen, stored as strings. applyJson appends without clearing, so
     * repeated calls on the same instance accumulate.
     */
    private ArrayList<String> firstIds= new ArrayList<>();
    private final String actionTag;
    private final long fromBid;

    public NativeServerRankDetailListBPage(Bundle bundle) {
        super(bundle);
        // actionTag decides the card's category type in applyJson. fromBid defaults to 0 when the
        // bundle has no KEY_FROM_BID.
        this.actionTag = bundle.getString("KEY_ACTIONTAG");
        this.fromBid = bundle.getLong("KEY_FROM_BID", 0);
    }

    @Override
    protected IStatInfo createStatInfo(Bundle bundle) {
        // Copies the action id into KEY_JUMP_PAGEDID on the same bundle before PageStatInfo reads
        // it.
        bundle.putString("KEY_JUMP_PAGEDID", bundle.getString("KEY_ACTIONID"));
        return new PageStatInfo(bundle);
    }

    @Override
    public String buildRequestUrl(Bundle bundle) {
        // Reads this.arguments rather than the bundle parameter; with no arguments no URL is
        // built.
        if (this.arguments == null) {
            return "";
        }
        NativeAction action = new NativeAction(this.arguments);
        // Example: action id "abc" and no page index give rankBookListUrl +
        // "?actionId=abc&pagestamp=1".
        StringBuilder append = new StringBuilder(ServerUrl.BookStore.rankBookListUrl).append("?actionId=").append(action.getExtras().getString("KEY_ACTIONID"));
        return append.append("&pagestamp=").append(action.getExtras().getLong("KEY_PAGEINDEX", 1)).toString();
    }

    @Override
    public void onPageBound(NativeBasePage nativeBasePage) {
        super.onPageBound(nativeBasePage);
        // The cast requires the bound page to be a NativeServerRankDetailListBPage. firstIds and
        // rankInfo are not carried over here.
        this.hasSecond = ((NativeServerRankDetailListBPage) nativeBasePage).getHasSecond();
        this.pushName = ((NativeServerRankDetailListBPage) nativeBasePage).pushName;
        this.lastBookId = ((NativeServerRankDetailListBPage) nativeBasePage).lastBookId;
    }

    @Override
    public void applyJson(JSONObject json) {
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            boolean isPubCategory = true;
            JSONArray bookList = data.optJSONArray("bookList");
            if (bookList == null) {
                // "lbookList" is read only when "bookList" is absent.
                bookList = data.optJSONArray("lbookList");
            }
            this.items.clear();
            JSONObject info = data.optJSONObject("info");
            if (info != null) {
                this.rankInfo = new PageRankInfo();
                this.rankInfo.parseData(info);
            }
            JSONObject columnInfo = data.optJSONObject("columnInfo");
            if (columnInfo != null) {
                this.pushName = columnInfo.optString("push_name", "");
            }
            this.version = data.optLong("pagestamp");
            // expireTime is multiplied by 1000, so 600 becomes 600000.
            setExpireTime(data.optLong("expireTime", 0) * 1000);
            if (bookList != null && bookList.length() > 0) {
                ListCardRankBoardBook card = new ListCardRankBoardBook(this, "bookList");
                if (columnInfo != null) {
                    String columnName = columnInfo.optString("name", "");
                    if (columnName.contains("口碑")) {
                        card.setPageTag(columnName);
                    }
                }
                // Only "pub", "free_pub" and "vip_pub" keep isPubCategory true, giving type 31;
                // every other tag gives type 3.
                if (!(this.actionTag.equals("pub") || this.actionTag.equals("free_pub"))) {
                    if (!this.actionTag.equals("vip_pub")) {
                        isPubCategory = false;
                    }
                }
                if (isPubCategory) {
                    card.setCategoryType(31);
                } else {
                    card.setCategoryType(3);
                }
                for (int i = 0; i < bookList.length(); i++) {
                    try {
                        JSONObject entry = bookList.getJSONObject(i);
                        if (entry != null) {
                            int first = entry.optInt("first");
                            // optInt also yields 0 when "first" is missing, so such an entry takes
                            // this path too. The whole bookList is filled into the card, the card
                            // is added, and the method returns without looking at later entries.
                            if (first == 0) {
                                card.setEventListener(getEventListener());
                                card.setPageInfo(this.rankInfo);
                                card.setCbid(this.fromBid);
                                card.fillData(bookList);
                                this.lastBookId = card.getMatchIndex();
                                this.cards.add(card);
                                this.cardMap.put(card.getCardId(), card);
                                return;
                            }
                            // Grouped form: every group reuses the same card, which is filled with
                            // each group's "second" list in turn.
                            this.firstIds.add(String.valueOf(first));
                            JSONArray secondList = entry.optJSONArray("second");
                            if (secondList != null && secondList.length() > 0) {
                                card.setEventListener(getEventListener());
                                card.setWithRank(true);
                                card.setYear(first);
                                card.setPageInfo(this.rankInfo);
                                card.fillData(secondList);
                                // The card is added to cards and cardMap only while the last entry
                                // is handled, so it appears at most once.
                                if (i == bookList.length() - 1) {
                                    this.cards.add(card);
                                    this.cardMap.put(card.getCardId(), card);
                                }
                                this.hasSecond = true;
                            }
                        }
                    } catch (JSONException e) {
                        // A bad entry is logged and skipped, and the loop goes on with the next
                        // one.
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public int getLastBookId() {
        return this.lastBookId;
    }

    public String getPushName() {
        return this.pushName;
    }

    public ArrayList<String> getFirstIds() {
        return this.firstIds;
    }

    public boolean getHasSecond() {
        return this.hasSecond;
    }

    @Override
    public Class getFragmentClass() {
        return NativePageFramentforTenYearsRank.class;
    }

    @Override
    public boolean needsLoadMore() {
        // Always reports that more pages can be loaded.
        return true;
    }
}

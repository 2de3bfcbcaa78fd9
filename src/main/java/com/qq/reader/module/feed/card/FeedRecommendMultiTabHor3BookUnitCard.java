/*
 * Builds a feed card with several tabs, each holding a horizontal row of books. parseData reads
 * the tab count and per-tab book count from ext_info and accepts the data array only when its
 * length equals their product. It then groups each book's JSON by its ext_info tabcatname into
 * tabBooks, and turns each group into a SingleTabModel whose items come from parseTabItem.
 * createTabViews makes one RecommendGroupOf3HorBookItemView per tab model. attachView lets the
 * base class bind first, then hides the bottom text view.
 */
package com.qq.reader.module.feed.card;

import android.view.View;

import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.bookview.RecommendGroupOf3HorBookItemView;
import com.qq.reader.module.bookstore.qnative.item.BookItem;
import com.qq.reader.module.bookstore.qnative.item.RecommendTabBookItem;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.feed.multitab.model.SingleTabModel;
import com.xx.reader.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 推荐流通用多tab卡片（每tab下3本横版书）
 */
public class FeedRecommendMultiTabHor3BookUnitCard extends FeedMultiTabBaseCard<BookItem> {

    /**
     * Maps each tab category name to the raw JSON strings of its books, kept in first-seen order;
     * emptied at the start of each parseData so tabs from an earlier payload do not survive.
     */
    private Map<String, ArrayList<String>> tabBooks = new LinkedHashMap<String, ArrayList<String>>();

    public FeedRecommendMultiTabHor3BookUnitCard(NativeBasePage nativeBasePage, int cardStyle, int cardSubStyle) {
        super(nativeBasePage, "FeedRecommendMultiTabHor3BookUnitCard", cardStyle, cardSubStyle);
    }

    public int getCoverType() {
        return getBookCoverType();
    }

    /**
     * tabPosition is ignored; parseData passes the book's index within its tab, not the tab's
     * index.
     */
    @Override
    protected BookItem parseTabItem(int tabPosition, JSONObject itemJo) {

        // A null object gives a null item, and parseData adds that null to the tab's items
        // unchanged.
        if (itemJo == null) {
            return null;
        }

        RecommendTabBookItem recommendTabBookItem = new RecommendTabBookItem();
        recommendTabBookItem.parseData(itemJo);
        return recommendTabBookItem;
    }

    @Override
    public void attachView() {
        super.attachView();
        // Runs after super.attachView, so it overrides whatever visibility the base binding gave
        // this view.
        View bottomSeeMore = ViewHolder.findCachedView(getCardRootView(), R.id.common_tab_bottom_tv);
        bottomSeeMore.setVisibility(View.GONE);
    }

    @Override
    protected boolean parseData(JSONObject jo) throws Exception {
        boolean result = false;

        if (jo != null) {

            // Both collections are cleared before the null check below can fail, so a payload that
            // yields no tabs leaves the card with no tabs rather than old ones.
            tabModels.clear();
            tabBooks.clear();

            JSONArray dataArray = jo.optJSONArray("data");
            //ext_info
            JSONObject extInfoObj = jo.optJSONObject("ext_info");
            // Both counts stay 0 without ext_info, which makes the length check below fail. A
            // missing key gives optString an empty string, and Integer.parseInt rejects it with a
            // NumberFormatException that leaves this method.
            int tabnum = 0;
            int recnum = 0;
            if (extInfoObj != null) {
                String strTabnum = extInfoObj.optString("tabnum");
                tabnum = Integer.parseInt(strTabnum);
                String strRecnum = extInfoObj.optString("recnum");
                recnum = Integer.parseInt(strRecnum);
            }
            if (dataArray != null) {
                int countdata = dataArray.length();
                // Example: tabnum 3 and recnum 3 need exactly 9 entries; 8 or 10 entries build no
                // tabs at all. Entries without their own ext_info are skipped, so a tab may end up
                // with fewer than recnum books.
                if (countdata > 0 && countdata == tabnum * recnum) {
                    for (int m = 0; m < countdata; m++) {
                        JSONObject bookObj = dataArray.optJSONObject(m);
                        JSONObject book_ext_info = bookObj.optJSONObject("ext_info");
                        if (book_ext_info != null) {
                            // A book with no tabcatname is grouped under the empty-string key, so
                            // all such books share one tab.
                            String tabcatname = book_ext_info.optString("tabcatname");
                            if (tabBooks.containsKey(tabcatname)) {
                                ArrayList<String> listsBook = tabBooks.get(tabcatname);
                                // The object is stored as a string and parsed into a new
                                // JSONObject when the tab models are built.
                                listsBook.add(dataArray.optJSONObject(m).toString());
                            } else {
                                ArrayList<String> listsBook = new ArrayList<>();
                                listsBook.add(dataArray.optJSONObject(m).toString());
                                tabBooks.put(tabcatname, listsBook);
                            }
                        }
                    }

                    // LinkedHashMap keeps insertion order, so tabs follow the order in which
                    // their categories first appear in data.
                    Iterator iter = tabBooks.entrySet().iterator();
                    while (iter.hasNext()) {
                        SingleTabModel<BookItem> item = new SingleTabModel<>();

                        Map.Entry entry = (Map.Entry) iter.next();
                        ArrayList<String> books = (ArrayList<String>) entry.getValue();
                        int count3 = books.size();
                        if (count3 > 0) {
                            if (item.items.size() > 0) {
                                item.items.clear();
                            }
                            item.title = (String) entry.getKey();
                            // The tab's cid comes from the first book of the group only; later
                            // books' tabcatid values are not read.
                            JSONObject jsonObject3 = new JSONObject(books.get(0));
                            JSONObject ext_info_young = jsonObject3.optJSONObject("ext_info");
                            if (ext_info_young != null) {
                                item.cid = ext_info_young.optString("tabcatid");
                            }
                            for (int n = 0; n < count3; n++) {
                                JSONObject jsonObject4 = new JSONObject(books.get(n));
                                // n is the book's position within this tab, starting at 0 for each
                                // tab.
                                BookItem bookItem = parseTabItem(n, jsonObject4);
                                item.items.add(bookItem);
                            }
                            tabModels.add(item);

                        }
                        System.out.println("Key = " + (String) entry.getKey() + ", Value = " + entry.getValue());
                    }

                }
            }
        }
        // needRebuild is set whether or not parsing produced anything. The method returns true
        // only when at least one tab was built; otherwise result is still false.
        needRebuild = true;
        if (tabModels != null && tabModels.size() > 0) {
            return true;
        }

        return result;
    }

    @Override
    public List<View> createTabViews() {
        List<View> list = new ArrayList<>();
        for (int i = 0; i < tabModels.size(); i++) {
            // Exactly one view per tab model, in the same order, so view index i matches tabModels
            // index i.
            RecommendGroupOf3HorBookItemView view = new RecommendGroupOf3HorBookItemView(getEvnetListener().getFromActivity());
            view.setExtraInfo(cardStyle, cardSubStyle, getCoverType(), true);
            list.add(view);
        }
        return list;
    }

}

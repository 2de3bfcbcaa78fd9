/*
 * Shows a row of four books from a "content" object. parseData turns each bookList entry into a
 * private Book record that keeps its array index, and requires at least four of them. attachView
 * fills four fixed item layouts starting at bookOffset and wrapping round the list. Each bound
 * book gets an item exposure stat and a click that opens its detail page, and all bound books are
 * reported together as one feed exposure event. A "more" view appears only when a link was parsed.
 */
package com.qq.reader.module.feed.card;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.common.stat.newstat.model.CardStatInfo;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.UniteCover;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.impl.CardTitle;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.feed.card.view.CardMoreView;
import com.qq.reader.module.feed.data.impl.CardChangeListener;
import com.qq.reader.module.feed.data.impl.FeedBaseCard;
import com.qq.reader.module.feed.util.FeedCardCoverTagUtil;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;
import com.ixlefen.component.imageloader.YWImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedFirstPage4HorBooksGroupCard extends FeedBaseCard implements CardChangeListener {

    /**
     * Index of the book shown in the first slot; attachView wraps from it through the list.
     */
    private int bookOffset;
    /**
     * 0 loads the standard cover URL and shows the score view; 2 loads the adapter cover URL and
     * shows the type icon.
     */
    private int coverMode = 0;
    private ArrayList<View> itemViews = new ArrayList<>();
    /**
     * Slot layouts in display order, indexed by the loop counter in attachView.
     */
    private int[] itemLayoutIds = {R.id.ll_1_include, R.id.ll_2_include, R.id.ll_3_include, R.id.ll_4_include};
    private List<Book> displayedBooks = new ArrayList<>();

    public FeedFirstPage4HorBooksGroupCard(NativeBasePage bindPage, String cardName) {
        super(bindPage, cardName);
    }

    /**
     * Per-book data parsed from one bookList entry; position is its index in that array and is
     * used for click stats.
     */
    private class Book {
        String title;
        String author;
        String intro;
        String categoryName;
        long bookId;
        int free;
        /**
         * Stays empty when the entry has no stat_params.
         */
        String alg = "";
        int coverTag;
        int position;
        String statParams;
    }

    private List<Book> books = new ArrayList<>();

    /**
     * Same format as the other feed cards: one "bid:1|alg|" entry per shown book, joined by
     * commas.
     */
    private void reportExposure() {

        int N = this.displayedBooks.size();
        StringBuilder bookInfoBuilder = new StringBuilder();
        for (int i = 0; i < N; i++) {
            Book book = this.displayedBooks.get(i);
            long bid = book.bookId;
            String alg = book.alg;
            if (i == 0) {
                bookInfoBuilder.append(bid).append(":").append(1).append("|").append(alg).append("|");
            } else {
                bookInfoBuilder.append(",").append(bid).append(":").append(1).append("|").append(alg).append("|");
            }
        }
        HashMap<String, String> dataMap = new HashMap<>();
        dataMap.put("event_feed_exposure", bookInfoBuilder.toString());
        StatisticsManager.getInstance().reportEvent("event_feed_exposure", dataMap);
    }


    @Override
    public void attachView() {
        statColumnExposure();
        CardTitle cardTitle = ViewHolder.findCachedView(getCardRootView(), R.id.card_title);
        cardTitle.setCardTitle(0, mTitle, "", null);
        // Rebuilt on each attach so it holds only the four current slot layouts.
        if (itemViews.size() > 0) {
            itemViews.clear();
        }

        displayedBooks.clear();
        int readPosition = bookOffset;
        // Four slots read the list from the offset and wrap to 0: with 6 books and offset 4, the
        // slots get books 4, 5, 0 and 1.
        for (int i = 0; i < 4; i++) {
            final Book book = books.get(readPosition);
            ViewGroup itemLayout = ViewHolder.findCachedView(getCardRootView(), itemLayoutIds[i]);
            itemViews.add(itemLayout);

            ImageView cover = ViewHolder.findCachedView(itemLayout, com.xx.pay.R.id.iv_cover);
            TextView name = ViewHolder.findCachedView(itemLayout, R.id.tv_bk_name);
            TextView des = ViewHolder.findCachedView(itemLayout, R.id.tv_bk_des);

            TextView tv_num = ViewHolder.findCachedView(itemLayout, R.id.feed_books_score);
            ImageView typeIcon = ViewHolder.findCachedView(itemLayout, R.id.type_icon);
            final ImageView cicon = ViewHolder.findCachedView(itemLayout, R.id.concept_cover_tag);

            // Visibility changes only for coverMode 0 and 2; any other value leaves the score and
            // icon views as they were.
            if (coverMode != 0) {
                if (coverMode == 2) {
                    typeIcon.setVisibility(View.VISIBLE);
                    tv_num.setVisibility(View.GONE);
                }
            } else {
                typeIcon.setVisibility(View.GONE);
                tv_num.setVisibility(View.VISIBLE);
            }

            if (book != null) {
                statItemExposure("bid", String.valueOf(book.bookId), i);
                itemLayout.setVisibility(View.VISIBLE);
                YWImageLoader.displayImageWithConfig(cover, coverMode == 0 ? UniteCover.getCoverUrl(book.bookId)
                        : (coverMode == 2 ? UniteCover.Adapter.getCoverUrl(book.bookId) : ""), YWImageOptionUtil.getInstance().defaultConfig());
                String title = book.title;
                // Titles longer than six characters are cut to five plus "...": an eight-character
                // title shows its first five characters and the ellipsis.
                if (!TextUtils.isEmpty(title) && title.length() > 6) {
                    title = title.substring(0, 5) + "...";
                }
                name.setText(title);
                des.setText(book.author);
                // Hides the score for every bound book, even when coverMode 0 made it visible
                // above.
                tv_num.setVisibility(View.GONE);
                FeedCardCoverTagUtil.setCoverTag(cicon, book.coverTag, FeedCardCoverTagUtil.STYLE_FEED);
                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reports the book's position in the parsed list rather than its slot.
                        statItemClick("bid", String.valueOf(book.bookId), book.position);
                        JumpActivityUtil.goBookDetail(getEvnetListener().getFromActivity(), String.valueOf(book.bookId), book.statParams, null, null);
                        EventTrackAgent.onClick(v);
                    }
                });
                displayedBooks.add(book);
            } else {
                itemLayout.setVisibility(View.GONE);
            }
            readPosition++;
            if (readPosition >= books.size()) {
                readPosition = 0;
            }
        }

        CardMoreView moreView = ViewHolder.findCachedView(getCardRootView(), R.id.more_view);
        // The more view is shown only when a link was parsed, and its click is tracked before the
        // link opens.
        if (TextUtils.isEmpty(mQURL)) {
            moreView.setVisibility(View.GONE);
        } else {
            moreView.setVisibility(View.VISIBLE);
            moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        statItemClick("jump", null, -1);
                        URLCenter.excuteURL(getEvnetListener().getFromActivity(), mQURL);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    EventTrackAgent.onClick(v);
                }
            });
        }

        reportExposure();
    }

    @Override
    protected boolean parseData(JSONObject dataObj) throws Exception {
        if (dataObj == null) {
            return false;
        }
        try {
            // A missing content object throws on the next line; the catch below turns that into a
            // false result.
            JSONObject content = dataObj.optJSONObject("content");
            mTitle = content.optString("title");
            mQURL = content.optString("qurl");
            mCardStatInfo = new CardStatInfo(content.optString("cid"));

            JSONArray array = content.optJSONArray("bookList");
            // books is not cleared here, so each call appends to the entries from earlier calls.
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    Book item = new Book();
                    JSONObject o = array.optJSONObject(i);
                    // Null entries are skipped, but the index still advances, so position matches
                    // the index in the JSON array.
                    if (o != null) {
                        item.title = o.optString("title");
                        item.author = o.optString("author");
                        item.intro = o.optString("intro");
                        item.categoryName = o.optString("catel3name");

                        JSONObject statParams = o.optJSONObject("stat_params");
                        if (statParams != null) {
                            item.alg = statParams.optString("alg");
                            item.statParams = statParams.toString();
                        }

                        item.bookId = o.optLong("bid");
                        item.free = o.optInt("free");
                        item.coverTag = FeedCardCoverTagUtil.parseCoverTag(o);

                        item.position = i;
                        books.add(item);
                    }
                }
            }

            // At least four books are needed, because attachView reads four positions from the
            // list.
            return books != null && books.size() >= 4;

        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public int getResLayoutId() {
        return R.layout.concept_firstpage_4_pic_layout;
    }
}

/*
 * Builds a feed card that shows up to four books in fixed slots. parseData reads the title, the
 * intro and a "data" array into Book objects, and it accepts the card only when there are at least
 * four books. attachView binds the first four books to the slots, tags each slot view with its
 * Book and reports exposure. A tap on a slot goes through handleBookClick, which runs the book's
 * qurl with stat parameters added or, in display mode 0, opens the book detail page. displayMode
 * is set through setDisplayMode before binding and picks the cover source, the score and tag
 * display, and the fallback click.
 */
package com.qq.reader.module.feed.card;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.log.QRLogger;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.stat.commstat.StatUtils;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.UniteCover;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.feed.card.view.FeedTitleView;
import com.qq.reader.module.feed.util.FeedCardCoverTagUtil;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;
import com.ixlefen.component.imageloader.YWImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Feed4HorBooksGroupCard extends FeedMultiClickBaseCard {
    private String cardTitle;
    private String reason;

    /**
     * bidKey is the key name sent with each item id to the exposure and click stats.
     */
    private final String bidKey = "bid";
    private final String booksKey = "books";
    private final String sloganKey = "slogan";
    private final String bidParamKey = "bid";
    private final String titleKey = "title";
    private final String authorKey = "author";
    private final String iconUrlKey = "iconUrl";
    private final String scoreKey = "score";
    private final String qurlKey = "Qurl";
    private final String indexKey = "index";

    /**
     * Mode 0 is the default, and 0 and 2 are the only values the code branches on. Any other value
     * loads an empty cover URL and leaves the type icon's visibility unchanged.
     */
    private int displayMode =0;

    /**
     * Click handling is turned on at construction so that slot taps reach the listeners set in
     * attachView.
     */
    public Feed4HorBooksGroupCard(NativeBasePage bindPage, String cardId) {
        super(bindPage, cardId);
        isClickEnable = true;
    }

    @Override
    public int getResLayoutId() {
        return  R.layout.concept_four_pic_layout;
    }

    /**
     * Rebuilt on each attachView, and holds the four slot containers in itemIds order.
     */
    private ArrayList<View> itemViews = new ArrayList<>();
    private int[] itemIds = new int[]{R.id.ll_1_include, R.id.ll_2_include, R.id.ll_3_include, R.id.ll_4_include};

    private int selectedIndex = 0;

    /**
     * Filled by parseData from one "data" entry. position is the entry's index in the raw array,
     * so it can differ from its index in books when an earlier entry was skipped: if entry 1 lacks
     * ext_info, entry 2 sits at books index 1 with position 2.
     */
    private class Book {
        String title;
        String author;
        String qurl;
        String cover;
        long bookId;
        String score;
        int freeType;
        int coverTag;
        String statParams;
        String itemId = "";
        String algInfo = "";
        String infoId ="";
        String origin = "";
        int position;
        String cornerMark;
    }
    private List<Book> books = new ArrayList<>();

    /**
     * A non-empty qurl always wins. Without one, only mode 0 opens the detail page by itemId, so
     * in mode 2 a book with no qurl does nothing on tap.
     */
    private void handleBookClick(View view) {
        if (view == null) {
            return;
        }
        Object tag = view.getTag(com.xx.pay.R.string.obj_tag);
        if (tag instanceof Book) {
            Book book = (Book) tag;
            if(!TextUtils.isEmpty(book.qurl)){
                onBookItemClick(view);
            }else {
                if(displayMode == 0){
                    JumpActivityUtil.openBookDetail(getEvnetListener().getFromActivity(), book.itemId,book.statParams, null, null);
                }
            }

        }
    }



    /**
     * Maps the four known corner-mark strings to BookTagUtils codes, and any other non-empty value
     * passes 0. A null or empty value returns without touching the view, so the view keeps
     * whatever an earlier binding set.
     */
    private void setBookTag(TextView tagView, String coverTag) {
        if (TextUtils.isEmpty(coverTag)) {
            return;
        }
        int tag = 0;
        if (coverTag.equals("finish")) {
            tag = 13;
        } else if (coverTag.equals("free")) {
            tag = 10;
        } else if (coverTag.equals("vip")) {
            tag = 14;
        } else if (coverTag.equals("discount")) {
            tag = 11;
        }
        Utility.BookTagUtils.setBookTag(tagView, tag);
    }

    /**
     * Returns -1 after logging for any id that cannot be parsed, such as an empty or non-numeric
     * item_id. In that case the mode 0 cover URL is built from -1.
     */
    private static long parseBookId(String itemId) {
        try {
            return Long.parseLong(itemId);
        } catch (Exception e) {
            QRLogger.info(e.getMessage());
        }
        return -1;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }


    /**
     * Binds the title, the reason and the four slots. Call it after parseData succeeds and after
     * setDisplayMode, because the mode is read here.
     */
    @Override
    public void attachView() {
        FeedTitleView feedTitleView = ViewHolder.get(getCardRootView(), R.id.feed_title);
        feedTitleView.setTitleTextSize(18);
        feedTitleView.setTitle(cardTitle,"");

        TextView reasonView = ViewHolder.get(getCardRootView(), R.id.feed_reason);
        reasonView.setText(reason);
        // The reason line shows only in mode 0, and only when the intro text is non-empty.
        reasonView.setVisibility(displayMode == 0
                && !TextUtils.isEmpty(reason) ? View.VISIBLE : View.GONE);

        ViewGroup itemContainer = ViewHolder.get(getCardRootView(), R.id.ll_container);
        // Clearing first keeps the list at four entries when the same card is bound again.
        if(itemViews.size()>0){itemViews.clear();}
        // Always walks four slots, and a slot past the last parsed book gets a null item and is
        // hidden below.
        for (int i = 0; i < 4 ; i++) {
            Book item = null;
            if (books.size() > 0 && books.size() > i) {
                item = books.get(i);
            }
            ViewGroup subItemContainer = ViewHolder.get(itemContainer, itemIds[i]);
            //设置单个item显示的view
            itemViews.add(subItemContainer);
            ImageView ivCover = ViewHolder.get(subItemContainer, com.xx.pay.R.id.iv_cover);
            TextView tvTitle = ViewHolder.get(subItemContainer, R.id.tv_bk_name);
            TextView tvDesc = ViewHolder.get(subItemContainer, R.id.tv_bk_des);
            TextView tvScore = ViewHolder.get(subItemContainer, R.id.feed_books_score);
            ImageView typeIcon = ViewHolder.get(subItemContainer, R.id.type_icon);
            ImageView ivCornerTag = ViewHolder.get(subItemContainer, R.id.concept_cover_tag);
            TextView tvBookTag = ViewHolder.get(subItemContainer, R.id.tv_book_tag);
            // Sets the per-mode defaults for the type icon and the score; other modes skip both
            // branches.
            switch (displayMode){
                case 2:
                    typeIcon.setVisibility(View.VISIBLE);
                    tvScore.setVisibility(View.GONE);
                    break;
                case 0:
                    typeIcon.setVisibility(View.GONE);
                    tvScore.setVisibility(View.VISIBLE);
                    break;
            }
            if (item != null) {
                subItemContainer.setVisibility(View.VISIBLE);
                // Mode 0 builds the cover from the parsed item_id, mode 2 from the ext_info bid,
                // and any other mode passes an empty URL.
                YWImageLoader.loadImage(ivCover,
                        displayMode == 0 ? UniteCover.getCoverUrl(parseBookId(item.itemId))
                                :(displayMode == 2 ? Utility.getBookCoverUrl(item.bookId): ""),
                        YWImageOptionUtil.getInstance().defaultConfig());
                String bookName = item.title;
                // Titles longer than six characters are cut to five characters plus an ellipsis,
                // so a seven-character title shows its first five characters then "...". A
                // six-character title stays whole.
                if (!TextUtils.isEmpty(bookName) && bookName.length() > 6) {
                    bookName = bookName.substring(0, 5) + "...";
                }
                tvTitle.setText(bookName);
                tvTitle.setVisibility(TextUtils.isEmpty(bookName) ? View.GONE : View.VISIBLE);
                tvDesc.setText(item.author);
                tvDesc.setVisibility(TextUtils.isEmpty(item.author) ? View.GONE : View.VISIBLE);
                // handleBookClick and onBookItemClick read the Book back from the clicked view
                // through this tag.
                subItemContainer.setTag(com.xx.pay.R.string.obj_tag, item);
                subItemContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handleBookClick(view);
                        EventTrackAgent.onClick(view);
                    }
                });
                tvScore.setText(item.score);
                // This runs after the mode switch, so mode 2 keeps the score hidden.
                tvScore.setVisibility(displayMode == 2 || TextUtils.isEmpty(item.score)? View.GONE :View.VISIBLE);

                // Corner marks are applied only in mode 0.
                if (displayMode == 0) {
                    setBookTag(tvBookTag, item.cornerMark);
                }

            } else {
                subItemContainer.setVisibility(View.GONE);
            }
        }

        // Exposure is reported every time the card is bound, not just once.
        this.cardExposure();
    }

    @Override
    public void cardExposure() {
        super.cardExposure();
        // Reports only the books shown in the four slots. The index is the list
        // position, not Book.position.
        if(books!=null && !books.isEmpty()){
            for(int i =0; i< books.size() && i < itemIds.length;i++){
                statItemExposure(bidKey,books.get(i).itemId ,i);
            }

        }
    }

    /**
     * Appends to books instead of replacing the list, and reports success only once the list holds
     * at least four books. Any exception thrown inside is swallowed and gives false.
     */
    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        if (jsonObject == null) { return false; }
        try {
            this.cardTitle = jsonObject.optString(titleKey);
            this.reason = jsonObject.optString("intro");
            JSONArray booksArray = jsonObject.optJSONArray("data");
            if (booksArray != null && booksArray.length() > 0) {
                for (int i = 0; i < booksArray.length(); i++) {
                    Book book = new Book();
                    JSONObject bookObj = booksArray.optJSONObject(i);
                    if(bookObj != null){
                        book.position = i;
                        book.itemId = bookObj.optString("item_id");
                        book.algInfo = bookObj.optString("alg_info");
                        JSONObject statObject = bookObj.optJSONObject("stat_params");
                        // stat_params is kept as JSON text, or as an empty string when missing,
                        // and is later passed to the detail page.
                        book.statParams = statObject != null ? statObject.toString() : "";
                        // Entries without an ext_info key are dropped. If the key holds something
                        // other than an object, extInfoObj is null and the first read throws, so
                        // parseData returns false.
                        if(bookObj.has("ext_info")){
                            JSONObject extInfoObj = bookObj.optJSONObject("ext_info");

                                book.author = extInfoObj.optString("author");
                                book.qurl = extInfoObj.optString("qurl");
                                book.title = extInfoObj.optString("title");
                                book.cover = extInfoObj.optString("cover");
                                book.bookId = extInfoObj.optLong("bid");
                                book.freeType = extInfoObj.optInt("free");
                                book.score = extInfoObj.optString("score");
                                book.infoId = extInfoObj.optString("info_id");
                                book.origin = extInfoObj.optString("origin");
                                book.coverTag = FeedCardCoverTagUtil.parseCoverTag(extInfoObj);
                                book.cornerMark = extInfoObj.optString("cornermark");
                                this.books.add(book);
                        }

                    }

                }
            }
            // 至少需要4本书才能展示
            if (books != null && books.size() >= 4) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Builds stat fields from the book at getPressedPosition(), appends them to the tapped book's
     * qurl and runs the result. Exceptions from running the URL are printed, and any others are
     * dropped.
     */
    protected void onBookItemClick(View view) {
        if (view == null) {
            return;
        }
        Object tag = view.getTag(com.xx.pay.R.string.obj_tag);
        if (tag instanceof Book) {
            Book book = (Book) tag;
            try {

                JSONObject object = new JSONObject();
                object.put("itemid", this.books.get(getPressedPosition()).itemId);
                object.put("alg", this.books.get(getPressedPosition()).algInfo);
                object.put("ext_info_id", this.books.get(getPressedPosition()).infoId);
                object.put("origin",this.books.get(getPressedPosition()).origin);

                if(book.qurl != null){
                    try {
                        URLCenter.excuteURL(getEvnetListener().getFromActivity(), StatUtils.appendStatParams(book.qurl, object));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Marks the view selected and clears it 100 ms later as brief press feedback.
                view.setSelected(true);
                final View v = view;
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setSelected(false);
                    }
                }, 100);
                //埋点
                statItemClick(bidKey,book.itemId,book.position);
            } catch (Exception e) {
            }
        }
    }
}

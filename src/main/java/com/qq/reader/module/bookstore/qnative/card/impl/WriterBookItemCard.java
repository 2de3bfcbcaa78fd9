/*
 * Shows one book row on an author page, picking the book at this card's position out of a shared
 * JSON payload. initExtraData fills authorId and showBookCount from a Bundle with the same keys
 * that WriterBooksInfoParser.toBundle writes, and build stores the position. parseData turns
 * manitoInfo.books[position] into a BookInfoItem, which holds the book's fans, score text and
 * cover tag. attachView passes that item through SingleBookModelByBookItemAdapter into
 * SingleBookItemView, shows up to three fan avatars, and binds the click and statistics handlers.
 * parseData copies authorId into the item at parse time, so initExtraData has to run first for the
 * statistics pdid to be set.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.adapter.SingleBookModelByBookItemAdapter;
import com.qq.reader.module.bookstore.qnative.card.bookview.SingleBookItemView;
import com.qq.reader.module.bookstore.qnative.item.BookItem;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.feed.util.FeedCardCoverTagUtil;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.view.IComponentData;
import com.xx.reader.R;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.imageloader.YWImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//作者页-作品章节
public class WriterBookItemCard extends BaseCard implements LocalCardExtraDataInitializer {
    private BookInfoItem bookItem;
    private int showBookCount;
    private int position;
    private String authorId;
    private int belongsSite;

    public WriterBookItemCard(NativeBasePage nativeBasePage, String type) {
        super(nativeBasePage, type);
    }

    @Override
    public void attachView() {

        final View rootView = getCardRootView();
        // Adds 16dp of bottom padding to the last shown row, or to the tenth row (position 9) when
        // more rows follow. For example, with showBookCount 4, position 3 gives 3+1 == 4, so that
        // row is padded.
        if (position + 1 == showBookCount
                || position + 1 == 10) {
            rootView.setPadding(0, 0, 0, YWCommonUtil.dpToPx(16.0F));
        }
        // A belongsite value of 27 in manitoInfo.info switches the cover type here, and bindFans
        // also hides the fans section for it.
        if (belongsSite == 27) {
            mBookCoverType = FeedCardCoverTagUtil.COVER_TYPE_SITE_27;
        }
        SingleBookItemView bookItemView = (SingleBookItemView) ViewHolder.findCachedView(getCardRootView(), R.id.single_book_content);
        //使用通用适配器
        SingleBookModelByBookItemAdapter singleBookModelByBookItemAdapter = new SingleBookModelByBookItemAdapter();
        // The model is rebuilt from bookItem on every attach, using category type 73 from
        // getCategoryType and the cover type that may have just been changed above.
        bookItemView.setViewData(singleBookModelByBookItemAdapter.buildModel(bookItem, getCategoryType(), mBookCoverType, false));

        bindFans(bookItem.fansList,bookItem.getBookId());

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBookClicked(bookItem.getBookId());
                EventTrackAgent.onClick(v);
            }
        });

        StatisticsBinder.bindStatistical(rootView, bookItem);
    }

    /**
     * Shows the fans row only when the list is non-empty and the site is not 27. It then hides
     * avatar slots past the list size and loads an icon into each remaining slot, up to three.
     */
    private void bindFans(ArrayList<BookInfoItem.FansInfo> fansList, final long bookId) {
        TextView tv_fans_title = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.tv_fans_title);
        ImageView img_fans_arrow = (ImageView) ViewHolder.findCachedView(getCardRootView(), R.id.img_fans_arrow);
        View rl_fans = ViewHolder.findCachedView(getCardRootView(), R.id.rl_fans);

        if(fansList != null && fansList.size() > 0 && belongsSite != 27) {
            rl_fans.setVisibility(View.VISIBLE);
            tv_fans_title.setVisibility(View.VISIBLE);
            img_fans_arrow.setVisibility(View.VISIBLE);
            // The placeholder view ll_no_fan is hidden only on this path, so it is never turned
            // back on from this method.
            ViewHolder.findCachedView(getCardRootView(), R.id.ll_no_fan).setVisibility(View.GONE);

        } else {
            rl_fans.setVisibility(View.GONE);
            // Returning here skips the click listener and all slot updates, so a hidden row keeps
            // no new handler.
            return;
        }

        rl_fans.setEnabled(true);
        rl_fans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpActivityUtil.jumpToFansList(getEvnetListener()
                        .getFromActivity(), "2", String.valueOf(bookId), 0, null);
                EventTrackAgent.onClick(v);
            }
        });

        int[] fans_ll = new int[]{
                R.id.ll_fan_1,
                R.id.ll_fan_2,
                R.id.ll_fan_3
        };
        int[] fans_img = new int[]{
                R.id.img_fan_icon_1,
                R.id.img_fan_icon_2,
                R.id.img_fan_icon_3
        };

        // Hides the unused slots. With two fans, i starts at 2 and only ll_fan_3 is hidden. With
        // three or more fans, the loop body never runs.
        for (int i = fansList.size(); i < fans_ll.length; i++) {
            ViewHolder.findCachedView(getCardRootView(), fans_ll[i]).setVisibility(View.GONE);
        }

        // The bounds on both id arrays cap the avatars at three even when the list is longer. A
        // null entry is skipped, so its slot keeps whatever visibility it already had.
        for (int i = 0; i < fansList.size() && i < fans_img.length && i < fans_ll.length; i++) {
            BookInfoItem.FansInfo fansInfo = fansList.get(i);
            if (fansInfo == null) continue;
            ViewHolder.findCachedView(getCardRootView(), fans_ll[i]).setVisibility(View.VISIBLE);
            YWImageLoader.displayImageWithConfig((ImageView) ViewHolder.findCachedView(getCardRootView(), fans_img[i]),
                    fansInfo.iconUrl, YWImageOptionUtil.getInstance()
                            .userIconDefaultConfig());
        }

    }

    @Override
    public void build(JSONObject json) {
        super.build(json);
        // A missing "position" gives 0, so such a card shows the first book.
        position = json.optInt("position");
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        // Returns false when manitoInfo is missing or when books has no element at position. For
        // example, with 3 books and position 3 no item is built.
        JSONObject manitoInfo = json.optJSONObject("manitoInfo");
        if (manitoInfo != null) {
            JSONObject info = manitoInfo.optJSONObject("info");
            if (info != null) {
                belongsSite = info.optInt("belongsite");
            }
            JSONArray books = manitoInfo.optJSONArray("books");
            if (books != null && books.length() > position) {
                JSONObject bookObj = books.optJSONObject(position);
                this.bookItem = new BookInfoItem();
                bookItem.parseData(bookObj);
                bookItem.setAuthorId(authorId);
                return true;
            }
        }
        return false;
    }

    @Override
    public void initExtraData(Bundle bundle) {
        // The keys match WriterBooksInfoParser.toBundle. A missing showBookCount reads as 0, which
        // turns off the last-row padding match.
        authorId = bundle.getString("authorId");
        showBookCount = bundle.getInt("showBookCount");
    }

    @Override
    public int getCategoryType() {
        return 73;
    }

    private void onBookClicked(final long bidLong) {
    }

    @Override
    public int getResLayoutId() {
        return R.layout.author_page_writer_book_item_layout;
    }

    /**
     * Book entry extended with fields read from the book's "ext" object, and it reports statistics
     * for the row it is bound to.
     */
    private static class BookInfoItem extends BookItem implements IComponentData {
        public boolean isNew;
        public String scoreText;
        public String authorId;
        public ArrayList<FansInfo> fansList = new ArrayList<>();
        private class FansInfo{
            public String iconUrl;
        }

        public BookInfoItem() {

        }

        public void setAuthorId(String authorId) {
            this.authorId = authorId;
        }

        @Override
        public void collect(DataSet dataSet) {
            // Reports the book id as did and the author id as pdid. It also reports the raw stat
            // param, and when that param parses as JSON, its "origin" as cl. A parse failure is
            // only logged, and cl is left out.
            dataSet.put("dt", "bid");
            dataSet.put("did", String.valueOf(getBookId()));
            dataSet.put("pdid", authorId);
            dataSet.put("param", getStatParamString());
            String param = getStatParamString();
            if (!TextUtils.isEmpty(param)) {
                try {
                    JSONObject object = new JSONObject(param);
                    String origin = object.optString("origin");
                    dataSet.put("cl", origin);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void parseData(JSONObject object) {
            super.parseData(object);
            if (object == null) return;
            categoryShortName = object.optString("categoryShortName");

            JSONObject ext = object.optJSONObject("ext");
            // The list is replaced, not appended to, so a second parse of the same item does not
            // duplicate fans.
            fansList = new ArrayList<>();
            if (ext != null) {
                isNew = ext.optBoolean("isNew", false);
                JSONArray arr = ext.optJSONArray("fans");
                // Entries that are not JSON objects are dropped. A missing "icon" gives an empty
                // string through optString.
                for (int i = 0; arr != null && i < arr.length(); i++) {
                    JSONObject obj = arr.optJSONObject(i);
                    if (obj != null) {
                        FansInfo fansInfo = new FansInfo();
                        fansInfo.iconUrl = obj.optString("icon");
                        fansList.add(fansInfo);
                    }
                }
                JSONObject score = ext.optJSONObject("score");
                if (score != null) {
                    scoreText = score.optString("scoretext");
                }
                // A tag of 1, 2 or 3 selects exactly one extension flag. Any other value,
                // including a missing tag (0), yields 0. coverTagFlag is only assigned when "ext"
                // exists.
                int tag = ext.optInt("tag");
                // the cover tag flag is replaced, not combined with the previous one
                int coverTag = 0;
                switch (tag) {
                    case 1:
                        coverTag = coverTag | FeedCardCoverTagUtil.COVER_TAG_EXT_1;
                        break;
                    case 2:
                        coverTag = coverTag | FeedCardCoverTagUtil.COVER_TAG_EXT_2;
                        break;
                    case 3:
                        coverTag = coverTag | FeedCardCoverTagUtil.COVER_TAG_EXT_3;
                        break;
                    default:
                        break;
                }
                coverTagFlag = coverTag;
            }
        }
    }

    /**
     * Reads the same author payload once to get page-level counts and a Bundle of extra data for
     * the title and book cards.
     */
    public static class WriterBooksInfoParser {
        private String authorId;
        private int allBookCount;
        private int showBookCount;
        private int qaCount;
        private int owner;
        private int active;
        private String allBookColumn;
        public Bundle toBundle() {
            Bundle result = new Bundle();
            result.putString("authorId", authorId);
            result.putInt("allBookCount", allBookCount);
            result.putInt("showBookCount", showBookCount);
            result.putString("allBookColumn", allBookColumn);//全部作品来源
            return result;
        }
        public int getShowBookCount() {
            return showBookCount;
        }
        public boolean hasShowBooks() {
            return showBookCount > 0;
        }
        /**
         * For example, a booksCount of 12 with 10 books in the array returns true.
         */
        public boolean hasMoreBooks(){
            return allBookCount > showBookCount;
        }

        /**
         * Any exception, such as the null manitoInfo dereference below, is logged. Fields keep
         * whatever was parsed before it, and the method returns true in every case.
         */
        public boolean parseInfo(JSONObject json) {
            try {
                owner = json.optInt("owner");
                JSONObject manitoInfo = json.optJSONObject("manitoInfo");
                active = manitoInfo.optInt("active");
                qaCount = manitoInfo.optInt("qaCount");
                JSONObject info = manitoInfo.optJSONObject("info");
                if (info != null) {
                    authorId = info.optString("authorId");
                    allBookCount = info.optInt("booksCount");
                }
                JSONArray books = manitoInfo.optJSONArray("books");
                if (books != null) {
                    // showBookCount is the number of books actually in the array, while
                    // allBookCount comes from info.booksCount.
                    showBookCount = books.length();
                    if (showBookCount > 0) {
                        JSONObject bookObj = books.optJSONObject(0);
                        BookInfoItem bookInfoItem = new BookInfoItem();
                        bookInfoItem.parseData(bookObj);
                        // allBookColumn is taken only from the first book's stat param "origin",
                        // and stays null if that param is empty or not JSON.
                        String param = bookInfoItem.getStatParamString();
                        if (!TextUtils.isEmpty(param)) {
                            try {
                                JSONObject object = new JSONObject(param);
                                allBookColumn = object.optString("origin");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
    }
}

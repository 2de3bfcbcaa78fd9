/*
 * Shows a card of discounted audio books. parseData fills the item list from a JSON book array,
 * caps the number shown at four and picks a random set of item indexes. attachView binds the first
 * chosen book as a large entry with its original price struck through and its discount price, and
 * shows the next three in a horizontal row. The optional more button either opens a qurl or,
 * through refresh, draws new indexes from the books not on screen and binds again. parseData must
 * run before attachView, because selectedIndexes and mDispaly carry the state from parsing to
 * shuffling and binding.
 */
package com.qq.reader.module.audio.card;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.audio.model.AudioBookItem;
import com.qq.reader.module.audio.view.AudioHorizontal3View;
import com.qq.reader.module.audio.view.AudioZoneBookHorItemView;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.impl.CardLeftTitle;
import com.qq.reader.module.bookstore.qnative.item.Item;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.feed.card.view.CardMoreView;
import com.qq.reader.module.feed.util.FeedCardCoverTagUtil;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.pay.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AudioZoneBookDiscountCard extends BaseCard {
    /**
     * Any positive value shows the button. Values other than 1 and 2 get the 换一换 label, but a
     * click on them only reports stats.
     */
    private int moreType; //更多按钮类型：1 跳转qurl链接，2 换一换
    private String moreUrl; //更多跳转的qurl链接
    /**
     * Positions in getItemList of the books to show. It stays null until parseData randomizes, and
     * attachView ignores it unless its length equals mDispaly.
     */
    private int[] selectedIndexes;//item索引下标

    //stat
    private String origin = "";

    public AudioZoneBookDiscountCard(NativeBasePage page, String style) {
        super(page, style);
    }

    /**
     * A linear scan, used to skip the indexes already on screen when reshuffling.
     */
    private boolean containsIndex(int[] array, int index) {
        for (int i : array) {
            if (index == i) {
                return true;
            }
        }
        return false;
    }

    //获取卡片中选取item开始的随机数据，同时判断当前数据是否过期。
    private void randomizeIndexes(boolean isIgnoreExpired) {
        int size = getItemList().size();
        // With no items the old selection is left unchanged.
        if (size == 0) {
            return;
        }
        // With an existing selection, only indexes not currently shown are candidates, so a
        // reshuffle brings other books. For example, 8 items with selection {0,1,2,3} leave
        // [4,5,6,7], and random positions {2,0,3,1} map to {6,4,7,5}.
        if (selectedIndexes != null) {
            List<Integer> indexList = new ArrayList<>();
            for (int index = 0; index < size; index ++) {
                if (!containsIndex(selectedIndexes, index))
                    indexList.add(index);
            }
            // The last argument is true only when isIgnoreExpired is true and isExpired() also
            // returns true.
            int[] localRandomIndexes =  getRandomListIndex(mDispaly, indexList.size(), (!isIgnoreExpired || !isExpired()) ? false : true);
            // Only the first localRandomIndexes.length slots are overwritten. Any later slots keep
            // their previous indexes.
            for (int i = 0; i < localRandomIndexes.length; i ++) {
                selectedIndexes[i] = indexList.get(localRandomIndexes[i]);
            }
        } else {
            // The first selection draws from every parsed item.
            selectedIndexes = getRandomListIndex(mDispaly, size, (!isIgnoreExpired || !isExpired()) ? false : true);
        }
    }

    private void statMoreClick() {
        HashMap<String, String> eventParams = new HashMap<>();
        eventParams.put("origin", origin);
        RDM.stat("event_B310", eventParams, ReaderApplication.getApplicationImp());
    }

    private void statExposure() {
        HashMap<String, String> eventParams = new HashMap<>();
        eventParams.put("origin", origin);
        RDM.stat("event_B308", eventParams, ReaderApplication.getApplicationImp());
    }

    @Override
    public void attachView() {
        LinearLayout layoutRoot = (LinearLayout) ViewHolder.get(getCardRootView(), R.id.content_layout);
        // Made visible on every bind because an earlier bind with no books may have hidden it.
        layoutRoot.setVisibility(View.VISIBLE);
        CardLeftTitle leftTitle = (CardLeftTitle) ViewHolder.get(getCardRootView(), com.xx.reader.R.id.title_layout);
        leftTitle.setVisibility(View.VISIBLE);
        leftTitle.setCardTitle(37, mShowTitle, mPromotionName, null);

        CardMoreView cardMoreView = (CardMoreView) ViewHolder.get(getCardRootView(), com.xx.reader.R.id.more_layout);
        if (moreType > 0) {
            cardMoreView.setVisibility(View.VISIBLE);
            cardMoreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (moreType) {
                        case 1:
                            try {
                                // Errors from opening the qurl are caught so that the stats calls
                                // below still run.
                                URLCenter.excuteURL(getEvnetListener().getFromActivity(), moreUrl);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 2:
                            // refresh reshuffles and calls attachView again, which installs a
                            // fresh listener.
                            refresh();
                            break;
                        default:
                            break;
                    }
                    // Reported for every click, including more types that have no action.
                    statMoreClick();
                    EventTrackAgent.onClick(v);
                }
            });
            cardMoreView.setText((moreType == 1) ? "查看更多" : "换一换");
        } else {
            cardMoreView.setVisibility(View.GONE);
        }

        List<AudioBookItem> dataList = new ArrayList<>();
        // When no selection of matching length exists, the first mDispaly items in list order are
        // shown instead.
        if (selectedIndexes == null || mDispaly != selectedIndexes.length) {
            for (int i = 0; i < mDispaly; i ++) {
                dataList.add((AudioBookItem) getItemList().get(i));
            }
        } else {
            for (int i = 0; i < mDispaly; i ++) {
                dataList.add((AudioBookItem) getItemList().get(selectedIndexes[i]));
            }
        }

        // With no books the whole content area is hidden, and only exposure stats are sent.
        if (dataList.size() > 0) {
            final AudioBookItem bookItem0 = dataList.get(0);
            AudioZoneBookHorItemView imgView = (AudioZoneBookHorItemView) ViewHolder.get(getCardRootView(), com.xx.reader.R.id.book0_cover);
            TextView titleTV = (TextView) ViewHolder.get(getCardRootView(), com.xx.reader.R.id.book0_title);
            TextView introTV = (TextView) ViewHolder.get(getCardRootView(), com.xx.reader.R.id.book0_intro);
            TextView originPriceTV = (TextView) ViewHolder.get(getCardRootView(), com.xx.reader.R.id.book0_price);
            TextView discountPriceTV = (TextView) ViewHolder.get(getCardRootView(), com.xx.reader.R.id.book0_discount);

            imgView.setBookInfo(bookItem0, true);
            // Empty title or intro hides its view, so no blank line is left.
            if (!TextUtils.isEmpty(bookItem0.getTitle())) {
                titleTV.setText(bookItem0.getTitle());
                titleTV.setVisibility(View.VISIBLE);
            } else {
                titleTV.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(bookItem0.getIntro())) {
                introTV.setText(bookItem0.getIntro());
                introTV.setVisibility(View.VISIBLE);
            } else {
                introTV.setVisibility(View.GONE);
            }
            String originPriceStr = bookItem0.getOriginalPrice();
            SpannableString spanStr = new SpannableString(originPriceStr);
            // The strikethrough covers the whole original price text.
            spanStr.setSpan(new StrikethroughSpan(),0, originPriceStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            originPriceTV.setText(spanStr);
            discountPriceTV.setText(bookItem0.getDiscountPrice()); //折扣

            ViewHolder.get(getCardRootView(), com.xx.reader.R.id.book0_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without an event listener the click only does the generic click tracking.
                    if (getEvnetListener() != null) {
                        bookItem0.handleClick(getEvnetListener());

                        HashMap<String, String> eventParams = new HashMap<>();
                        eventParams.put("origin", origin);
                        RDM.stat("event_B312", eventParams, ReaderApplication.getApplicationImp());
                    }
                    EventTrackAgent.onClick(v);
                }
            });

            //之后的item显示形式与横排封面图书列表形式都是AudioZone3BookHorView。
            AudioHorizontal3View book4View = (AudioHorizontal3View) ViewHolder.get(getCardRootView(), com.xx.reader.R.id.book_layout);
            book4View.setVisibility(View.VISIBLE);
            // mDispaly is at most four, so the row appears only when exactly four books are
            // listed. Removing the first gives the row the other three.
            if (dataList.size() >= 4) {
                dataList.remove(0);
                book4View.setBookInfo(dataList, mDispaly, FeedCardCoverTagUtil.AUDIO_COVER_TAG);
                book4View.setAudioOnClickListener(dataList, getEvnetListener());
            } else {
                book4View.setVisibility(View.GONE);
            }
        } else {
            layoutRoot.setVisibility(View.GONE);
        }
        // Sent on every bind, which includes refreshes and binds with no books.
        statExposure();
    }

    @Override
    public int getResLayoutId() {
        return com.xx.reader.R.layout.audio_zone_book_discount_card;
    }

    @Override
    public boolean parseData(JSONObject jsonObject) throws Exception {
        boolean parseResult = false;
        mServerTitle = jsonObject.optString("title");
        mPromotionName = jsonObject.optString("subtitle");
        JSONArray array = jsonObject.optJSONArray("lbookList");
        // optInt gives 0 when the key is absent, which hides the more button.
        moreType = jsonObject.optInt("more");
        moreUrl = jsonObject.optString("qurl");
        if (array != null) {
            int len = array.length();
            // For example, 7 books give mDispaly 4, while 2 books give 2, and then only the large
            // entry is shown.
            mDispaly = (len > 4) ? 4 : len;
            // An empty array returns false and keeps the items from any earlier parse.
            if (len > 0) {
                parseResult = true;
                if (getItemList() != null) {
                    getItemList().clear();
                }
                for (int i = 0; i < len; i++) {
                    JSONObject itemJson = array.getJSONObject(i);
                    AudioBookItem item = new AudioBookItem();
                    item.parseData(itemJson);
                    addItem(item);
                    // The first item with a non-empty origin supplies the value sent with all
                    // stats events.
                    if (TextUtils.isEmpty(origin)) {
                        origin = item.getOrigin();
                    }
                }
                // Cleared so the first draw covers all new items instead of excluding indexes from
                // the old list.
                selectedIndexes = null;
                randomizeIndexes(true);
            }
        }
        return parseResult;
    }

    @Override
    public void refresh() {
        // Passing false makes the expiry flag false for every reshuffle, and attachView then
        // rebinds with the new indexes.
        randomizeIndexes(false);
        attachView();
    }
}

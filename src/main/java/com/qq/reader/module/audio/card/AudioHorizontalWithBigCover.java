/*
 * Builds a card of audio books from the "lbookList" JSON array. One book with a big cover goes in
 * a large top view, and the other shown books go in a horizontal row beneath it. parseData fills
 * the item list, caps the shown count mDispaly at four and prepares the display indexes.
 * attachView, run afterwards, picks the shown books, chooses the cover book and binds both views.
 * The title's right-side control either opens jumpUrl or refreshes the card, and clicks and
 * exposure are reported as stat events tagged with itemOrigin.
 */
package com.qq.reader.module.audio.card;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.audio.model.AudioBookItem;
import com.qq.reader.module.audio.view.AudioHorizontal3View;
import com.qq.reader.module.audio.view.AudioTopBigView;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.feed.util.FeedCardCoverTagUtil;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AudioHorizontalWithBigCover extends AudioBaseCard {
    private LinearLayout containerLayout;
    private UnifyCardTitle cardTitle;
    /**
     * Position, within the shown books, of the one placed in the top view; -1 while none of them
     * has a big cover URL.
     */
    private int coverIndex = -1;
    /**
     * Taken from the "more" field: 1 makes the right-side control open jumpUrl, 2 makes it refresh
     * the card, and 0 or less hides its text.
     */
    private int moreType;
    /**
     * Upper bound on mDispaly; with 6 parsed books only 4 are shown.
     */
    private int maxDisplay = 4;

    public AudioHorizontalWithBigCover(NativeBasePage nativeBasePage, int cardId) {
        super(nativeBasePage,String.valueOf(cardId));
    }

    private void reportMoreClick() {
        HashMap<String, String> dataMap = new HashMap<>();
        dataMap.put("origin", itemOrigin);
        RDM.stat("event_B310", dataMap, ReaderApplication.getApplicationImp());
    }

    /**
     * The first listener stays only when moreType is 0 or less, and the right text is then hidden.
     * Otherwise it is replaced by one that acts on moreType and also reports the click.
     */
    public void bindTitle() {
        if (cardTitle != null) {
            cardTitle.setTitle(mShowTitle);
            cardTitle.setRightText("更多");
            cardTitle.setRightPartVisibility(View.VISIBLE);
            cardTitle.setRightIconClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        URLCenter.excuteURL(getEvnetListener().getFromActivity(), jumpUrl);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    EventTrackAgent.onClick(v);
                }
            });
            if (moreType > 0) {
                cardTitle.setRightIconClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (moreType) {
                            case 1:
                                try {
                                    URLCenter.excuteURL(getEvnetListener().getFromActivity(), jumpUrl);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 2:
                                refresh();
                                break;
                        }
                        reportMoreClick();
                        EventTrackAgent.onClick(v);
                    }
                });
            } else {
                cardTitle.setRightTextVisibility(View.GONE);
            }
        }
    }

    public void reportItemClick(AudioBookItem book) {
        if (book != null) {
            Map<String, String> dataMap = new HashMap<>();
            dataMap.put("origin", book.getOrigin());
            RDM.stat("event_B309", dataMap, ReaderApplication.getApplicationImp());
        }
    }

    @Override
    public void attachView() {
        containerLayout = (LinearLayout) ViewHolder.get(getCardRootView(), R.id.container_ll);
        final AudioTopBigView topBigView = (AudioTopBigView) ViewHolder.get(getCardRootView(), R.id.top_audio_v);
        containerLayout.setVisibility(View.VISIBLE);
        cardTitle = (UnifyCardTitle) ViewHolder.get(getCardRootView(), R.id.title_v);
        bindTitle();
        // Reset so that a cover chosen on an earlier bind does not carry over to this one.
        coverIndex = -1;
        List<AudioBookItem> books = new ArrayList<>();
        // Uses the first mDispaly items in list order when there are no display indexes or their
        // count differs from mDispaly; otherwise it uses the items the indexes point at.
        if (displayIndexes == null || mDispaly != displayIndexes.length) {
            for (int i = 0; i < mDispaly; i++) {
                books.add((AudioBookItem) getItemList().get(i));
                if (coverIndex < 0 && !TextUtils.isEmpty(books.get(i).getBigCoverUrl())) {
                    coverIndex = i;
                }
            }
            // No shown book has a big cover: take the first one after them that does
            if (coverIndex < 0) {
                for (int i = mDispaly; i < getItemList().size(); i++) {
                    if (!TextUtils.isEmpty(((AudioBookItem) getItemList().get(i)).getBigCoverUrl())) {
                        // Slot 0 is overwritten, so the first shown book gives way to the cover
                        // book. With 6 items, 4 shown and only item 5 having a cover, books
                        // becomes items 5, 1, 2, 3.
                        coverIndex = 0;
                        books.set(0, (AudioBookItem) getItemList().get(i));
                        break;
                    }
                }
            }
        } else {
            for (int i = 0; i < mDispaly; i++) {
                books.add((AudioBookItem) getItemList().get(displayIndexes[i]));
                if (coverIndex < 0 && !TextUtils.isEmpty(books.get(i).getBigCoverUrl())) {
                    coverIndex = i;
                }
            }
            // Same fallback, but items already shown through the indexes are skipped.
            if (coverIndex < 0) {
                for (int i = 0; i < getItemList().size(); i++) {
                    if (containsIndex(displayIndexes, i)) {
                        continue;
                    }
                    if (!TextUtils.isEmpty(((AudioBookItem) getItemList().get(i)).getBigCoverUrl())) {
                        coverIndex = 0;
                        // Writes the swap back into the shared indexes, so later binds also show
                        // the cover book in slot 0.
                        displayIndexes[0] = i;
                        books.set(0, (AudioBookItem) getItemList().get(i));
                        break;
                    }
                }
            }
        }
        if (coverIndex < 0) {
            topBigView.setVisibility(View.GONE);
            coverIndex = -1;
        }
        // An empty list only happens when mDispaly is 0; the whole container is then hidden.
        if (books.size() > 0) {
            if (coverIndex >= 0) {
                final AudioBookItem audioBookItem = books.get(coverIndex);
                topBigView.setVisibility(View.VISIBLE);
                topBigView.setViewData(audioBookItem);
                topBigView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getEvnetListener() != null) {
                            audioBookItem.handleClick(getEvnetListener());
                            HashMap<String, String> dataMap = new HashMap<>();
                            dataMap.put("origin", itemOrigin);
                            RDM.stat("event_B312", dataMap, ReaderApplication.getApplicationImp());
                        }
                        EventTrackAgent.onClick(v);
                    }
                });
            }
            AudioHorizontal3View audioHorizontal3View = (AudioHorizontal3View) ViewHolder.get(getCardRootView(),
                    R.id.audio_1x3_v);
            audioHorizontal3View.setVisibility(View.VISIBLE);
            if (books.size() >= mDispaly) {
                if (coverIndex >= 0) {
                    // Takes the cover book out of the row so it is not shown twice. With four
                    // books and the cover at index 2, the row gets books 0, 1 and 3. Positions
                    // passed to onItemClick index this shortened list.
                    books.remove(coverIndex);
                }
                audioHorizontal3View.setBookInfo(books, mDispaly, FeedCardCoverTagUtil.COVER_TAG_TYPE_AUDIO);
                audioHorizontal3View.setAudioOnClickListener(books, getEvnetListener());
                audioHorizontal3View.setOnItemClickListener(new AudioHorizontal3View.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        reportItemClick(books.get(position));
                    }
                });
            } else {
                audioHorizontal3View.setVisibility(View.GONE);
            }
        } else {
            containerLayout.setVisibility(View.GONE);
        }
        // Exposure is reported on every bind, including when the container has been hidden.
        cardExposure();
    }

    @Override
    public boolean parseData(JSONObject object) throws Exception {
        // Base parsing runs first; title, subtitle, qurl and more are then read from the same
        // object.
        super.parseData(object);
        mServerTitle = object.optString("title");
        mPromotionName = object.optString("subtitle");
        boolean handleSuccess = false;
        JSONArray dataList = object.optJSONArray("lbookList");
        jumpUrl = object.optString("qurl");
        moreType = object.optInt("more");
        if (dataList != null) {
            int length = dataList.length();
            // Shown count is the smaller of the list length and maxDisplay: 2 books give 2, and 9
            // give 4.
            mDispaly = length <= maxDisplay ? length : maxDisplay;
            // An empty or absent list leaves the previous items in place and returns false.
            if (length > 0) {
                handleSuccess = true;
                if (getItemList() != null) {
                    getItemList().clear();
                }
                for (int i = 0; i < length; i++) {
                    JSONObject jsonObject = dataList.getJSONObject(i);
                    AudioBookItem audioBookItem = new AudioBookItem();
                    audioBookItem.parseData(jsonObject);
                    addItem(audioBookItem);
                    // Only the first non-empty origin is kept, and card-level events report it.
                    if (TextUtils.isEmpty(itemOrigin)) {
                        itemOrigin = audioBookItem.getOrigin();
                    }
                }
                // Called with true after each successful parse, while refresh passes false.
                shuffleDisplayIndexes(true);
            }
        }
        return handleSuccess;
    }

    @Override
    public void refresh() {
        // The display indexes are updated before the base refresh runs, so any rebind it triggers
        // reads the new ones.
        shuffleDisplayIndexes(false);
        super.refresh();
    }

    @Override
    public void onColumnExposure() {
        HashMap<String, String> dataMap = new HashMap<>();
        dataMap.put("origin", itemOrigin);
        RDM.stat("event_B308", dataMap, ReaderApplication.getApplicationImp());
    }

    @Override
    public int getResLayoutId() {
        return R.layout.audio_big_cover_card;
    }
}

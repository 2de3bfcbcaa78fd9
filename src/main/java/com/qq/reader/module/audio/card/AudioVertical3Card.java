/*
 * Builds a card that lists up to three audio books vertically, parsed from the "lbookList" JSON
 * array. parseData fills the item list and sets mDispaly. For card type "6" it prefixes each title
 * with its 1-based rank and leaves the display indexes alone; other types rebuild them.
 * attachView, run afterwards, gathers the shown books and hands them to the vertical list view.
 * The title's right-side control opens jumpUrl or refreshes the card as the "more" field says, and
 * clicks and exposure are reported as stat events tagged with itemOrigin.
 */
package com.qq.reader.module.audio.card;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.audio.model.AudioBookItem;
import com.qq.reader.module.audio.view.AudioVertical3View;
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

public class AudioVertical3Card extends AudioBaseCard {
    UnifyCardTitle cardTitle;
    LinearLayout containerLayout;
    /**
     * Taken from "more": 1 opens jumpUrl, 2 refreshes, and 0 or less hides the right text.
     */
    private int moreType;
    /**
     * Cap on mDispaly; 5 parsed books show 3.
     */
    private int maxDisplay = 3;

    public AudioVertical3Card(NativeBasePage page, String type) {
        super(page, type);
    }

    private void reportMoreClick() {
        HashMap<String, String> dataMap = new HashMap<>();
        dataMap.put("origin", itemOrigin);
        RDM.stat("event_B310", dataMap, ReaderApplication.getApplicationImp());
    }

    /**
     * The plain jump listener survives only when moreType is 0 or less, and its text is then
     * hidden. Otherwise the replacing listener acts on moreType and reports the click.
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

    /**
     * Reports a tap on one listed book under that book's own origin rather than the card's
     * itemOrigin.
     */
    public void reportItemClick(AudioBookItem book) {
        if (book != null) {
            Map<String, String> dataMap = new HashMap<>();
            dataMap.put("origin", book.getOrigin());
            RDM.stat("event_B309", dataMap, ReaderApplication.getApplicationImp());
        }
    }

    @Override
    public void attachView() {
        containerLayout = (LinearLayout) ViewHolder.get(getCardRootView(), R.id.container_rl);
        cardTitle = (UnifyCardTitle) ViewHolder.get(getCardRootView(), R.id.title_v);
        bindTitle();
        // With no items, both the container and the title are hidden.
        if (getItemList().size() > 0) {
            cardTitle.setTitle(mShowTitle);
            List<AudioBookItem> items = new ArrayList<>();
            // Books come from displayIndexes when they are set, and otherwise from the first
            // mDispaly items in list order.
            if (displayIndexes != null) {
                for (int i = 0; i < mDispaly; i++) {
                    items.add((AudioBookItem) getItemList().get(displayIndexes[i]));
                }
            } else {
                for (int i = 0; i < mDispaly; i++) {
                    items.add((AudioBookItem) getItemList().get(i));
                }
            }
            if (items.size() > 0) {
                AudioVertical3View audioHorizontal3View = (AudioVertical3View) ViewHolder.get(getCardRootView(),
                        R.id.audio_3x1_v);
                audioHorizontal3View.setVisibility(View.VISIBLE);
                // items holds mDispaly entries here, so the list view gets all of them. Positions
                // passed to onItemClick index this same list.
                if (items.size() >= mDispaly) {
                    audioHorizontal3View.setBookInfo(items, mDispaly, FeedCardCoverTagUtil.COVER_TAG_TYPE_AUDIO);
                    audioHorizontal3View.setAudioOnClickListener(items, getEvnetListener());
                    audioHorizontal3View.setOnItemClickListener(new AudioVertical3View.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            reportItemClick(items.get(position));
                        }
                    });
                } else {
                    audioHorizontal3View.setVisibility(View.GONE);
                }
            } else {
                containerLayout.setVisibility(View.GONE);
            }
        } else {
            containerLayout.setVisibility(View.GONE);
            cardTitle.setVisibility(View.GONE);
        }
        // Exposure is reported on each bind, even when the card has been hidden.
        cardExposure();
    }

    @Override
    public void build(JSONObject json) {
        super.build(json);
        int introType = json.optInt("introtype");
    }

    @Override
    public boolean parseData(JSONObject object) throws Exception {
        // Base parsing runs first, then the fields specific to this card are read.
        super.parseData(object);
        boolean handleSuccess = false;
        mPromotionName = object.optString("subtitle");
        mServerTitle = object.optString("title");
        JSONArray dataList = object.optJSONArray("lbookList");
        jumpUrl = object.optString("qurl");
        moreType = object.optInt("more");
        if (dataList != null) {
            int length = dataList.length();
            // mDispaly is the smaller of the list length and 3.
            mDispaly = length <= maxDisplay ? length : maxDisplay;
            // An empty or missing list leaves the existing items in place and returns false.
            if (length > 0) {
                handleSuccess = true;
                if (getItemList() != null) {
                    getItemList().clear();
                }
                for (int i = 0; i < length; i++) {
                    JSONObject jsonObject = dataList.getJSONObject(i);
                    AudioBookItem audioBookItem = new AudioBookItem();
                    audioBookItem.parseData(jsonObject);
                    // Card type 6 numbers its titles
                    if (mType.equals(String.valueOf(6))) {
                        // For type 6, the third book's title "X" becomes "3.X". Items are rebuilt
                        // on each parse, so the prefix is added once.
                        audioBookItem.setTitle((i + 1) + "." + audioBookItem.getTitle());
                    }
                    addItem(audioBookItem);
                    // Only the first non-empty origin is kept for card-level events.
                    if (TextUtils.isEmpty(itemOrigin)) {
                        itemOrigin = audioBookItem.getOrigin();
                    }
                }
                // Type 6 does not rebuild the indexes, which keeps the numbered titles in rank
                // order.
                if (!mType.equals(String.valueOf(6))) {
                    shuffleDisplayIndexes(true);
                }
            }
        }
        return handleSuccess;
    }

    @Override
    public void onColumnExposure() {
        HashMap<String, String> dataMap = new HashMap<>();
        dataMap.put("origin", itemOrigin);
        RDM.stat("event_B308", dataMap, ReaderApplication.getApplicationImp());
    }

    @Override
    public int getResLayoutId() {
        return R.layout.audio_vertical_card;
    }
}

/*
 * Shows one activity entry from a feed JSON list in a layout with a big picture, two lines of text
 * and three books. Each entry of the "activityList" array becomes an ActivityItem that reads its
 * fields straight from the JSON and then builds the view model for the one-text-three-books view.
 * Card-level stat info starts with an empty origin, the random last-item option is turned off, and
 * refresh does nothing.
 */
package com.qq.reader.module.feed.card;

import com.qq.reader.common.stat.newstat.model.CardStatInfo;
import com.qq.reader.module.bookstore.qnative.item.Item;
import com.qq.reader.module.feed.widget.OneTextThreeBooksCenterView;
import com.xx.reader.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedShareBookFreeDrawCard extends FeedCommonBaseCard {
    @Override
    protected Item createItem(int position, JSONObject json) {
        // The position argument is ignored; each list entry is turned into an item only from its
        // own JSON.
        ActivityItem mActivityItem = new ActivityItem();
        mActivityItem.parseData(json);
        return mActivityItem;
    }

    @Override
    protected void analysisStatData(JSONObject json) {
        // The JSON is not read here, so the card's stat info always starts with an empty origin; a
        // click later sets the column from the item's positionId.
        mCardStatInfo = new CardStatInfo("");
    }

    @Override
    protected boolean isLastRandomEnabled() {
        return false;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_big_pic_2_text_left_3_books_right;
    }

    /**
     * Builds the card with a null page and null id and zeros for the two numeric base arguments.
     */
    protected FeedShareBookFreeDrawCard() {
        super(null, null, 0, 0);
    }

    @Override
    public void refresh() {

    }

    @Override
    protected String getListName() {
        return "activityList";
    }

    @Override
    protected int getDisplayCount() {
        return 1;
    }


    /**
     * Holds one parsed activity: link, texts, image, stat fields and the ids of its books, plus
     * the view model built from them.
     */
    public static class ActivityItem extends Item {
        public String positionId;
        public String dataType;
        public String origin;
        public String url;
        public String title;
        public String intro;
        public String imageUrl;
        public ArrayList<String> bookIds;
        /**
         * Assigned only by buildViewModel, which parseData calls as its last step.
         */
        private OneTextThreeBooksCenterView.ViewModel viewModel;

        private void buildViewModel() {
            viewModel = new OneTextThreeBooksCenterView.ViewModel(origin, dataType);
            viewModel.setImageUrl(imageUrl);
            viewModel.setTitle(title);
            viewModel.setDescription(intro);
            viewModel.setBookCovers(bookIds);
            viewModel.setTrackId(positionId);
        }

        @Override
        public void parseData(JSONObject json) {
            // optString returns an empty string for a missing key, so these five fields are
            // non-null after parsing.
            positionId = json.optString("positionId");
            url = json.optString("url");
            title = json.optString("title");
            intro = json.optString("intro");
            imageUrl = json.optString("imageUrl");
            JSONObject statParams = json.optJSONObject("stat_params");
            // Without stat_params, dataType and origin keep their earlier values, which are null
            // on a new item.
            if (statParams != null) {
                dataType = statParams.optString("dataType");
                origin = statParams.optString("origin");
            }

            JSONArray jsonBooks = json.optJSONArray("bookList");
            // If bookList is absent or empty, parsing stops here, and bookIds and viewModel are
            // never set.
            if (jsonBooks == null) return;
            int size = jsonBooks.length();
            if (size <= 0) return;
            bookIds = new ArrayList<String>(size);
            for (int i = 0; i < size; i++) {
                JSONObject jsonOne = jsonBooks.optJSONObject(i);
                // One id is added per entry, and an entry without "bid" adds an empty string, so
                // the list has the same length as the JSON array.
                bookIds.add(jsonOne.optString("bid"));
            }

            buildViewModel();
        }
    }

}

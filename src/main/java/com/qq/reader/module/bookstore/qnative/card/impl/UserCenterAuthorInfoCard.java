/*
 * Shows an author's profile card (intro, main category, fan count, word count with its unit) above
 * a small grid of author entries. parseData fills the profile fields from the "authorInfo" object
 * and the grid from "authorCards" through a shared grid controller, which must be set first or the
 * grid stays null. attachView then writes the profile text and picks a grid layout from how many
 * of the ids 1, 2 and 3 are present. bindGridItems gives each cell its title, count badge,
 * statistics data and click handler, and handleItemClick routes a click to a URL, a jump activity
 * or the all-news page.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.common.log.QRLogger;
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.StringFormatUtil;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreTwoLevelActivity;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.usercenter.helper.UserCenterGridController;
import com.qq.reader.module.usercenter.model.UserCenterGridItem;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.data.IStatistical;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class UserCenterAuthorInfoCard extends BaseCard {
    private String intro;
    private String category;
    private String fans;
    private String words;
    private String unit;
    private String authorId;
    /**
     * Stays null unless setGridController runs before parseData, and then gridItems is never
     * filled.
     */
    private UserCenterGridController gridController;
    /**
     * Grid entries keyed by item id; null until parseData runs with a controller set, which turns
     * the whole grid block in attachView off.
     */
    private HashMap<Integer, UserCenterGridItem> gridItems;
    /**
     * Display order of grid entries, fixed to 1, 2, 3 by initItemIds; its size (3) is also the
     * count that selects the full layout in attachView.
     */
    private ArrayList<Integer> itemIds;

    public UserCenterAuthorInfoCard(NativeBasePage nativePage, String type) {
        super(nativePage, type);
        initItemIds();
    }

    /** The controller the page shares among its grid cards; it reads the author entries. */
    public void setGridController(UserCenterGridController gridController) {
        this.gridController = gridController;
    }

    /**
     * Pairs the item at index i with the view at index i, so the view list needs at least as many
     * entries as the item list; views past the item count are left as they are.
     */
    private void bindGridItems(ArrayList<View> arrayList, final ArrayList<UserCenterGridItem> arrayList2) {
        for (int i = 0; i < arrayList2.size(); i++) {
            final UserCenterGridItem userCenterGridItem = arrayList2.get(i);
            View view = arrayList.get(i);
            TextView textView = (TextView) view.findViewById(R.id.tv_author_info_title);
            textView.getPaint().setFakeBoldText(true);
            TextView textView2 = (TextView) view.findViewById(R.id.tv_author_info_count);
            textView.setText(userCenterGridItem.getTitle());
            // Tags the cell for statistics with type "text" and the item title as its id, so two
            // items with the same title report the same id.
            StatisticsBinder.bindStatistical(view, new IStatistical() {
                @Override
                public void collect(DataSet dataSet) {
                    dataSet.put("dt", "text");
                    dataSet.put("did", userCenterGridItem.getTitle());
                }
            });
            int a2 = userCenterGridItem.getCount();
            // The count badge is GONE unless the item is type 1 and its count is positive.
            // Zero or negative counts never show.
            if (a2 <= 0 || userCenterGridItem.getType() != 1) {
                textView2.setVisibility(View.GONE);
            } else {
                textView2.setVisibility(View.VISIBLE);
                textView2.setText(StringFormatUtil.formatCount(a2));
            }
            // Runs the item's action first, then reports the click to the event tracker.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view2) {
                    UserCenterAuthorInfoCard.this.handleItemClick(userCenterGridItem);
                    EventTrackAgent.onClick(view2);
                }
            });
        }
    }

    /**
     * Walks itemIds in order and keeps only ids present in gridItems, so the result has at most
     * three entries in id order. Example: keys {3, 1, 7} give [item 1, item 3]; key 7 is dropped
     * because it is not in itemIds.
     */
    private ArrayList<UserCenterGridItem> getOrderedItems() {
        ArrayList<UserCenterGridItem> arrayList = new ArrayList<>();
        for (int i = 0; i < this.itemIds.size(); i++) {
            int intValue = this.itemIds.get(i).intValue();
            if (this.gridItems.containsKey(Integer.valueOf(intValue))) {
                arrayList.add(this.gridItems.get(Integer.valueOf(intValue)));
            }
        }
        return arrayList;
    }

    /**
     * Called from the constructor so itemIds is never null when attachView compares sizes.
     */
    private void initItemIds() {
        this.itemIds = new ArrayList<>();
        this.itemIds.add(1);
        this.itemIds.add(2);
        this.itemIds.add(3);
    }

    /**
     * A non-empty URL always wins over the type; only with a null or empty URL does type 1 open
     * the jump activity and type 2 the all-news page. Any other type with no URL does nothing. A
     * failure while running the URL is printed and swallowed, so a click never throws.
     */
    private void handleItemClick(UserCenterGridItem userCenterGridItem) {
        if (userCenterGridItem == null) {
            return;
        }
        int f = userCenterGridItem.getType();
        String e = userCenterGridItem.getUrl();
        if (!TextUtils.isEmpty(e)) {
            try {
                URLCenter.excuteURL(getEvnetListener().getFromActivity(), e, null);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        } else if (f == 1) {
            openJumpActivity();
        } else if (f == 2) {
            openAllNews();
        }
    }

    /**
     * Logs event_D157, then opens the two-level store activity on the "authorAllNews" page, titled
     * "全部动态", for the authorId read in parseData.
     */
    private void openAllNews() {
        RDM.stat("event_D157", new HashMap(), ReaderApplication.getApplicationImp());
        Intent intent = new Intent(getEvnetListener().getFromActivity(), NativeBookStoreTwoLevelActivity.class);
        intent.putExtra("KEY_JUMP_PAGENAME", "authorAllNews");
        intent.putExtra("LOCAL_STORE_IN_TITLE", "全部动态");
        intent.putExtra("AUTHORPAGE_KEY_AUTHORID", this.authorId);
        intent.setFlags(268435456);
        getEvnetListener().getFromActivity().startActivity(intent);
    }

    /**
     * Request code 1007 lets the calling activity tell this jump's result apart when it returns.
     */
    private void openJumpActivity() {
        JumpActivityParameter jumpActivityParameter = new JumpActivityParameter();
        jumpActivityParameter.setRequestCode(1007);
        JumpActivityUtil.jumpByType(getEvnetListener().getFromActivity(), 2, jumpActivityParameter);
    }

    /**
     * Reads only fields set by parseData; attachView assumes the card root holds every id below,
     * since each found view is used without a null check.
     */
    @Override
    public void attachView() {
        TextView textView = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.author_info);
        TextView textView2 = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.write_words_counts);
        TextView textView3 = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.write_words_unit);
        TextView textView4 = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.main_category);
        TextView textView5 = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.fans_count);
        // An intro that is null, empty or only whitespace hides the line; "  " is hidden, while "
        // a " shows as "简介： a " with its spaces kept.
        if (TextUtils.isEmpty(this.intro) || TextUtils.isEmpty(this.intro.trim())) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText("简介：" + this.intro);
        }
        // Unlike the intro, a category made only of spaces is still shown, because no trim is
        // applied here.
        if (!TextUtils.isEmpty(this.category)) {
            textView4.setVisibility(View.VISIBLE);
            textView4.setText(this.category);
            textView4.getPaint().setFakeBoldText(true);
        } else {
            textView4.setVisibility(View.GONE);
        }
        // Words, unit and fans are always set, never hidden; a missing key shows as an empty
        // string from optString.
        textView2.setText(this.words);
        textView2.setTypeface(Utility.getTypeface("100", true));
        textView3.setText(this.unit);
        textView5.setText(this.fans);
        textView5.setTypeface(Utility.getTypeface("100", true));
        View findCachedView = ViewHolder.findCachedView(getCardRootView(), R.id.ll_author_info_4);
        View findCachedView2 = ViewHolder.findCachedView(getCardRootView(), R.id.ll_author_info_3);
        View findCachedView3 = ViewHolder.findCachedView(getCardRootView(), R.id.ll_author_info_41);
        View findCachedView4 = ViewHolder.findCachedView(getCardRootView(), R.id.ll_author_info_42);
        View findCachedView5 = ViewHolder.findCachedView(getCardRootView(), R.id.ll_author_info_43);
        View findCachedView6 = ViewHolder.findCachedView(getCardRootView(), R.id.ll_author_info_44);
        View findCachedView7 = ViewHolder.findCachedView(getCardRootView(), R.id.ll_author_info_31);
        View findCachedView8 = ViewHolder.findCachedView(getCardRootView(), R.id.ll_author_info_32);
        View findCachedView9 = ViewHolder.findCachedView(getCardRootView(), R.id.ll_author_info_33);
        // With a null map the grid views keep whatever visibility the layout or an earlier bind
        // gave them.
        if (this.gridItems != null) {
            QRLogger.log(this.gridItems.size());
            ArrayList<UserCenterGridItem> orderedItems = getOrderedItems();
            int size = orderedItems.size();
            ArrayList<View> arrayList = new ArrayList<>();
            // Three ordered items show the four-cell row and bind ll_author_info_41 to _43; the
            // fourth cell gets no item.
            if (size == this.itemIds.size()) {
                findCachedView.setVisibility(View.VISIBLE);
                findCachedView2.setVisibility(View.GONE);
                arrayList.clear();
                arrayList.add(findCachedView3);
                arrayList.add(findCachedView4);
                arrayList.add(findCachedView5);
                arrayList.add(findCachedView6);
            } else {
                // Otherwise the three-cell row is shown, all three cells are reset to GONE, and
                // then the first size cells are shown. Example: two items show _31 and _32 and
                // leave _33 hidden.
                findCachedView.setVisibility(View.GONE);
                findCachedView2.setVisibility(View.VISIBLE);
                findCachedView7.setVisibility(View.GONE);
                findCachedView8.setVisibility(View.GONE);
                findCachedView9.setVisibility(View.GONE);
                if (size == 1) {
                    findCachedView7.setVisibility(View.VISIBLE);
                    arrayList.clear();
                    arrayList.add(findCachedView7);
                } else if (size == 2) {
                    findCachedView7.setVisibility(View.VISIBLE);
                    findCachedView8.setVisibility(View.VISIBLE);
                    arrayList.clear();
                    arrayList.add(findCachedView7);
                    arrayList.add(findCachedView8);
                } else if (size == 3) {
                    findCachedView7.setVisibility(View.VISIBLE);
                    findCachedView8.setVisibility(View.VISIBLE);
                    findCachedView9.setVisibility(View.VISIBLE);
                    arrayList.clear();
                    arrayList.add(findCachedView7);
                    arrayList.add(findCachedView8);
                    arrayList.add(findCachedView9);
                }
            }
            // With zero items the three-cell row is visible but every cell is hidden, and no
            // binding happens.
            if (arrayList.size() > 0) {
                bindGridItems(arrayList, orderedItems);
            }
        }
    }

    @Override
    protected boolean parseData(JSONObject jSONObject) throws Exception {
        if (this.gridController != null) {
            this.gridItems = this.gridController.parseGridItems(jSONObject, "authorCards");
        }
        JSONObject optJSONObject = jSONObject.optJSONObject("authorInfo");
        if (optJSONObject == null) {
            return false;
        }
        this.intro = optJSONObject.optString("intro");
        this.category = optJSONObject.optString("category");
        this.fans = optJSONObject.optString("fans");
        this.words = optJSONObject.optString("words");
        this.unit = optJSONObject.optString("unit");
        this.authorId = optJSONObject.optString("authorId");
        return true;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_author_info;
    }
}

/*
 * Shows entrance icons from "fiveAd.adList" and a rolling push bar from "rolleAd.adList" in one
 * card. parseData parses both and succeeds if either has data. attachView then lays out the
 * entrances: a horizontal scrolling list for six or more, fixed slots for four or five, nothing
 * for fewer than four. It shows the push bar when it has items, and shows the divider when both
 * parts do. An entrance can carry a red dot kept in RedDotManager; tapping it marks the dot
 * clicked, hides it, logs the click and opens the link. needRefresh is set by parsing and cleared
 * by attachView, so the horizontal list can keep its current adapter when nothing was parsed since
 * the last attach.
 */
package com.qq.reader.module.feed.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qq.reader.common.monitor.Log;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.reddot.RedDot;
import com.qq.reader.common.reddot.RedDotManager;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.card.CardDecorationModel;
import com.qq.reader.module.bookstore.qnative.item.Item;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeServerMonthAreaPage;
import com.qq.reader.module.feed.card.view.FeedEntranceViewNew;
import com.qq.reader.module.feed.card.view.FeedPushBarView;
import com.qq.reader.module.feed.card.view.FeedPushBarViewNew;
import com.qq.reader.module.feed.data.impl.FeedBaseCard;
import com.qq.reader.module.feed.impl.IFeedFragment2CardListener;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.HorizontalRecyclerView;
import com.xx.reader.R;
import com.ixlefen.baseutil.YWCommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedEntranceAndPushBarCard extends FeedBaseCard implements IFeedFragment2CardListener {

    /**
     * Set true by each EntranceItem.parseData and false at the end of attachView;
     * showHorizontalList skips rebuilding while it is false and an adapter exists.
     */
    private boolean needRefresh;

    private HorizontalListAdapter adapter;

    private String pushBarTitle;
    //带角标的入口
    private List<Item> entranceItems = new ArrayList<>();
    //推送条
    private List<Item> pushBarItems = new ArrayList<>();

    //五宫格入口图逐个设置点击事件
    private int[] entranceIds;


    /**
     * Missing keys read as empty strings and zeros; the view model takes its stat params from the
     * whole entry object.
     */
    public static class FeedPushBarItem extends Item {
        public String imageUrl;
        public String title;
        public String url;
        public String intro;
        public int iconType;
        public String iconUrl;
        public long iconHeight;
        public long iconWidth;

        public FeedPushBarView.ViewModel viewModel;

        @Override
        public void parseData(JSONObject json) {
            title = json.optString("title");
            imageUrl = json.optString("imageUrl");
            url = json.optString("url");
            intro = json.optString("intro");
            iconType = json.optInt("iconType");
            iconUrl = json.optString("iconUrl");
            iconHeight = json.optLong("iconHeight");
            iconWidth = json.optLong("iconWidth");
            viewModel = new FeedPushBarView.ViewModel();
            viewModel.bindStatParams(json);
        }
    }

    /**
     * Not static, so parseData can set the enclosing card's needRefresh.
     */
    private class EntranceItem extends Item {
        public String positionId;
        public String imageUrl;
        public String title;
        public String url;
        //红点
        public RedDot red;
        public String dataType;
        public String origin;
        public JSONObject stat_params;
        public FeedEntranceViewNew.FeedEntranceModel model;

        @Override
        public void parseData(JSONObject itemJson) {
            Log.debug("FeedEntranceAndPushBarCard", itemJson.toString());
            positionId = itemJson.optString("positionId");
            imageUrl = itemJson.optString("imageUrl");
            title = itemJson.optString("title");
            url = itemJson.optString("url");
            JSONObject redJson = itemJson.optJSONObject("red");
            stat_params = itemJson.optJSONObject("stat_params");
            if (stat_params != null) {
                dataType = stat_params.optString("dataType");
                origin = stat_params.optString("origin");
            }
            // A dot is made only when both "red" and stat_params are present; a missing
            // publishTime or closeTime reads as 0.
            if (redJson != null && stat_params != null) {
                //redJson 单位s，要转成ms
                red = new RedDot(stat_params.optString("origin"), redJson.optLong("publishTime") * 1000, redJson.optLong("closeTime") * 1000, 0, 0, null);
            }
            //触发红点更新
            needRefresh = true;

        }

        /**
         * Must run after parseData, since it copies the parsed fields. The dot is registered with
         * RedDotManager, and the model shows it only if getValidDot returns a dot for its id.
         */
        public void buildModel() {
            model = new FeedEntranceViewNew.FeedEntranceModel();
            model.iconUrl = imageUrl;
            model.name = title;
            model.shouldPlayAnim = true;
            if (red == null) {
                model.showRedDot = false;
            } else {
            	RedDotManager.getInstance().saveDotWithFlag(red,false);
                RedDot redDot = RedDotManager.getInstance().getValidDot(red.getId());
                model.showRedDot = redDot != null;
            }
            model.clickSource = positionId;
            model.dataType = dataType;
            model.dataId = origin;
            model.statParams = stat_params;
        }
    }

    protected FeedEntranceAndPushBarCard() {
        super(null, null);
    }

    @Override
    public void cardExposure() {
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        // Both results go into variables first, so the push bar is parsed even when the entrances
        // succeed; a plain || would skip the second parse.
        boolean isParseEntrancesSuccess = parseEntranceItems(json);
        boolean isParsePushBarSuccess = parsePushBarItems(json);
        return isParseEntrancesSuccess || isParsePushBarSuccess;
    }


    private boolean parseEntranceItems(JSONObject json) {
        try {
            if (entranceItems != null) {
                entranceItems.clear();
            }
            JSONObject entranceJson = json.optJSONObject("fiveAd");
            if (entranceJson != null) {
                JSONArray array = entranceJson.optJSONArray("adList");
                // Needs at least four entries; three leave the list empty and return false. If an
                // entry fails part way (for example the fifth of six), the exception is caught and
                // false returned, but the four items already added stay, and attachView still
                // shows them.
                if (array != null && array.length() >= 4) {
                    for (int i = 0; i < array.length(); i++) {
                        EntranceItem entranceItem = new EntranceItem();
                        entranceItem.parseData(array.getJSONObject(i));
                        entranceItem.buildModel();
                        entranceItems.add(entranceItem);
                    }
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean isEntranceStyleEnabled() {
        // Four or more parsed entrances turn the entrance section on.
        return entranceItems.size() >= 4;
    }

    private boolean isFiveEntranceStyle() {
        // Six or more use the horizontal list; exactly four or five use the fixed slots.
        return entranceItems.size() > 5;
    }

    private boolean hasPushBarItems() {
        return pushBarItems.size() > 0;
    }

    /**
     * The first card on the page gets a top margin of 12. Other cards get 0 unless the page is a
     * NativeServerMonthAreaPage, which keeps the decoration's own top margin.
     */
    private int resolveTopMargin(CardDecorationModel model) {
        int margin = model.getMarginTop();
        if (getPosition() == 0) {
            margin = 12;
        } else if (!(getBindPage() instanceof NativeServerMonthAreaPage)) {
            margin = 0;
        }
        return margin;
    }

    @Override
    public boolean isNeedCustomCardDecoration() {
        CardDecorationModel.Builder builder = new CardDecorationModel.Builder();
        CardDecorationModel model = getBindPage().getDecoration();
        if (model != null) {
            builder.backgroundColor(model.getBackgroundColorRes());
            builder.margin(model.getMarginLeft(), resolveTopMargin(model), model.getMarginRight(), model.getMarginBottom());
            builder.radius(model.getRadiusTopLeft(), model.getRadiusTopRight(), model.getRadiusBottomLeft(), model.getRadiusBottomRight());
            builder.padding(0, model.getPaddingTop(), 0, model.getPaddingBottom());
            setCardDecorationModel(builder.build());
            return true;
        } else {
            return true;
        }
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_feed_entrance_and_pushbar;
    }

    private boolean parsePushBarItems(JSONObject json) {
        try {
            if (pushBarItems != null) {
                pushBarItems.clear();
            }
            JSONObject pushBarAdJson = json.optJSONObject("rolleAd");
            if (pushBarAdJson != null) {
                JSONArray array = pushBarAdJson.optJSONArray("adList");
                // Any non-empty array counts, and each entry becomes one push bar item.
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        FeedPushBarItem pushBarItem = new FeedPushBarItem();
                        pushBarItem.parseData(array.getJSONObject(i));
                        pushBarItems.add(pushBarItem);
                    }
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void attachView() {
        if (isEntranceStyleEnabled()) {
            if (isFiveEntranceStyle()) {
                //五个以上入口显示为横滑
                showHorizontalList(entranceItems);
            } else {
                showEntrances(entranceItems);
            }
        }
        if (hasPushBarItems()) {
            showPushBar();
        }
        if (isEntranceStyleEnabled() && hasPushBarItems()) {
            //入口和推送条都有数据时才显示
            View dividerView = ViewHolder.findCachedView(getCardRootView(), R.id.entrances_push_bar_divider);
            dividerView.setVisibility(View.VISIBLE);
        }
        // Cleared after every attach, so a later attach with no new parse reuses the horizontal
        // adapter.
        needRefresh = false;
    }


    private void showHorizontalList(List<Item> entranceItems) {
        HorizontalRecyclerView listView = ViewHolder.findCachedView(getCardRootView(), R.id.rl_horizontal_list);
        // The adapter is read back from the view, which may still hold one set by an earlier bind;
        // the cast expects this card's adapter type.
        adapter = (HorizontalListAdapter) listView.getAdapter();
        if (!needRefresh && adapter != null) {
            Logger.d("FeedEntranceAndPushBarCard", "showSecondStyle do not need refresh return!", true);
            return;
        }
        // A rebuild installs a new layout manager and a new adapter over the current entrance
        // list.
        listView.setLayoutManager(new FixedLinearLayoutManager(getEvnetListener().getFromActivity(), LinearLayoutManager.HORIZONTAL, false));
        listView.setVisibility(View.VISIBLE);
        adapter = new HorizontalListAdapter(getEvnetListener().getFromActivity(), entranceItems);
        adapter.setHasStableIds(true);
        listView.setAdapter(adapter);
    }

    private void showEntrances(List<Item> entranceItems) {
        ConstraintLayout entranceContainer = ViewHolder.findCachedView(getCardRootView(), R.id.feed_entrance_container);
        entranceContainer.setVisibility(View.VISIBLE);
        int actualItemCount = entranceItems.size();
        // Goes through every slot id. Slots past the item count are hidden: with five slot ids and
        // four items, the fifth slot is GONE.
        for (int i = 0; i < entranceIds.length; i++) {
            FeedEntranceViewNew entranceItemView = ViewHolder.findCachedView(getCardRootView(), entranceIds[i]);
            if (i >= actualItemCount) {
                entranceItemView.setVisibility(View.GONE);
                continue;
            }
            EntranceItem item = (EntranceItem) entranceItems.get(i);
            entranceItemView.setViewData(item.model);
            // Copies i into a variable that never changes, so the click listener can capture it.
            int position = i;
            entranceItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If the manager still holds a valid dot, it is marked clicked and saved, and
                    // the model flag is cleared too, so a later rebind does not show it again.
                    if (item.red != null) {
                        RedDot savedRed = RedDotManager.getInstance().getValidDot(item.red.getId());
                        if (savedRed != null) {
                            //如果红点更新就点了，就view进行更新
                            savedRed.setClicked(true);
                            RedDotManager.getInstance().saveDotWithFlag(savedRed,false);
                            item.model.showRedDot = false;
                            entranceItemView.setRedDotVisibility(View.GONE);
                        }
                    }
                    try {
                        // The click is logged before the link opens. A failure in either is
                        // printed, and the tap is still tracked below.
                        statItemClick(item.title, "", "", position);
                        URLCenter.excuteURL(getEvnetListener().getFromActivity(), item.url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    EventTrackAgent.onClick(v);
                }
            });
        }
    }

    private void showPushBar() {
        FeedPushBarViewNew pushBarView = ViewHolder.findCachedView(getCardRootView(), R.id.pushBarView);
        pushBarView.setData(pushBarItems, pushBarTitle);
        pushBarView.setVisibility(View.VISIBLE);
    }


    public class HorizontalListViewHolder extends RecyclerView.ViewHolder {

        private FeedEntranceViewNew entranceView;

        public HorizontalListViewHolder(View itemView) {
            super(itemView);
            entranceView = itemView.findViewById(R.id.layout_entrance_item);
        }
    }

    public class HorizontalListAdapter extends RecyclerView.Adapter<HorizontalListViewHolder> {

        private List<Item> items;
        private Context context;
        /**
         * The first item gets 8dp on the left and 14dp on the right, middle items 0 and 14dp, and
         * the last item 0 and 8dp. So a row of six has 8dp at both ends and 14dp gaps.
         */
        int rightMargin = YWCommonUtil.dpToPx(14.0F);
        int leftMargin = YWCommonUtil.dpToPx(8.0F);

        public HorizontalListAdapter(Context context, List<Item> items) {
            this.context = context;
            this.items = items;
        }

        private void applyMargins(View itemView, int position) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
            if (position == 0) {
                params.leftMargin = leftMargin;
                params.rightMargin = rightMargin;
            } else if (position == items.size() - 1) {
                params.leftMargin = 0;
                params.rightMargin = leftMargin;
            } else {
                params.leftMargin = 0;
                params.rightMargin = rightMargin;
            }
            itemView.setLayoutParams(params);
        }

        @Override
        public void onBindViewHolder(HorizontalListViewHolder holder, int position) {
            // Margins are set again on every bind because recycled holders move between first,
            // middle and last positions.
            applyMargins(holder.itemView, position);
            EntranceItem item = (EntranceItem) items.get(position);
            holder.entranceView.setViewData(item.model);
            holder.entranceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same red dot handling as the fixed slots: a valid dot is marked clicked,
                    // saved, and hidden in both the model and the view.
                    if (item.red != null) {
                        RedDot savedRed = RedDotManager.getInstance().getValidDot(item.red.getId());
                        if (savedRed != null) {
                            //如果红点更新就点了，就view进行更新
                            savedRed.setClicked(true);
                            RedDotManager.getInstance().saveDotWithFlag(savedRed,false);
                            item.model.showRedDot = false;
                            holder.entranceView.setRedDotVisibility(View.GONE);
                        }
                    }
                    try {
                        statItemClick(item.title, "", "", position);
                        URLCenter.excuteURL(getEvnetListener().getFromActivity(), item.url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    EventTrackAgent.onClick(v);
                }
            });
        }

        @Override
        public HorizontalListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_feed_entrance_item_new, parent, false);
            return new HorizontalListViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return items == null ? 0 : items.size();
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the stable id. The list is never changed in place; a new
            // adapter replaces it when the data changes.
            return position;
        }
    }

    /**
     * Used only by the horizontal entrance list. An IndexOutOfBoundsException during layout is
     * printed instead of propagating out of the layout pass.
     */
    public class FixedLinearLayoutManager extends LinearLayoutManager {
        public FixedLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        //布局时忽略IndexOutOfBoundsException
        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }
}

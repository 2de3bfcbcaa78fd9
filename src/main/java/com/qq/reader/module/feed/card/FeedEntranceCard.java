/*
 * Builds a feed card that shows a horizontal row of entrance icons, each parsed from the "adList"
 * JSON array into an EntranceItem whose display model drives a FeedEntranceView. Card margins come
 * from the page decoration: isNeedCustomCardDecoration adjusts it by the card's position and by
 * whether the next card is a FeedPushBarCard. attachView checks those margins again after the base
 * class has laid out the view. The nested adapter sets spacing per item, binds each model and
 * handles clicks. Red dot state goes through RedDotManager: parsing saves the dot, and a click
 * marks it clicked and hides it.
 */
package com.qq.reader.module.feed.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qq.reader.common.monitor.Log;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.reddot.RedDot;
import com.qq.reader.common.reddot.RedDotManager;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.CardDecorationModel;
import com.qq.reader.module.bookstore.qnative.item.Item;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeServerMonthAreaPage;
import com.qq.reader.module.feed.card.view.FeedEntranceView;
import com.qq.reader.module.feed.impl.IFeedFragment2CardListener;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;
import com.ixlefen.baseutil.YWCommonUtil;

import java.util.List;

import org.json.JSONObject;

public class FeedEntranceCard extends FeedCommonBaseCard implements IFeedFragment2CardListener {

    private final int[] entranceIds = {R.id.layout_entrance_1, R.id.layout_entrance_2,
            R.id.layout_entrance_3, R.id.layout_entrance_4, R.id.layout_entrance_5};

    private boolean dataLoaded = true;

    public FeedEntranceCard(NativeBasePage bindPage, int dataType, int cardRoot) {
        super(bindPage, "FeedEntranceCard", dataType, cardRoot);
    }

    /**
     * Starts from the page decoration's bottom margin and only overrides it when another card
     * follows. For example, a card at position 2 on a five-card page looks at index 3: a
     * FeedPushBarCard there gives 0; any other card, or null, gives 16 unless the page is a
     * NativeServerMonthAreaPage, which keeps the model value. The last card keeps the model value.
     */
    private int calcBottomMargin(CardDecorationModel model) {
        int margin = model.getMarginBottom();
        NativeBasePage bindPage = getBindPage();
        if (bindPage != null && bindPage.getCards() != null) {
            int bottomCardIndex = getPosition() + 1;
            if (bottomCardIndex < getBindPage().getCards().size()) {
                BaseCard bottomCard = getBindPage().getCards().get(bottomCardIndex);
                // 考虑底部是否有色条，如果有色条，底部不加间距，没有间距则加16间距
                if (bottomCard == null || !(bottomCard instanceof FeedPushBarCard)) {
                    if (!(getBindPage() instanceof NativeServerMonthAreaPage)) {
                        margin = 16;
                    }
                } else {
                    margin = 0;
                }
            }
        }
        return margin;
    }

    /**
     * The first card on the page always gets 12 on top. Later cards get 0, except on a
     * NativeServerMonthAreaPage, where the decoration's own top margin is kept.
     */
    private int calcTopMargin(CardDecorationModel model) {
        int topMargin = model.getMarginTop();
        if (getPosition() == 0) {
            topMargin = 12;
        } else {
            if (!(getBindPage() instanceof NativeServerMonthAreaPage)) {
                topMargin = 0;
            }
        }
        return topMargin;
    }

    @Override
    protected int getDisplayCount() {
        return 4;
    }

    @Override
    protected Item createItem(int i, JSONObject json) {
        // parseData must run before toModel, because toModel only copies fields that parsing has
        // filled.
        EntranceItem item = new EntranceItem();
        item.parseData(json);
        item.toModel();
        return item;
    }

    @Override
    protected String getListName() {
        return "adList";
    }

    // 按卡片装饰的dp间距设置布局参数
    protected void applyCardMargins(LinearLayout.LayoutParams layoutParams) {
        // The decoration values are in dp and are converted to pixels here. A null decoration
        // leaves the passed params as they are.
        CardDecorationModel cardDecorationModel = getCardDecorationModel();
        {
            if (cardDecorationModel != null) {
                layoutParams.setMargins(YWCommonUtil.dpToPx(cardDecorationModel.getMarginLeft()),
                        YWCommonUtil.dpToPx(cardDecorationModel.getMarginTop()),
                        YWCommonUtil.dpToPx(cardDecorationModel.getMarginRight()),
                        YWCommonUtil.dpToPx(cardDecorationModel.getMarginBottom()));
            }
        }
    }

    /**
     * Applied after attach, in case the next card changed after the decoration was first computed.
     * Only the first child of base_card_parent, and only inside a LinearLayout, is adjusted.
     */
    protected void adjustCardMargins() {
        View rootView = getCardRootView();
        if (rootView == null) {
            return;
        }
        ViewGroup parent = rootView.findViewById(R.id.base_card_parent);
        if (!(parent instanceof LinearLayout) || parent.getChildAt(0) == null) {
            return;
        }
        LinearLayout.LayoutParams targetParams = (LinearLayout.LayoutParams) parent
                .getChildAt(0).getLayoutParams();
        if (getBindPage() != null && getBindPage().getCards() != null) {
            int bottomCardIndex = getPosition() + 1;
            if (bottomCardIndex < getBindPage().getCards().size()) {
                int bottomMargin = targetParams.bottomMargin;
                BaseCard bottomCard = getBindPage().getCards().get(bottomCardIndex);
                boolean nextIsPushBarCard = bottomCard != null && bottomCard instanceof FeedPushBarCard;
                // 下一张卡片是否为色条与当前底部间距不一致时，重新计算间距
                if (nextIsPushBarCard && bottomMargin != 0) {
                    isNeedCustomCardDecoration();
                    applyCardMargins(targetParams);
                } else if (!nextIsPushBarCard && bottomMargin == 0) {
                    isNeedCustomCardDecoration();
                    applyCardMargins(targetParams);
                }
            }
        }
    }

    @Override
    public void attachView() {
        super.attachView();
        //兜底处理
        adjustCardMargins();
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_feed_entrance_new;
    }

    @Override
    public boolean isNeedCustomCardDecoration() {
        //考虑分割线逻辑
        CardDecorationModel.Builder builder = new CardDecorationModel.Builder();
        // Derives a fresh decoration from the page's shared one, so the page-level model itself is
        // not changed. It returns true whether or not the page has a decoration.
        CardDecorationModel model = getBindPage().getDecoration();
        if (model != null) {
            int marginLeft = model.getMarginLeft();
            int marginTop = calcTopMargin(model);
            int marginRight = model.getMarginRight();
            int marginBottom = calcBottomMargin(model);
            // An itemSpacing of 2 drops the left and right margins, so the card spans the full
            // width while keeping the computed top and bottom values.
            if (itemSpacing == 2) {
                builder.margin(0, marginTop, 0, marginBottom);
            } else {
                builder.margin(marginLeft, marginTop, marginRight, marginBottom);
            }
            setCardDecorationModel(builder.build());
        }
        return true;
    }

    @Override
    protected boolean isLastRandomEnabled() {
        return false;
    }

    @Override
    public void cardExposure() {
        // 此卡片不上报曝光
    }

    @Override
    public void refresh() {

    }

    /**
     * One entrance parsed from a single adList element. Its fields are turned into the view model
     * that the adapter binds.
     */
    class EntranceItem extends Item {

        public RedDot redDot;
        public String positionId;
        public String imageUrl;
        public String title;
        public String url;
        public String dataType;
        public String origin;
        public JSONObject statParams;
        public FeedEntranceView.FeedEntranceModel model;

        private EntranceItem() {
        }

        /**
         * shouldPlayAnim is always true. With a red dot, the dot is first saved to RedDotManager,
         * and it is shown only if the manager then returns a valid dot for its id, so closed or
         * expired dots stay hidden.
         */
        public void toModel() {
            model = new FeedEntranceView.FeedEntranceModel();
            model.iconUrl = imageUrl;
            model.name = title;
            model.shouldPlayAnim = true;
            if (redDot == null) {
                model.showRedDot = false;
            } else {
                RedDotManager.getInstance().saveDotWithFlag(redDot, false);
                model.showRedDot = RedDotManager.getInstance().getValidDot(redDot.getId()) != null;
            }
            model.clickSource = positionId;
            model.dataType = dataType;
            model.dataId = origin;
            model.statParams = statParams;
        }

        @Override
        public void parseData(JSONObject json) {
            Log.debug("FeedEntranceCard", json.toString());
            // optString gives an empty string for missing keys, so absent fields become "" rather
            // than null.
            positionId = json.optString("positionId");
            imageUrl = json.optString("imageUrl");
            title = json.optString("title");
            url = json.optString("url");
            JSONObject red = json.optJSONObject("red");
            statParams = json.optJSONObject("stat_params");
            // dataType and origin are only set when stat_params exists, and they stay null
            // otherwise.
            if (statParams != null) {
                dataType = statParams.optString("dataType");
                origin = statParams.optString("origin");
            }
            // A red dot needs both the "red" object and stat_params, because its id is the origin.
            // The times arrive in seconds and are scaled to milliseconds, for example 60 becomes
            // 60000.
            if (red != null && statParams != null) {
                redDot = new RedDot(statParams.optString("origin"),
                        red.optLong("publishTime") * 1000L, red.optLong("closeTime") * 1000L, 0, 0, null);
            }
            dataLoaded = true;
        }
    }

    /**
     * Catches IndexOutOfBoundsException during child layout, which happens when the adapter data
     * and the layout state fall out of step. The stack trace is printed instead of crashing the
     * list.
     */
    public class FixedLinearLayoutManager extends LinearLayoutManager {
        protected FixedLinearLayoutManager() {
            super(null);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }

    }

    public class HorizontalListViewHolder extends RecyclerView.ViewHolder {
        private FeedEntranceView entranceView;

        public HorizontalListViewHolder(View itemView) {
            super(itemView);
            entranceView = itemView.findViewById(R.id.layout_entrance_item);
            // The background width is fixed at 70dp, converted to pixels for the current screen.
            entranceView.setEntranceBgWidth(YWCommonUtil.dpToPx(70.0F));
        }
    }


    /**
     * items, context and card must be set before the RecyclerView creates or binds any view, since
     * onCreateViewHolder and the click handler use them directly.
     */
    public class HorizontalListAdapter extends RecyclerView.Adapter<HorizontalListViewHolder> {
        private List<Item> items;
        private Context context;
        int edgeSpacing;
        int innerSpacing;
        FeedEntranceCard card;


        /**
         * Margins are set again on every bind because recycled views keep their old params. With
         * four items: position 0 gets edgeSpacing on the left and innerSpacing on the right,
         * positions 1 and 2 get 0 and innerSpacing, and position 3 gets 0 and edgeSpacing. A
         * single item takes the position-0 branch.
         */
        private void setItemMargins(View itemView, int position) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
            if (position == 0) {
                layoutParams.leftMargin = edgeSpacing;
                layoutParams.rightMargin = innerSpacing;
            } else if (position == items.size() - 1) {
                layoutParams.leftMargin = 0;
                layoutParams.rightMargin = edgeSpacing;
            } else {
                layoutParams.leftMargin = 0;
                layoutParams.rightMargin = innerSpacing;
            }
            itemView.setLayoutParams(layoutParams);
        }

        @Override
        public void onBindViewHolder(HorizontalListViewHolder holder, int position) {
            setItemMargins(holder.itemView, position);
            final EntranceItem item = (EntranceItem) items.get(position);
            holder.entranceView.setViewData(item.model);
            holder.entranceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dot is cleared only if the manager still holds a valid dot for this id.
                    // It is marked clicked and saved, and both the model and the view are updated
                    // so a rebind does not show it again.
                    if (item.redDot != null) {
                        RedDot dot = RedDotManager.getInstance().getValidDot(item.redDot.getId());
                        if (dot != null) {
                            dot.setClicked(true);
                            RedDotManager.getInstance().saveDotWithFlag(dot, false);
                            item.model.showRedDot = false;
                            holder.entranceView.setRedDotVisibility(View.GONE);
                        }
                    }
                    // Stat and navigation failures are caught, so the EventTrackAgent click below
                    // is still recorded.
                    try {
                        card.statItemClick(item.title, "", "", position);
                        URLCenter.excuteURL(card.getEvnetListener().getFromActivity(), item.url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    EventTrackAgent.onClick(v);
                }
            });
        }

        @Override
        public HorizontalListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context)
                    .inflate(R.layout.layout_feed_entrance_item, parent, false);
            // The holder is an inner class of the card, so it is created through the card
            // instance.
            return card.new HorizontalListViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }
}

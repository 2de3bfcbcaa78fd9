/*
 * Renders a row of entrance tiles in a native page from a JSON "data" array. parseData turns each
 * object into an EntranceItem appended to items, and attachView later binds items to five fixed
 * entrance views, hiding the rest and wiring clicks that report a statistic and open the item's
 * qurl. isNeedCustomCardDecoration rebuilds the margins from the page decoration, depending on
 * this card's position and on the card after it. parseData must run before attachView, because
 * items is filled only there.
 */
package com.qq.reader.module.audio.card;

import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.CardDecorationModel;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.feed.card.FeedPushBarCard;
import com.qq.reader.module.feed.card.view.FeedEntranceView;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.view.IComponentData;
import com.xx.reader.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AudioZoneEntranceCard extends BaseCard {

    /**
     * These five view ids cap how many tiles show, so items past the fifth are parsed but never
     * bound.
     */
    private final int[] entranceIds = new int[]{R.id.layout_entrance_1, R.id.layout_entrance_2, R.id.layout_entrance_3, R.id.layout_entrance_4, R.id.layout_entrance_5};
    /**
     * parseData only appends to this list and never clears it.
     */
    private List<EntranceItem> items = new ArrayList<>();


    public AudioZoneEntranceCard(NativeBasePage nativeBasePage, String type) {
        super(nativeBasePage, type);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_feed_entrance_new;
    }

    /**
     * Checks the next card in the bound page's list. For example, at position 2 with a
     * FeedPushBarCard at index 3 the bottom becomes 0; as the last card, the decoration value
     * stays.
     */
    private int getBottomMargin(CardDecorationModel decorationModel) {
        int bottom = decorationModel.getMarginBottom();
        if (getBindPage() != null && getBindPage().getCards() != null) {
            //下一张卡片是FeedPushBarCard时，不需要下间距
            int position = getPosition() + 1;
            if (position < getBindPage().getCards().size()) {
                BaseCard baseCard = getBindPage().getCards().get(position);
                if (baseCard != null && baseCard instanceof FeedPushBarCard) {
                    bottom = 0;
                }
            }
        }
        return bottom;
    }

    /**
     * Position 0 always gets 16 whatever the decoration says, and every other position keeps the
     * decoration's top.
     */
    private int getTopMargin(CardDecorationModel decorationModel) {
        int top = decorationModel.getMarginTop();
        //第一张卡片使用固定的上间距
        if (getPosition() == 0) {
            top = 16;
        }
        return top;
    }

    /**
     * A custom model is set only when the page supplies a decoration, with left and right copied
     * unchanged, yet true is returned either way.
     */
    @Override
    public boolean isNeedCustomCardDecoration() {
        final CardDecorationModel.Builder builder = new CardDecorationModel.Builder();
        final CardDecorationModel model = getBindPage().getDecoration();
        if (model != null) {
            builder.margin(model.getMarginLeft(), getTopMargin(model), model.getMarginRight(), getBottomMargin(model));
            setCardDecorationModel(builder.build());
        }
        return true;
    }

    @Override
    public void attachView() {

        ViewGroup feedEntranceContainer = (ConstraintLayout) ViewHolder.get(getCardRootView(), R.id.feed_entrance_container);
        feedEntranceContainer.setVisibility(View.VISIBLE);

        int len = items.size();
        for (int i = 0; i < entranceIds.length; i++) {
            final FeedEntranceView entranceView = (FeedEntranceView) ViewHolder.get(getCardRootView(), entranceIds[i]);
            // Views past the item count are hidden, so 3 items leave entries 4 and 5 GONE.
            if (i >= len) {
                entranceView.setVisibility(View.GONE);
            } else {
                final EntranceItem item = items.get(i);
                // The zero-based index is captured for the click statistic.
                final int position = i;
                entranceView.setViewData(toEntranceModel(item));

                entranceView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Errors from the statistic or the URL dispatch are printed and swallowed,
                        // so EventTrackAgent still records the click.
                        try {
                            statItemClick(item.name, "", "", position);

                            URLCenter.excuteURL(getEvnetListener().getFromActivity(), item.getQurl());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        EventTrackAgent.onClick(view);
                    }
                });
            }
        }

    }

    @Override
    protected boolean parseData(JSONObject jSONObject) throws Exception {
        JSONArray data = jSONObject.optJSONArray("data");
        // A missing or empty array rejects the card. Non-object elements are skipped below, so one
        // valid object among many still returns true.
        if (data == null || data.length() <= 0) {
            return false;
        }
        for (int i = 0; i < data.length(); i++) {
            JSONObject jsonObj = data.optJSONObject(i);
            if (jsonObj != null) {
                EntranceItem item = new EntranceItem();
                item.icon = jsonObj.optString("icon");
                item.name = jsonObj.optString("name");
                item.qurl = jsonObj.optString("qurl");
                item.adid = jsonObj.optString("adid");
                // Without stat_params, statOrigin stays null.
                JSONObject statParam = jsonObj.optJSONObject("stat_params");
                if (statParam != null) {
                    item.statOrigin = statParam.optString("origin");
                }
                items.add(item);
            }
        }
        return true;
    }

    public FeedEntranceView.FeedEntranceModel toEntranceModel(EntranceItem entranceItem) {
        FeedEntranceView.FeedEntranceModel model = new FeedEntranceView.FeedEntranceModel();
        model.iconUrl = entranceItem.icon;
        model.name = entranceItem.name;
        // Every entrance model gets false for showRedDot, whatever the item data.
        model.showRedDot = false;
        return model;
    }

    /**
     * 入口实体类
     */
    public static class EntranceItem implements IComponentData {
        String icon;
        String name;
        String qurl;
        String adid;
        String statOrigin;

        public String getIcon() {
            return icon;
        }

        public String getQurl() {
            return qurl;
        }

        public String getName() {
            return name;
        }

        @Override
        public void collect(DataSet dt) {
            dt.put("cl", statOrigin);
            dt.put("dt", "aid");
            dt.put("did", adid);
        }
    }
}

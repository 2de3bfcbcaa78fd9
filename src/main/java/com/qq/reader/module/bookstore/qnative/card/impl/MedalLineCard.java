/*
 * Shows up to three medals in fixed slots under an optional header, and binds each shown medal's
 * name and icon views for click statistics. parseData appends one Medal per JSON object in the
 * data array. attachView then fills slots 0 to 2 from that list in order and hides any slot that
 * has no medal. The four id arrays are parallel, so index i of each names the views of slot i. The
 * header appears only when at least one medal exists and headerText has been set through its
 * setter.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.view.IComponentData;
import com.xx.reader.R;
import com.ixlefen.component.imageloader.YWImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MedalLineCard extends BaseCard {
    /**
     * All four arrays must keep three entries, because attachView loops to 3 and indexes them
     * directly.
     */
    private int[] medalNameIds = new int[]{R.id.medal_0_name, R.id.medal_1_name, R.id.medal_2_name};
    private int[] medalIconIds = new int[]{R.id.medal_0, R.id.medal_1, R.id.medal_2};
    private int[] medalShadowIds = new int[]{R.id.medal0_shaow, R.id.medal1_shaow, R.id.medal2_shaow};
    private int[] medalTagIds = new int[]{R.id.medal_0_tag, R.id.medal_1_tag, R.id.medal_2_tag};


    private String headerText;
    private String headerSubtitle;
    /**
     * Filled by parseData; entries past the third are kept but never displayed.
     */
    private ArrayList<Medal> medals = new ArrayList<Medal>(3);

    public MedalLineCard(NativeBasePage page, String cardId) {
        super(page, cardId);
    }


    /**
     * INVISIBLE rather than GONE keeps the empty slot's space, so the remaining medals stay in
     * their positions.
     */
    private void hideMedal(int index) {
        ViewHolder.findCachedView(getCardRootView(), medalNameIds[index]).setVisibility(View.INVISIBLE);
        ViewHolder.findCachedView(getCardRootView(), medalShadowIds[index]).setVisibility(View.INVISIBLE);
        ViewHolder.findCachedView(getCardRootView(), medalIconIds[index]).setVisibility(View.INVISIBLE);
        ViewHolder.findCachedView(getCardRootView(), medalTagIds[index]).setVisibility(View.INVISIBLE);
    }

    @Override
    public void attachView() {
        TextView cardTitle = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.card_title);
        // Example: one parsed medal with an empty headerText hides the title; the title shows only
        // when both conditions hold.
        if (medals.size() > 0 && !TextUtils.isEmpty(headerText)) {
            // The header color depends on whether the text equals one specific literal, compared
            // ignoring case; any other text gets the gray color.
            if ("已获得".equalsIgnoreCase(headerText)) {
                cardTitle.setTextColor(getEvnetListener().getFromActivity().getResources().getColor(R.color.medal_hall));
            } else {
                cardTitle.setTextColor(getEvnetListener().getFromActivity().getResources().getColor(com.xx.pay.R.color.common_color_gray400));
            }

            cardTitle.setText(headerText);
            cardTitle.setVisibility(View.VISIBLE);
            cardTitle.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            cardTitle.setVisibility(View.GONE);
        }
        // Example: with two medals, slots 0 and 1 are filled and slot 2 goes through hideMedal.
        for (int i = 0; i < 3; i++) {
            if (i < medals.size()) {
                Medal medal = medals.get(i);
                TextView textView = (TextView) ViewHolder.findCachedView(getCardRootView(), medalNameIds[i]);
                textView.setVisibility(View.VISIBLE);
                textView.setText(medal.getName());
                ImageView imageView = (ImageView) ViewHolder.findCachedView(getCardRootView(), medalIconIds[i]);
                imageView.setVisibility(View.VISIBLE);
                YWImageLoader.displayImageWithConfig(imageView, medal.icon, YWImageOptionUtil.getInstance().defaultConfig());
                ViewHolder.findCachedView(getCardRootView(), medalShadowIds[i]).setVisibility(View.VISIBLE);
                TextView tagView = (TextView) ViewHolder.findCachedView(getCardRootView(), medalTagIds[i]);
                // optString yields an empty string for a missing medalTag, so such medals show no
                // tag view at all.
                if (!TextUtils.isEmpty(medal.getTag())) {
                    tagView.setVisibility(View.VISIBLE);
                    tagView.setText(medal.getTag());
                } else {
                    tagView.setVisibility(View.GONE);
                }
                // Both the name and the icon carry the medal, so its collect method supplies the
                // statistics for either view.
                StatisticsBinder.bindStatistical(textView,medal);
                StatisticsBinder.bindStatistical(imageView,medal);
            } else {
                hideMedal(i);
            }
        }
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        // A missing or non-array data field fails parsing. An empty array succeeds with no medals,
        // which hides the title and every slot.
        JSONArray datas = jsonObject.optJSONArray("data");
        if (datas == null) {
            return false;
        } else {
            for (int i = 0; i < datas.length(); i++) {
                JSONObject item = datas.optJSONObject(i);
                // Non-object entries are skipped and take no slot.
                if (item == null) {
                    continue;
                }
                Medal m = new Medal();
                // Missing keys become empty strings through optString, so no Medal field is left
                // null.
                m.setName(item.optString("medalName"));
                m.setIcon(item.optString("medalIcon"));
                m.setTag(item.optString("medalTag"));
                m.setId(item.optString("medalId"));

                medals.add(m);
            }
        }
        return true;
    }

    public void setHeaderText(String headerText) {
        this.headerText = headerText;
    }

    public void setHeaderSubtitle(String headerSubtitle) {
        this.headerSubtitle = headerSubtitle;
    }


    @Override
    public int getResLayoutId() {
        return R.layout.medal_line_card;
    }

    /**
     * Holds the data for one medal and also serves as the statistics payload for its views.
     */
    private class Medal implements IComponentData {
        private String name;
        private String icon;
        private String tag;
        private String id;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        @Override
        public void collect(DataSet dataset) {
            // Reports a fixed data type key together with the medal id.
            dataset.put("dt", "cate_id");
            dataset.put("did", String.valueOf(this.id));
        }

        public void setId(String id) {
            this.id = id;
        }
    }
}

/*
 * Shows the book list square header with up to three ad images and reports their stats. parseData
 * appends each "ads" entry as an AdItem. attachView fills image slots iv_1 to iv_3 in order, wires
 * clicks that pass the ad link to the event listener, and shows each divider only when the slot
 * after it is filled. cardExposure reports every parsed ad, including any that found no slot.
 * BookListSquareCommonCard compares its previous card's name with this class's simple name to
 * decide whether to hide its divider.
 */
package com.qq.reader.module.booklist.square.card;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.stat.newstat.model.CardStatInfo;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.view.IComponentData;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.rdm.RDM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookListSquareHeadCard extends BaseCard {
    /**
     * parseData adds to this list without clearing it, so a second parse keeps the earlier ads.
     */
    private List<AdItem> ads = new ArrayList<>();

    /**
     * One parsed ad. collect labels it with dt "aid" and its id as did for the statistics binder.
     */
    private class AdItem implements IComponentData {
        long id;
        String imageUrl;
        String linkUrl;
        String position;

        @Override
        public void collect(DataSet dataSet) {
            dataSet.put("dt", "aid");
            dataSet.put("did", String.valueOf(this.id));
        }
    }

    public BookListSquareHeadCard(NativeBasePage nativeBasePage, String str) {
        super(nativeBasePage, str);
    }

    /**
     * Click event event_D251, keyed by the ad id.
     */
    private void statAdClick(String adId) {
        HashMap hashMap = new HashMap();
        hashMap.put("adid", adId);
        RDM.stat("event_D251", hashMap, ReaderApplication.getApplicationImp());
    }

    /**
     * Exposure event event_D250, keyed by the ad id.
     */
    private void statAdExposure(String adId) {
        HashMap hashMap = new HashMap();
        hashMap.put("adid", adId);
        RDM.stat("event_D250", hashMap, ReaderApplication.getApplicationImp());
    }

    /**
     * After the base parsing, mCardStatInfo is swapped for a new one built from an empty string.
     */
    @Override
    protected void analysisStatData(JSONObject jSONObject) {
        super.analysisStatData(jSONObject);
        this.mCardStatInfo = new CardStatInfo("");
    }

    @Override
    public void attachView() {
        ImageView imageView = (ImageView) ViewHolder.findCachedView(getCardRootView(), R.id.iv_1);
        ImageView imageView2 = (ImageView) ViewHolder.findCachedView(getCardRootView(), R.id.iv_2);
        // iv_2 and iv_3 start hidden, so a slot with no ad stays hidden; iv_1 is only made
        // visible, never hidden, here.
        imageView2.setVisibility(View.GONE);
        ImageView imageView3 = (ImageView) ViewHolder.findCachedView(getCardRootView(), R.id.iv_3);
        imageView3.setVisibility(View.GONE);
        View findCachedView = ViewHolder.findCachedView(getCardRootView(), R.id.iv_1_divider);
        View findCachedView2 = ViewHolder.findCachedView(getCardRootView(), R.id.iv_2_divider);
        for (int i = 0; i < this.ads.size(); i++) {
            AdItem adItem = this.ads.get(i);
            // Kept in a final local so the click listener reports this ad's place in the list.
            final int index = i;
            // only three image slots exist; further ads are not shown
            ImageView imageView4 = i != 0 ? i != 1 ? i != 2 ? null : imageView3 : imageView2 : imageView;
            if (imageView4 != null) {
                imageView4.setVisibility(View.VISIBLE);
                YWImageLoader.displayImageWithConfig(imageView4, adItem.imageUrl, YWImageOptionUtil.getInstance().defaultConfig());
                final AdItem adItem2 = adItem;
                imageView4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        bundle.putString("key_qurl", adItem2.linkUrl);
                        // The link goes to the event listener under "key_qurl"; how it is opened
                        // is left to that listener.
                        BookListSquareHeadCard.this.getEvnetListener().doFunction(bundle);
                        BookListSquareHeadCard bookListSquareHeadCard = BookListSquareHeadCard.this;
                        StringBuilder sb = new StringBuilder();
                        sb.append(adItem2.id);
                        sb.append("");
                        bookListSquareHeadCard.statAdClick(sb.toString());
                        // mCardStatInfo is shared by all ads, so the column is set to this ad's
                        // position just before the item click is recorded.
                        if (BookListSquareHeadCard.this.mCardStatInfo != null) {
                            BookListSquareHeadCard.this.mCardStatInfo.setColumn(adItem2.position);
                        }
                        BookListSquareHeadCard.this.statItemClick("jump", "aid", String.valueOf(adItem2.id), index);
                        EventTrackAgent.onClick(view);
                    }
                });
                // Binding the AdItem lets the statistics layer read dt and did through collect.
                StatisticsBinder.bindStatistical(imageView4, adItem);
            }
        }
        // Each divider follows the slot after it. With two ads, the first divider shows and the
        // second stays hidden.
        if (imageView2.getVisibility() == View.VISIBLE) {
            findCachedView.setVisibility(View.VISIBLE);
        } else {
            findCachedView.setVisibility(View.GONE);
        }
        if (imageView3.getVisibility() == View.VISIBLE) {
            findCachedView2.setVisibility(View.VISIBLE);
        } else {
            findCachedView2.setVisibility(View.GONE);
        }
        cardExposure();
    }

    /**
     * Loops over every parsed ad, not only the three shown. For each ad it sends event_D250, sets
     * the shared column to the ad's position, then sends an empty item exposure and a "jump"
     * exposure keyed by aid. With five ads, five event_D250 events are sent.
     */
    @Override
    public void cardExposure() {
        super.cardExposure();
        for (int i = 0; i < this.ads.size(); i++) {
            AdItem adItem = this.ads.get(i);
            if (adItem != null) {
                StringBuilder sb = new StringBuilder();
                sb.append(adItem.id);
                sb.append("");
                statAdExposure(sb.toString());
                CardStatInfo cardStatInfo = this.mCardStatInfo;
                if (cardStatInfo != null) {
                    cardStatInfo.setColumn(adItem.position);
                }
                statItemExposure("", "", "", i);
                statItemExposure("jump", "aid", String.valueOf(adItem.id), i);
            }
        }
    }

    @Override
    public int getResLayoutId() {
        return R.layout.book_list_square_head;
    }

    /**
     * A null object gives false and no ads. Without an "ads" array it still returns true, and the
     * card shows no images.
     */
    @Override
    protected boolean parseData(JSONObject jSONObject) throws Exception {
        if (jSONObject == null) {
            return false;
        }
        JSONArray optJSONArray = jSONObject.optJSONArray("ads");
        if (optJSONArray != null) {
            for (int i = 0; i < optJSONArray.length(); i++) {
                JSONObject optJSONObject = optJSONArray.optJSONObject(i);
                AdItem adItem = new AdItem();
                // optLong gives 0 for a missing id, and position stays null when there is no
                // extInfo.
                adItem.id = optJSONObject.optLong("id");
                adItem.imageUrl = optJSONObject.optString("image_url");
                adItem.linkUrl = optJSONObject.optString("link_url");
                JSONObject optJSONObject2 = optJSONObject.optJSONObject("extInfo");
                if (optJSONObject2 != null) {
                    adItem.position = optJSONObject2.optString("position");
                }
                this.ads.add(adItem);
            }
        }
        return true;
    }
}

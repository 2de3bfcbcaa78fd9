/*
 * Shows up to three ad images read from "adinfos", either in a plain row or, when the response
 * gives a background image URL, in a second row drawn over that background. parseData resets and
 * refills adItems and bgImageUrl. attachView then picks the row, hides all three slots, shows one
 * slot per ad and loads its image. It also wires each ad's click to open its URL and reports an
 * exposure event for each shown ad. adCount is sent as "origin" in every stat event.
 */
package com.qq.reader.module.findpage.card;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.common.view.nightmode.NightModeConfig;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.imageloader.strategy.OnImageListener;
import com.ixlefen.component.rdm.RDM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONObject;

public class FindPageADCard extends FindPageBaseCard {

    /**
     * Number of entries in the response's ads array, not the number shown. For example, five ads
     * give adCount 5 while adItems holds only three.
     */
    int adCount = 0;


    /**
     * A null or empty value selects the plain row, and a non-empty value selects the background
     * row.
     */
    String bgImageUrl;

    /**
     * Each list holds the three image slots of one row. Slot i shows adItems entry i, which relies
     * on parseData keeping adItems at three or fewer.
     */
    List<ImageView> noBgImageViews = new ArrayList<>();
    List<ImageView> bgImageViews = new ArrayList<>();

    private List<FindPageAdvItem> adItems = new ArrayList<>();

    public FindPageADCard(NativeBasePage ownerPage, String cardType) {
        super(ownerPage, cardType);
    }

    @Override
    public void attachView() {


        LinearLayout ll_ad_nobg = (LinearLayout) ViewHolder.get(getCardRootView(), R.id.ll_ad_nobg);

        ImageView iv_ad1_nobg = (ImageView) ViewHolder.get(getCardRootView(), R.id.iv_ad1_nobg);
        ImageView iv_ad2_nobg = (ImageView) ViewHolder.get(getCardRootView(), R.id.iv_ad2_nobg);
        ImageView iv_ad3_nobg = (ImageView) ViewHolder.get(getCardRootView(), R.id.iv_ad3_nobg);
        // Clearing first keeps each list at exactly three views when attachView runs again.
        noBgImageViews.clear();
        noBgImageViews.add(iv_ad1_nobg);
        noBgImageViews.add(iv_ad2_nobg);
        noBgImageViews.add(iv_ad3_nobg);


        LinearLayout ll_ad_bg = (LinearLayout) ViewHolder.get(getCardRootView(), R.id.ll_ad_bg);

        ImageView iv_ad1_bg = (ImageView) ViewHolder.get(getCardRootView(), R.id.iv_ad1_bg);
        ImageView iv_ad2_bg = (ImageView) ViewHolder.get(getCardRootView(), R.id.iv_ad2_bg);
        ImageView iv_ad3_bg = (ImageView) ViewHolder.get(getCardRootView(), R.id.iv_ad3_bg);
        bgImageViews.clear();
        bgImageViews.add(iv_ad1_bg);
        bgImageViews.add(iv_ad2_bg);
        bgImageViews.add(iv_ad3_bg);

        // Read once and captured by the click handlers and the background-load callback below.
        final boolean isNightMode = NightModeConfig.isNightMode;

        if (TextUtils.isEmpty(bgImageUrl)) {
            //不带背景图片的广告条
            ll_ad_nobg.setVisibility(View.VISIBLE);
            ll_ad_bg.setVisibility(View.GONE);

            // Hides every slot first so that slots past the number of ads stay hidden. For
            // example, with two ads the third slot stays hidden.
            for (int j = 0; j < noBgImageViews.size(); j++) {
                noBgImageViews.get(j).setVisibility(View.GONE);
            }
            for (int i = 0; i < adItems.size(); i++) {

                FindPageAdvItem advItem = adItems.get(i);

                ImageView imageView = noBgImageViews.get(i);
                // In night mode the image is dimmed to an alpha of 201 out of 255.
                if (isNightMode) {
                    imageView.setImageAlpha(201);
                }
                imageView.setVisibility(View.VISIBLE);

                YWImageLoader.loadImage(imageView, advItem.imageUrl, YWImageOptionUtil.getInstance().plainDefaultConfig());
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Navigation and the click event run only for a non-empty click URL. If
                        // excuteURL throws, the click event after it is skipped and the exception
                        // is printed. EventTrackAgent.onClick runs on every tap either way.
                        if (!TextUtils.isEmpty(advItem.clickUrl)) {
                            try {
                                URLCenter.excuteURL(FindPageADCard.this.getEvnetListener().getFromActivity(), advItem.clickUrl);
                                HashMap<String, String> statParams = new HashMap<>();
                                statParams.put("origin", String.valueOf(adCount));
                                statParams.put("aid", String.valueOf(advItem.id));
                                statParams.put("cl", String.valueOf(advItem.positionId));
                                RDM.stat("event_Z684", statParams, ReaderApplication.getApplicationImp());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        EventTrackAgent.onClick(v);
                    }
                });

                // The exposure event is sent for each shown ad every time attachView runs. It
                // carries the same fields as the click event plus the inherited mDispaly value as
                // "dis".
                HashMap<String, String> statParams = new HashMap<>();
                statParams.put("origin", String.valueOf(adCount));
                statParams.put("aid", String.valueOf(advItem.id));
                statParams.put("cl", String.valueOf(advItem.positionId));
                statParams.put("dis", String.valueOf(mDispaly));
                RDM.stat("event_Z683", statParams, ReaderApplication.getApplicationImp());

            }
        } else {
            ll_ad_nobg.setVisibility(View.GONE);
            ll_ad_bg.setVisibility(View.VISIBLE);
            // The background loads asynchronously with the activity as context. On success the
            // drawable becomes the row background, with the row set to 0.8 alpha in night mode. On
            // failure the row keeps its current background.
            YWImageLoader.loadImage(this.getEvnetListener().getFromActivity(), bgImageUrl, YWImageOptionUtil.getInstance().plainDefaultConfig(), new OnImageListener() {
                @Override
                public void onSuccess(@NotNull Drawable drawable) {
                    if (drawable != null) {
                        if (isNightMode) {
                            ll_ad_bg.setAlpha(0.8f);
                        }
                        ll_ad_bg.setBackground(drawable);
                    }
                }

                @Override
                public void onFail(@Nullable String s) {

                }
            });
            for (int j = 0; j < bgImageViews.size(); j++) {
                bgImageViews.get(j).setVisibility(View.GONE);
            }
            for (int i = 0; i < adItems.size(); i++) {

                FindPageAdvItem advItem = adItems.get(i);

                ImageView imageView = bgImageViews.get(i);
                if (isNightMode) {
                    imageView.setImageAlpha(201);
                }
                imageView.setVisibility(View.VISIBLE);

                YWImageLoader.loadImage(imageView, advItem.imageUrl, YWImageOptionUtil.getInstance().plainDefaultConfig());
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(advItem.clickUrl)) {
                            try {
                                URLCenter.excuteURL(FindPageADCard.this.getEvnetListener().getFromActivity(), advItem.clickUrl);
                                HashMap<String, String> statParams = new HashMap<>();
                                statParams.put("origin", String.valueOf(adCount));
                                statParams.put("aid", String.valueOf(advItem.id));
                                statParams.put("cl", String.valueOf(advItem.positionId));
                                RDM.stat("event_Z684", statParams, ReaderApplication.getApplicationImp());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        EventTrackAgent.onClick(v);
                    }
                });

                HashMap<String, String> statParams = new HashMap<>();
                statParams.put("origin", String.valueOf(adCount));
                statParams.put("aid", String.valueOf(advItem.id));
                statParams.put("cl", String.valueOf(advItem.positionId));
                statParams.put("dis", String.valueOf(mDispaly));
                RDM.stat("event_Z683", statParams, ReaderApplication.getApplicationImp());

            }
        }

        // These margin changes apply only to the plain row's views, whichever row is showing. With
        // one ad, all margins of the first view are zeroed. With two ads, the second view keeps
        // its left margin and loses its top, right and bottom margins.
        if (adItems.size() == 1) {
            ImageView imageView = noBgImageViews.get(0);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            imageView.setLayoutParams(params);
        }
        if (adItems.size() == 2) {
            ImageView secondImageView = noBgImageViews.get(1);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) secondImageView.getLayoutParams();
            params.setMargins(params.leftMargin, 0, 0, 0);
            secondImageView.setLayoutParams(params);
        }

    }



    @Override
    protected boolean parseData(org.json.JSONObject jsonObject) throws Exception {
        // Resets both fields so that values from an earlier parse never leak into this one.
        adItems.clear();
        bgImageUrl = null;
        JSONObject advJson = jsonObject.optJSONObject("adinfos");

        if (advJson != null) {

            JSONArray adArr = advJson.optJSONArray("ads");

            if (adArr != null && adArr.length() > 0) {

                for (int i = 0; i < adArr.length(); i++) {

                    JSONObject itemJson = adArr.optJSONObject(i);

                    // Null entries are skipped, and parsing stops adding items once three are
                    // held. For example, entries [null, a, b, c, d] give adItems [a, b, c].
                    if (itemJson != null && adItems.size() < 3) {

                        String imageUrl = itemJson.optString("imageUrl");
                        String clickUrl = itemJson.optString("qurl");
                        int id = itemJson.optInt("id");
                        int positionId = itemJson.optInt("positionId");
                        FindPageAdvItem advItem = new FindPageAdvItem();
                        advItem.id = id;
                        advItem.imageUrl = imageUrl;
                        advItem.clickUrl = clickUrl;
                        advItem.positionId = positionId;
                        adItems.add(advItem);

                    }
                }

            }

            // Counts every array entry, including null ones and ones past the cap of three.
            adCount = adArr != null ? adArr.length() : 0;


            JSONArray bgArr = advJson.optJSONArray("bgs");

            if (bgArr != null && bgArr.length() > 0) {
                JSONObject bgJson = bgArr.optJSONObject(0);
                if (bgJson != null) {
                    // Only the first background entry is used. optString gives "" when "imageUrl"
                    // is absent, which attachView treats as having no background.
                    bgImageUrl = bgJson.optString("imageUrl");
                }
            }

        }
        // The card counts as valid when the ads array had any entries.
        return adCount > 0;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.findpage_ad_layout;
    }

    @Override
    public boolean isNeedCacheOnDisk() {
        return false;
    }


    /**
     * Holds one parsed ad: its image, its click URL, and the id and positionId sent with its stat
     * events.
     */
    private static class FindPageAdvItem {

        private String imageUrl;
        private String clickUrl;
        private int id;
        private int positionId;

    }

}

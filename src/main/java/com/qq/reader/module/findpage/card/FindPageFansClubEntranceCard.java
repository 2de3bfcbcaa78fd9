/*
 * Shows a card with a header icon and title and up to three clickable entrance slots, all filled
 * from one JSON object. parseData reads the header icon and title strings and deserializes the
 * whole object with Gson into a FindPageEntranceInfo; attachView does nothing until that has
 * produced a value and the root view exists. Each of the first three entrance items fills its
 * slot's name, comment count, statistics binding and click handler, and is reported as an
 * exposure. Clicks go through openEntranceItem, which reports a click stat and opens the item's
 * qurl; both stats use the same bookId-to-origin mapping.
 */
package com.qq.reader.module.findpage.card;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.StringFormatUtil;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.common.view.nightmode.NightModeConfig;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.findpage.data.DataConstans;
import com.qq.reader.module.findpage.entity.FindPageEntranceInfo;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.IStatistical;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.rdm.RDM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FindPageFansClubEntranceCard extends FindPageBaseCard {
    private FindPageEntranceInfo entranceInfo;
    private String iconUrl;
    private String titleText;

    /**
     * The title argument is stored as sourceId; the displayed title comes from parseData instead.
     */
    public FindPageFansClubEntranceCard(NativeBasePage bindPage, String cardId, String title) {
        super(bindPage, cardId);
        this.sourceId = title;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.findpage_head_entrance_layout;
    }

    /**
     * Maps bookId to an origin code (3 to "0", 6 to "2", 10 to "1"); any other bookId sends no
     * click stat but still opens the URL. The stat is sent before the URL is opened, so it is
     * recorded even if opening fails, and any exception is only printed.
     */
    private void openEntranceItem(FindPageEntranceInfo.EntranceItem item) {
        if (item == null) {
            return;
        }
        try {
            String mOrigin = "";
            switch (item.getBookId()) {
                case 3:
                    mOrigin = "0";
                    break;
                case 6:
                    mOrigin = "2";
                    break;
                case 10:
                    mOrigin = "1";
                    break;
            }
            if (!TextUtils.isEmpty(mOrigin)) {
                Map<String, String> map = new HashMap<>();
                map.put("origin", mOrigin);
                RDM.stat("event_Z179", map, ReaderApplication.getApplicationImp());
            }
            URLCenter.excuteURL(getEvnetListener().getFromActivity(), item.getQurl());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void attachView() {
        LinearLayout layout = (LinearLayout) getCardRootView();
        // Returns early when parseData has not produced entrance info or the root view is absent;
        // the root must be a LinearLayout for the cast above.
        if (null == entranceInfo || null == layout) {
            return;
        }
        ImageView fansclubIcon = (ImageView) layout.findViewById(R.id.iv_card_icon);
        TextView fansclubTitle = (TextView) layout.findViewById(R.id.tv_card_title);

        // An empty icon URL leaves the icon view as it was; an empty title falls back to a fixed
        // default text.
        if (!TextUtils.isEmpty(iconUrl)) {
            YWImageLoader.loadImage(fansclubIcon, iconUrl, YWImageOptionUtil.getInstance().defaultConfig());
        }
        if (!TextUtils.isEmpty(titleText)) {
            fansclubTitle.setText(titleText);
        } else {
            fansclubTitle.setText("官方书友圈");
        }

        final TextView commentCountView1 = (TextView) ViewHolder.get(getCardRootView(), R.id.fansclub_salon_count);
        final TextView commentCountView2 = (TextView) ViewHolder.get(getCardRootView(), R.id.fansclub_girl_count);
        final TextView commentCountView3 = (TextView) ViewHolder.get(getCardRootView(), R.id.fansclub_boy_count);


        final RelativeLayout fl1 = (RelativeLayout) ViewHolder.get(getCardRootView(), R.id.fansclub_salon_fl);
        final RelativeLayout fl2 = (RelativeLayout) ViewHolder.get(getCardRootView(), R.id.fansclub_girl_fl);
        final RelativeLayout fl3 = (RelativeLayout) ViewHolder.get(getCardRootView(), R.id.fansclub_boy_fl);

        final ImageView icon1 = (ImageView) ViewHolder.get(getCardRootView(), R.id.fansclub_salon_bg);
        final ImageView icon2 = (ImageView) ViewHolder.get(getCardRootView(), R.id.fansclub_girl_bg);
        final ImageView icon3 = (ImageView) ViewHolder.get(getCardRootView(), R.id.fansclub_boy_bg);

        final TextView name1 = (TextView) ViewHolder.get(getCardRootView(), R.id.fansclub_salon_name);
        final TextView name2 = (TextView) ViewHolder.get(getCardRootView(), R.id.fansclub_girl_name);
        final TextView name3 = (TextView) ViewHolder.get(getCardRootView(), R.id.fansclub_boy_name);

        final View shadow1 = ViewHolder.get(getCardRootView(), R.id.fansclub_salon_shadow);
        final View shadow2 = ViewHolder.get(getCardRootView(), R.id.fansclub_girl_shadow);
        final View shadow3 = ViewHolder.get(getCardRootView(), R.id.fansclub_boy_shadow);

        // Shadows are dimmed on every bind; in night mode the slot containers are also drawn at
        // 0.8 alpha.
        shadow1.setAlpha(0.32f);
        shadow2.setAlpha(0.32f);
        shadow3.setAlpha(0.32f);


        if (NightModeConfig.isNightMode) {
            fl1.setAlpha(0.8f);
            fl2.setAlpha(0.8f);
            fl3.setAlpha(0.8f);
        }

        // Slots are filled by position, and slots beyond the list size are left untouched: with
        // two items, the third slot keeps its layout defaults and gets no click handler.
        if (entranceInfo.getEntranceItems() != null && !entranceInfo.getEntranceItems().isEmpty()) {
            if (entranceInfo.getEntranceItems().size() >= 1) {
                final FindPageEntranceInfo.EntranceItem item = entranceInfo.getEntranceItems().get(0);
                StatisticsBinder.bindStatistical(fl1, (IStatistical) item);
                // StringFormatUtil.formatCount formats the raw comment count before the comment
                // suffix is appended.
                commentCountView1.setText(StringFormatUtil.formatCount(item.getCommentCount()) + "评论");
                fl1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openEntranceItem(item);
                        EventTrackAgent.onClick(v);
                    }
                });
                name1.setText(item.getTitle());
                // createIconDrawable returns null, so this clears any drawable on the slot's
                // background image view.
                icon1.setImageDrawable(createIconDrawable(item.getBookId()));
                // Reported on each attachView, so every refresh counts the exposure again.
                reportEntranceExposure(item);
            }

            if (entranceInfo.getEntranceItems().size() >= 2) {
                final FindPageEntranceInfo.EntranceItem item = entranceInfo.getEntranceItems().get(1);
                StatisticsBinder.bindStatistical(fl2, (IStatistical) item);
                commentCountView2.setText(StringFormatUtil.formatCount(item.getCommentCount()) + "评论");
                fl2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openEntranceItem(item);
                        EventTrackAgent.onClick(v);
                    }
                });
                name2.setText(item.getTitle());
                icon2.setImageDrawable(createIconDrawable(item.getBookId()));
                reportEntranceExposure(item);
            }

            if (entranceInfo.getEntranceItems().size() >= 3) {
                final FindPageEntranceInfo.EntranceItem item = entranceInfo.getEntranceItems().get(2);
                StatisticsBinder.bindStatistical(fl3, (IStatistical) item);
                commentCountView3.setText(StringFormatUtil.formatCount(item.getCommentCount()) + "评论");
                fl3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openEntranceItem(item);
                        EventTrackAgent.onClick(v);
                    }
                });
                name3.setText(item.getTitle());
                icon3.setImageDrawable(createIconDrawable(item.getBookId()));
                reportEntranceExposure(item);
            }
        }

        // setVisibilityByLastCard decides the divider's visibility from these four card tags.
        final View divider = ViewHolder.get(getCardRootView(), R.id.card_divider);
        if (divider != null) {
            ArrayList<String> list = new ArrayList<>();
            list.add(DataConstans.refreshCardTag);
            list.add(DataConstans.titleCardTag);
            list.add(DataConstans.adCardTag);
            list.add(DataConstans.newTopicCardTag);
            setVisibilityByLastCard(divider, list);

        }
    }

    /**
     * Uses the same bookId-to-origin mapping as openEntranceItem but sends the exposure event; the
     * two switches must be kept in step when a bookId is added. Other bookIds report nothing.
     */
    private void reportEntranceExposure(FindPageEntranceInfo.EntranceItem item) {
        if (item == null)
            return;
        String mOrigin = "";
        switch (item.getBookId()) {
            case 3:
                mOrigin = "0";
                break;
            case 6:
                mOrigin = "2";
                break;
            case 10:
                mOrigin = "1";
                break;
        }
        if (!TextUtils.isEmpty(mOrigin)) {
            Map<String, String> map = new HashMap<>();
            map.put("origin", mOrigin);
            RDM.stat("event_Z176", map, ReaderApplication.getApplicationImp());
        }
    }


    // No background drawable is used for any entrance type.
    private Drawable createIconDrawable(int bookId) {
        return null;
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        iconUrl = jsonObject.optString("icon");
        titleText = jsonObject.optString("title");
        boolean result = false;
        entranceInfo = new Gson().fromJson(jsonObject.toString(), FindPageEntranceInfo.class);
        if (!(entranceInfo == null || entranceInfo.getEntranceItems() == null))
            result = true;
        return result;
    }
}

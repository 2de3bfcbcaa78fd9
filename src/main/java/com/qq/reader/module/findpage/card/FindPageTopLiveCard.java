/*
 * Pinned live-broadcast card. parseData fills a FindPagePageLiveItem from the card root and keeps
 * the card only while the current time has not passed its closeTime. attachView shows the title
 * with a coloured top prefix, hides text fields that are empty, and shows the living badge and
 * author mark only when their flags are 1. Tapping the card opens the item URL, and tapping the
 * avatar opens the user center. Exposure is reported as event_C302 on each bind and a successful
 * open as event_C303, both with an origin mapped from 18.
 */
package com.qq.reader.module.findpage.card;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.common.view.nightmode.NightModeConfig;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.findpage.card.impl.ITopCardClassify;
import com.qq.reader.module.findpage.data.FindPageStat;
import com.qq.reader.module.findpage.entity.FindPagePageLiveItem;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.rdm.RDM;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FindPageTopLiveCard extends FindPageBaseCard implements ITopCardClassify {

    /**
     * Package-visible and set by parseData; attachView assumes it is non-null.
     */
    FindPagePageLiveItem liveItem;

    public FindPageTopLiveCard(NativeBasePage bindPage, String ecardId) {
        super(bindPage, ecardId);
    }

    private void reportClickStat() {
        Map<String, String> typeMap = new HashMap<>();
        typeMap.put("origin", FindPageStat.mapStatCode(getStatOrigin()));
        RDM.stat("event_C303", typeMap, ReaderApplication.getApplicationImp());
    }

    private void reportExposeStat() {
        Map<String, String> typeMap = new HashMap<>();
        typeMap.put("origin", FindPageStat.mapStatCode(getStatOrigin()));
        RDM.stat("event_C302", typeMap, ReaderApplication.getApplicationImp());

    }

    /**
     * Returns an empty string for empty input; otherwise it adds the prefix and colours only the
     * prefix. Example: "Talk" becomes the 5-character prefix plus "Talk", with characters 0 to 5
     * coloured. If the colour fails to parse, the text stays uncoloured. EXCLUSIVE_EXCLUSIVE keeps
     * text typed at the span edges from taking the colour.
     */
    private CharSequence buildTopTitle(String source) {
        if (TextUtils.isEmpty(source)) {
            return "";
        }
        String topString = "[置顶] ";
        SpannableString spannableString = new SpannableString(topString + source);
        try {
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff9595")), 0, topString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception ignored) {
        }
        return spannableString;
    }

    @Override
    public void attachView() {
        ImageView ivCover = ViewHolder.get(getCardRootView(), R.id.find_live_cover);
        TextView title = ViewHolder.get(getCardRootView(), R.id.find_live_title);
        TextView intro = ViewHolder.get(getCardRootView(), R.id.find_live_intro);
        TextView liveName = ViewHolder.get(getCardRootView(), R.id.live_name);
        ImageView avatarImg = ViewHolder.get(getCardRootView(), R.id.avatar_img);
        ImageView authorMark = ViewHolder.get(getCardRootView(), R.id.iv_author_mark);
        ImageView topLivingImg = ViewHolder.get(getCardRootView(), R.id.findpage_top_living_img);
        View liveChildView = ViewHolder.get(getCardRootView(), R.id.find_live_view);
        if (NightModeConfig.isNightMode && ivCover != null) {
            // An alpha of 201 out of 255, about 79% opacity, dims the cover in night mode.
            ivCover.setImageAlpha(201);
        }
        if (!TextUtils.isEmpty(liveItem.getTitle())) {
            title.setText(buildTopTitle(liveItem.getTitle()));
            title.setVisibility(View.VISIBLE);
        } else {
            title.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(liveItem.getIntro())) {
            intro.setText(liveItem.getIntro());
            intro.setVisibility(View.VISIBLE);
        } else {
            intro.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(liveItem.getNickname())) {
            liveName.setText(liveItem.getNickname());
            liveName.setVisibility(View.VISIBLE);
        } else {
            liveName.setVisibility(View.GONE);
        }
        // Only state 1 shows the living badge; every other value hides it.
        if (liveItem.getState() == 1) {
            topLivingImg.setVisibility(View.VISIBLE);
        } else {
            topLivingImg.setVisibility(View.GONE);
        }
        // Only a manito flag of 1 shows the author mark, and the avatar click below uses the same
        // test.
        if (liveItem.getManitoFlag() == 1) {
            authorMark.setVisibility(View.VISIBLE);
        } else {
            authorMark.setVisibility(View.GONE);
        }
        View cardDiv = ViewHolder.get(getCardRootView(), R.id.card_divider);
        if (cardDiv != null) {
            cardDiv.setVisibility(View.GONE);
        }
        YWImageLoader.displayImageWithConfig(avatarImg, liveItem.getUserIcon(), YWImageOptionUtil.getInstance().userIconCircleConfig());
        YWImageLoader.displayImageWithConfig(ivCover, liveItem.getImageUrl(), YWImageOptionUtil.getInstance().bookStoreCoverConfig());
        liveChildView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs both a listener and a non-empty URL. The click stat is sent only when
                // excuteURL returns without throwing.
                if (getEvnetListener() != null && !TextUtils.isEmpty(liveItem.getUrl())) {
                    try {
                        URLCenter.excuteURL(getEvnetListener().getFromActivity(), liveItem.getUrl());
                        reportClickStat();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                EventTrackAgent.onClick(v);
            }
        });
        avatarImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isManito = liveItem.getManitoFlag() == 1;
                // The author id is passed to the user center as a string.
                JumpActivityUtil.goUserCenter(getEvnetListener().getFromActivity(), isManito,
                        liveItem.getAuthorId() + "", liveItem.getUserIcon(),
                        liveItem.getNickname());
                EventTrackAgent.onClick(v);
            }
        });
        reportExposeStat();
    }

    @Override
    public int getResLayoutId() {
        return R.layout.findpage_live_card_layout;
    }

    @Override
    protected boolean parseData(JSONObject jsonCardRoot) throws Exception {
        if (jsonCardRoot == null) {
            return false;
        }
        liveItem = new FindPagePageLiveItem();
        liveItem.parseData(jsonCardRoot);
        // closeTime is compared directly with the current time in milliseconds, so the card is
        // kept up to and including that instant. A missing closeTime of 0 rejects the card.
        long closeTime = liveItem.getCloseTime();
        return System.currentTimeMillis() <= closeTime;
    }

    /**
     * 18 is passed to FindPageStat.mapStatCode for the "origin" value of this card's events.
     */
    public int getStatOrigin() {
        return 18;
    }
}

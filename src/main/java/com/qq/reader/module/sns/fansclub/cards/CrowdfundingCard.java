/*
 * Shows a fan crowdfunding card. parseData keeps the campaign only while its end time lies after
 * both its start time and the present. attachView fills the image, HTML description, progress bar
 * and divider, and starts a one-second countdown to the end time. The timer and the time TextView
 * are held in fields so the timer callbacks, a later attachView and onCardShouldDestroy all work
 * on the same objects. Taps on the card or its join button open the campaign link and record a
 * stat chosen by the bound page type, and each attachView records an exposure stat carrying the
 * campaign id.
 */
package com.qq.reader.module.sns.fansclub.cards;

import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.sns.fansclub.pages.NativeServerPageOfFansClubTabFans;
import com.qq.reader.module.sns.fansclub.pages.NativeServerPageOfFansTask;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.rdm.RDM;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 众筹卡片
 */

public class CrowdfundingCard extends BaseCard {

    private String imageUrl;
    private String linkUrl;
    private String description;
    /**
     * Stored as float so that currentFans / demandFans in attachView divides in floating point;
     * with ints, 30 / 40 would give 0 instead of 0.75.
     */
    private float currentFans;
    private float demandFans;
    /**
     * Start and end times are in seconds, as parseData compares them with
     * System.currentTimeMillis() / 1000; startCountDown multiplies endTime by 1000 to get
     * milliseconds.
     */
    private long startTime;
    private long endTime;
    private long crowdfundId;
    /**
     * Held so a new countdown can cancel the previous one and onCardShouldDestroy can stop it;
     * null when none has been started or after stopCountDown.
     */
    private CountDownTimer countDownTimer;
    private TextView timeView;
    /**
     * Read only in attachView, so setDividerVisible must be called before the view is attached to
     * take effect.
     */
    private boolean dividerVisible;

    public CrowdfundingCard(NativeBasePage bindPage, String cardId) {
        super(bindPage, cardId);
    }


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The link is opened only when an event listener is present and linkUrl is non-empty;
            // EventTrackAgent.onClick below still runs on every tap.
            if (getEvnetListener() != null && !TextUtils.isEmpty(linkUrl)) {

                // Exceptions while opening the URL or sending the stat are caught and printed, so
                // they do not propagate out of the click handler.
                try {
                    URLCenter.excuteURL(getEvnetListener().getFromActivity(), linkUrl);
                    NativeBasePage nativeBasePage = getBindPage();
                    if (nativeBasePage != null) {
                        if (nativeBasePage instanceof NativeServerPageOfFansTask) {
                            RDM.stat("event_Z227", null, ReaderApplication.getApplicationImp());
                        } else if (nativeBasePage instanceof NativeServerPageOfFansClubTabFans) {
                            RDM.stat("event_Z267", null, ReaderApplication.getApplicationImp());
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            EventTrackAgent.onClick(v);
        }
    };

    private void startCountDown() {

        // Cancelling the old timer first keeps repeated attachView calls from running two timers
        // that write the same timeView.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        long current = System.currentTimeMillis();
        long end = endTime * 1000;
        // Remaining milliseconds until the end; e.g. an end 90 seconds away gives delt = 90000,
        // and each one-second tick shows millisUntilFinished converted to whole seconds.
        long delt = end - current;

        countDownTimer = new CountDownTimer(delt, 1000) {
            @Override
            public void onTick(final long millisUntilFinished) {
                String time = formatTime(millisUntilFinished / 1000);
                timeView.setText(time);
            }

            @Override
            public void onFinish() {
                timeView.setText("00:00:00");
            }
        };
        countDownTimer.start();
    }

    /**
     * Formats a second count as hours:minutes:seconds, padding each part to two digits; e.g. 3725
     * gives mins 62 and s 5, then hours 1 and mins 2, so "01:02:05".
     */
    private String formatTime(long seconds) {
        long s = 0;
        long mins = 0;
        long hours = 0;

        if (seconds >= 60) {
            mins = seconds / 60;
            s = seconds % 60;
        } else {
            s = seconds;
        }

        if (mins >= 60) {
            hours = mins / 60;
            mins = mins % 60;
        }

        StringBuilder stringBuilder = new StringBuilder();
        String h, m, ss;

        // Hours above 999 are shown as the text "999+"; e.g. 3600000 seconds is 1000 hours and
        // shows "999+:00:00".
        if (hours < 10) {
            h = "0" + hours;
        } else if (hours <= 999) {
            h = hours + "";
        } else {
            h = "999+";
        }
        m = mins < 10 ? "0" + mins : mins + "";
        ss = s < 10 ? "0" + s : s + "";

        stringBuilder.append(h);
        stringBuilder.append(":");
        stringBuilder.append(m);
        stringBuilder.append(":");
        stringBuilder.append(ss);
        return stringBuilder.toString();
    }

    @Override
    public void attachView() {
        View cardRootView = getCardRootView();
        ImageView cardBgImage = (ImageView) ViewHolder.findCachedView(cardRootView, com.xx.reader.R.id.crowdfund_img);
        timeView = (TextView) ViewHolder.findCachedView(cardRootView, com.xx.reader.R.id.crowdfund_time);
        TextView valuesTV = (TextView) ViewHolder.findCachedView(cardRootView, R.id.crowdfund_values);
        ProgressBar progressBar = (ProgressBar) ViewHolder.findCachedView(cardRootView, R.id.crowdfund_pg);
        TextView join = (TextView) ViewHolder.findCachedView(cardRootView, R.id.crowdfund_join);

        View divider = ViewHolder.findCachedView(cardRootView, R.id.localstore_adv_divider);
        if (dividerVisible) {
            divider.setVisibility(View.VISIBLE);
        } else {
            divider.setVisibility(View.GONE);
        }

        YWImageLoader.loadImage(cardBgImage, imageUrl, YWImageOptionUtil.getInstance().defaultConfig());

        if (!TextUtils.isEmpty(description)) {
            valuesTV.setText(Html.fromHtml(description));
        }
        if (demandFans > 0) {
            progressBar.setVisibility(View.VISIBLE);
            // Percent of the target reached, truncated by the int cast and capped at 100; e.g. 30
            // of 40 fans gives 75, while 50 of 40 gives 125 and is shown as 100. The bar is hidden
            // when the target is not positive, which also avoids dividing by zero.
            int per = (int) (currentFans / demandFans * 100);
            per = Math.min(per, 100);
            progressBar.setProgress(per);
        } else {
            progressBar.setVisibility(View.GONE);
        }
        cardRootView.setOnClickListener(clickListener);
        join.setOnClickListener(clickListener);
        // Each attach starts a fresh countdown from the current time, so the shown time matches
        // the clock after the card is bound again.
        startCountDown();

        NativeBasePage nativeBasePage = getBindPage();
        if (nativeBasePage != null) {
            // The exposure stat is sent on every attachView with the campaign id under "origin";
            // the event name depends on which fans page hosts the card.
            Map<String, String> map = new HashMap<>();
            map.put("origin", String.valueOf(crowdfundId));
            if (nativeBasePage instanceof NativeServerPageOfFansTask) {
                RDM.stat("event_Z298", map, ReaderApplication.getApplicationImp());
            } else if (nativeBasePage instanceof NativeServerPageOfFansClubTabFans) {
                RDM.stat("event_Z266", map, ReaderApplication.getApplicationImp());
            }
        }

    }

    @Override
    public void onCardShouldDestroy() {
        super.onCardShouldDestroy();
        // Stops the timer so its ticks no longer update timeView after the card is destroyed.
        stopCountDown();
    }

    @Override
    public int getResLayoutId() {
        return com.xx.reader.R.layout.fansclub_crowdfund_card_layout;
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        startTime = jsonObject.optLong("starttime");
        endTime = jsonObject.optLong("endtime");

        // Rejects campaigns whose start is not before their end, e.g. starttime 100 and endtime
        // 100, and below, those that have already ended. optLong gives 0 for a missing key, so a
        // missing endtime is always rejected by one of the two checks.
        if (startTime >= endTime) {
            return false;
        }

        long currentTime = System.currentTimeMillis() / 1000;
        if (endTime <= currentTime) {
            return false;
        }

        crowdfundId = jsonObject.optLong("id");
        imageUrl = jsonObject.optString("img");
        // optInt gives 0 for a missing fansdemand, which hides the progress bar in attachView.
        currentFans = jsonObject.optInt("fanscur");
        demandFans = jsonObject.optInt("fansdemand");
        linkUrl = jsonObject.optString("link");
        description = jsonObject.optString("desc");
        return true;
    }

    /**
     * Calling this again does nothing, since the field is cleared after cancelling.
     */
    public void stopCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    public void setDividerVisible(boolean dividerVisible) {
        this.dividerVisible = dividerVisible;
    }
}

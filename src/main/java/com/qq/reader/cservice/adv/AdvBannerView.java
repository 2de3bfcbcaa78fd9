package com.qq.reader.cservice.adv;

import android.app.Activity;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.xx.reader.app.XXActivityMonitor;

/**
 * The banner of the reading page's footer: an operating ad, or a notice text (such as the
 * subscription notes of a pay page) in its place. The footer draws it where setBounds says; it shows
 * while ads may show on the page, are enabled there, the page does not hide it and it has an ad or a
 * visible notice. A tap in its bounds opens the ad.
 */
public class AdvBannerView {

    /** Asked by the banner whether the reading page hides it now (a menu or a dialog over the page). */
    public interface ReadTimeListener {
        boolean isHidden();
    }

    private final ReadTimeListener readTimeListener;
    private final Rect bounds = new Rect();
    private Advertisement advertisement;
    private boolean showAdv;
    private boolean adEnabled = true;
    private String noticeText;
    private boolean noticeVisible;
    private boolean showing;
    private boolean destroyed;

    public AdvBannerView(ReadTimeListener readTimeListener) {
        this.readTimeListener = readTimeListener;
    }

    /** Whether the page allows ads at all (book type, read type, ad level). */
    public void setShowAdv(boolean showAdv) {
        this.showAdv = showAdv;
        refresh();
    }

    /** Ads on or off for the page that shows now (a pay page turns them off). */
    public void setAdEnabled(boolean adEnabled) {
        this.adEnabled = adEnabled;
        refresh();
    }

    public void setNoticeText(String noticeText) {
        this.noticeText = noticeText;
        refresh();
    }

    public void setNoticeVisible(boolean noticeVisible) {
        this.noticeVisible = noticeVisible;
        refresh();
    }

    public String getNoticeText() {
        return noticeText;
    }

    public boolean isNoticeVisible() {
        return noticeVisible && !TextUtils.isEmpty(noticeText);
    }

    public void setAdvertisement(Advertisement advertisement) {
        this.advertisement = advertisement;
        refresh();
    }

    public Advertisement getAdvertisement() {
        return advertisement;
    }

    /** Where the footer has drawn the banner, in the page's coordinates. */
    public void setBounds(Rect rect) {
        if (rect == null) {
            bounds.setEmpty();
        } else {
            bounds.set(rect);
        }
    }

    /** Works out again whether the banner shows. */
    public void refresh() {
        boolean hidden = readTimeListener != null && readTimeListener.isHidden();
        showing = !destroyed && !hidden
                && (isNoticeVisible() || (showAdv && adEnabled && advertisement != null));
    }

    public boolean isShowing() {
        return showing;
    }

    /** The ad comes on screen: it is recorded as shown today. */
    public void showAd() {
        refresh();
        if (showing && advertisement != null && !isNoticeVisible()) {
            AdvertisementHandle.onAdvShown(advertisement);
        }
    }

    /**
     * A tap of the page: true when it fell on the showing ad, which then opens (its link, from the
     * resumed screen).
     */
    public boolean handleClick(MotionEvent event) {
        if (event == null || !showing || advertisement == null || isNoticeVisible()
                || !bounds.contains((int) event.getX(), (int) event.getY())) {
            return false;
        }
        advertisement.onClicked();
        Activity activity = XXActivityMonitor.Companion.getInstance().getCurrentActivity();
        AdvertisementHandle.handleAdvClick(activity, advertisement);
        return true;
    }

    public void onDestroy() {
        destroyed = true;
        showing = false;
        advertisement = null;
    }
}

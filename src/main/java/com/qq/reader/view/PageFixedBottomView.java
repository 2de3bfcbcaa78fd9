package com.qq.reader.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.qq.reader.ad.AdConfigManager;
import com.qq.reader.cservice.adv.FixBottomAdvCacheHelper;
import com.qq.reader.readengine.kernel.BookCore;

/**
 * The fixed strip under the read page's text that holds the bottom ad. It is shown only while the
 * book's ad config has an ad for the page and the reader is neither ad-free nor a VIP without ads,
 * and never while the menu bar is hidden for good. The page tells it when its data changed:
 * {@link #STATUS_PAID} after a purchase, {@link #STATUS_CHAPTER_LOADED} when a chapter is in and
 * {@link #STATUS_CONFIG_UPDATED} when the ad config was fetched again.
 */
public class PageFixedBottomView extends FrameLayout {

    public static final int STATUS_PAID = 1;
    public static final int STATUS_CHAPTER_LOADED = 2;
    public static final int STATUS_CONFIG_UPDATED = 3;

    private Activity activity;
    private BookCore bookCore;
    private boolean hideMenuBar;
    private boolean paused;

    public PageFixedBottomView(Context context) {
        super(context);
    }

    public PageFixedBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(Activity activity, Handler handler, BookCore bookCore, boolean hideMenuBar) {
        this.activity = activity;
        this.bookCore = bookCore;
        this.hideMenuBar = hideMenuBar;
        refresh();
    }

    /** @param status one of the STATUS values: what changed; the strip is shown again for it */
    public void setDataStatus(int status) {
        refresh();
    }

    /** Shows or hides the strip for the current ad state. */
    public void refresh() {
        paused = false;
        AdConfigManager config = AdConfigManager.getInstance();
        boolean show = !hideMenuBar && bookCore != null && config.hasAd() && !config.isAdFree() && !config.isVipNoAd();
        setVisibility(show ? VISIBLE : GONE);
    }

    /** The page paused: the strip is not laid out again until the next refresh. */
    public void onPause() {
        paused = true;
    }

    /**
     * Remembers for a downloaded book whether it had the strip, so that the next open (maybe
     * without network) keeps room for it from the start; a book read online is dropped from the
     * cache, as its ad config is fetched when it opens.
     */
    public void setCacheData(long bookId, boolean isDownloaded) {
        if (bookId <= 0) {
            return;
        }
        String key = String.valueOf(bookId);
        if (isDownloaded) {
            FixBottomAdvCacheHelper.getInstance().saveBottomAdvCache(key, getVisibility() == VISIBLE ? 1 : 0);
        } else {
            FixBottomAdvCacheHelper.getInstance().removeBottomAdvCache(key);
        }
    }

    /** Lays the strip out again after the page's size changed. */
    public void relayout() {
        if (!paused && activity != null && !activity.isFinishing()) {
            requestLayout();
        }
    }

    public void hide() {
        setVisibility(GONE);
    }
}

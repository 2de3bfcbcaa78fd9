package com.qq.reader.ad;

/**
 * What the reading page asks of its ads: ad-free or not, ads to show at a chapter's end, a fresh look
 * at the book's config when the page comes back, and letting go of the page when it closes.
 */
public class AdHelper {
    private static volatile AdHelper instance;

    private AdHelper() {
    }

    public static AdHelper getInstance() {
        if (instance == null) {
            synchronized (AdHelper.class) {
                if (instance == null) {
                    instance = new AdHelper();
                }
            }
        }
        return instance;
    }

    /** No ads for the reader now: ad-free time runs or the reader is a VIP. */
    public boolean isAdFree() {
        AdConfigManager config = AdConfigManager.getInstance();
        return config.isAdFree() || config.isVipNoAd();
    }

    public boolean shouldShowAd() {
        return !isAdFree() && ReaderAdManager.getInstance().isAdEnabled();
    }

    /** Takes the book's config again from what the ad SDK keeps (it may have been fetched anew meanwhile). */
    public void refresh() {
        AdConfigManager config = AdConfigManager.getInstance();
        if (config.isConfigLoaded() && config.getBookId() != null) {
            config.updateBookConfig(config.getBookId(), config.getMode());
        }
    }

    /** The reading page closes: its activity and book are let go and no ad page is on screen. */
    public void release() {
        AdConfigManager config = AdConfigManager.getInstance();
        config.setActivity(null);
        config.setBook(null);
        ReaderAdManager.getInstance().setAdPageShowing(false);
    }
}

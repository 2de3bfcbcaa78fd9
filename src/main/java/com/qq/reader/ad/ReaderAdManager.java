package com.qq.reader.ad;

/**
 * The reading page's ads of the open book: whether they show (the book's config says so and the book
 * is not a limited-free one), the ad info that came with the book's chapter list and is waiting for
 * the book's config, and whether a whole-page ad is on screen (auto reading does not run over it).
 */
public class ReaderAdManager {
    private static volatile ReaderAdManager instance;

    private volatile String bookAdInfo;
    private volatile boolean limitFreeBook;
    private volatile boolean adPageShowing;

    private ReaderAdManager() {
    }

    public static ReaderAdManager getInstance() {
        if (instance == null) {
            synchronized (ReaderAdManager.class) {
                if (instance == null) {
                    instance = new ReaderAdManager();
                }
            }
        }
        return instance;
    }

    public boolean isAdEnabled() {
        return !limitFreeBook && AdConfigManager.getInstance().hasAd();
    }

    /** The book's ad info from its chapter list, while the book's ad config has not come yet; else null. */
    public String getPendingAdConfig() {
        return AdConfigManager.getInstance().isConfigLoaded() ? null : bookAdInfo;
    }

    public void setBookAdInfo(String adInfo) {
        this.bookAdInfo = adInfo;
    }

    /** A book free for a limited time shows no ads while it is. */
    public void setLimitFreeBook(boolean limitFreeBook) {
        this.limitFreeBook = limitFreeBook;
    }

    public boolean isLimitFreeBook() {
        return limitFreeBook;
    }

    public boolean isAdPageShowing() {
        return adPageShowing;
    }

    /** Set by the page that shows a whole-page ad, while it shows it. */
    public void setAdPageShowing(boolean adPageShowing) {
        this.adPageShowing = adPageShowing;
    }
}

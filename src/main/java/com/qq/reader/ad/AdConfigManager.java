package com.qq.reader.ad;

import android.app.Activity;

import com.qq.reader.ad.config.AdPositionConfig;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.login.client.api.model.LoginUser;
import com.qq.reader.readengine.model.QRBook;
import com.xx.reader.ReaderApplication;
import com.ixlefen.cooperate.adsdk.core.AdManager;
import com.ixlefen.cooperate.adsdk.model.AdConfigDataResponse;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The ad state of the book that the reading page shows: the ad positions of the book's config (as the
 * ad SDK stored it after the book's config request), the current chapter and whether it is bought,
 * and the reader's ad-free time (a reward video's ad-free minutes). A bought chapter, ad-free time or
 * a VIP shows no ads.
 */
public class AdConfigManager {
    /** updateBookConfig's mode: a local (imported) book. */
    public static final int MODE_LOCAL = 0;
    /** updateBookConfig's mode: an online book. */
    public static final int MODE_ONLINE = 1;

    private static volatile AdConfigManager instance;

    private String bookId;
    private int mode = MODE_LOCAL;
    private QRBook book;
    private WeakReference<Activity> activityRef;
    private final List<AdPosition> positions = Collections.synchronizedList(new ArrayList<AdPosition>());
    private volatile boolean configLoaded;
    private volatile int currentChapterId;
    private volatile boolean chapterPaid;
    private volatile boolean adFree;

    private AdConfigManager() {
    }

    public static AdConfigManager getInstance() {
        if (instance == null) {
            synchronized (AdConfigManager.class) {
                if (instance == null) {
                    instance = new AdConfigManager();
                }
            }
        }
        return instance;
    }

    /** Takes the book's ad positions from the config the ad SDK stored for it. */
    public void updateBookConfig(String bookId, int mode) {
        List<AdPosition> loaded = new ArrayList<>();
        for (AdConfigDataResponse.AdPositionBean bean : AdManager.getInstance().getBookPositions(bookId)) {
            loaded.add(new AdPosition(bean));
        }
        synchronized (positions) {
            if (this.bookId != null && !this.bookId.equals(bookId)) {
                chapterPaid = false;
                currentChapterId = 0;
            }
            this.bookId = bookId;
            this.mode = mode;
            positions.clear();
            positions.addAll(loaded);
        }
        configLoaded = true;
    }

    /** Whether a config of the current book has been taken (see updateBookConfig). */
    public boolean isConfigLoaded() {
        return configLoaded;
    }

    public String getBookId() {
        return bookId;
    }

    /** MODE_LOCAL or MODE_ONLINE, as the last updateBookConfig gave it. */
    public int getMode() {
        return mode;
    }

    public void setBook(QRBook book) {
        this.book = book;
    }

    public QRBook getBook() {
        return book;
    }

    public void setActivity(Activity activity) {
        this.activityRef = activity == null ? null : new WeakReference<>(activity);
    }

    public Activity getActivity() {
        return activityRef == null ? null : activityRef.get();
    }

    public void setCurrentChapterId(int chapterId) {
        this.currentChapterId = chapterId;
    }

    public int getCurrentChapterId() {
        return currentChapterId;
    }

    /** Whether the current chapter is bought (a bought chapter shows no ads). */
    public void setChapterPaid(boolean chapterPaid) {
        this.chapterPaid = chapterPaid;
    }

    public boolean isChapterPaid() {
        return chapterPaid;
    }

    /** On while the reader's ad-free time (a reward video's reward) lasts. */
    public void setAdFree(boolean adFree) {
        this.adFree = adFree;
    }

    public boolean isAdFree() {
        return adFree;
    }

    /** A VIP reads without ads. */
    public boolean isVipNoAd() {
        LoginUser user = LoginManager.getLoginUser();
        return LoginManager.isLogin() && user != null && user.isVip(ReaderApplication.getApplicationImp());
    }

    /** The book's enabled ad positions. */
    public List<AdPosition> getAdPositions() {
        List<AdPosition> enabled = new ArrayList<>();
        synchronized (positions) {
            for (AdPosition position : positions) {
                if (position.isEnabled()) {
                    enabled.add(position);
                }
            }
        }
        return enabled;
    }

    /** The properties and rules of the book's position with that id; null when the book has no such position. */
    public AdPositionConfig getPositionConfig(String positionId) {
        synchronized (positions) {
            for (AdPosition position : positions) {
                if (position.getPositionId().equals(positionId)) {
                    return new AdPositionConfig(position.getBean().getId(), position.getBean().getProperties());
                }
            }
        }
        return null;
    }

    /** The book's first enabled ad position: the book carries ads, whether or not they show now. */
    public AdPosition getAdInfo() {
        List<AdPosition> enabled = getAdPositions();
        return enabled.isEmpty() ? null : enabled.get(0);
    }

    /** Ads show: the book has enabled positions, and the chapter is not bought, no ad-free time runs and the reader is no VIP. */
    public boolean hasAd() {
        return !adFree && !chapterPaid && !isVipNoAd() && getAdInfo() != null;
    }

    /**
     * A VIP reads the chapters of a position with a "vip" rule free: true for a VIP when one of the
     * book's enabled positions has that rule.
     */
    public boolean isVipFreeEnabled() {
        if (!isVipNoAd()) {
            return false;
        }
        for (AdPosition position : getAdPositions()) {
            AdPositionConfig config = getPositionConfig(position.getPositionId());
            if (config != null && config.getRules() != null && config.getRules().getRule("vip") != null) {
                return true;
            }
        }
        return false;
    }
}

package com.qq.reader.activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ServiceConnection;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.os.Message;
import android.text.TextUtils;

import com.qq.reader.ad.AdConfigManager;
import com.qq.reader.ad.AdPosition;
import com.qq.reader.ad.AdRequestHelper;
import com.qq.reader.ad.RewardVideoManager;
import com.qq.reader.ad.config.AdPositionConfig;
import com.qq.reader.ad.dataprovider.AdRewardVideoInfo;
import com.qq.reader.ad.reward.RewardVideoAd;
import com.qq.reader.appconfig.AppConfigTimestamp;
import com.qq.reader.common.db.handle.ChapterDbHandler;
import com.qq.reader.common.db.handle.DbCallback;
import com.qq.reader.common.drm.DrmManager;
import com.qq.reader.common.mission.MissionInfo;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.screenadaptation.core.ScreenAdaptationCallback;
import com.qq.reader.common.utils.ReadPageCallback;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.cservice.adv.AdvItem;
import com.qq.reader.cservice.adv.AdvManager;
import com.qq.reader.cservice.buy.core.BuyCallback;
import com.qq.reader.cservice.download.book.BookDownloadListener;
import com.qq.reader.cservice.onlineread.OnlineReadTask;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.module.bookchapter.local.ChapterLoader;
import com.qq.reader.module.bookchapter.online.ChapterRecord;
import com.qq.reader.module.bookchapter.online.OnlineBookManager;
import com.qq.reader.module.bookchapter.online.OnlineChapterHelper;
import com.qq.reader.module.bookchapter.online.OnlineChapterInfo;
import com.qq.reader.module.readpage.business.endpage.data.log.EndPageLogger;
import com.qq.reader.module.readpage.business.paypage.PayPageInfo;
import com.qq.reader.module.readpage.business.paypage.core.PayPageCallback;
import com.qq.reader.module.readpage.readerui.PageFooter;
import com.qq.reader.module.readpage.readerui.ReaderPageSwither;
import com.qq.reader.module.readpage.readerui.core.ReaderUiListener;
import com.qq.reader.module.rookie.model.RookieGift;
import com.qq.reader.module.rookie.presenter.RookiePresenter;
import com.qq.reader.module.tts.adv.TtsAdManager;
import com.qq.reader.module.tts.manager.TtsManager;
import com.qq.reader.module.worldnews.callback.WorldNewsCallback;
import com.qq.reader.module.worldnews.strategy.DefaultWorldNewsStrategy;
import com.qq.reader.module.worldnews.strategy.showWorldNewsAdvInterface;
import com.qq.reader.readengine.model.QRBook;
import com.qq.reader.utils.base.ReaderHelper;
import com.qq.reader.view.PageFixedBottomView;
import com.qq.reader.view.PageListener;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.common.ViewHelper;
import com.qq.reader.view.web.WebCallback;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderDBTask;
import com.ixlefen.cooperate.adsdk.core.AdManager;
import com.ixlefen.cooperate.adsdk.listener.ConfigRequestListener;
import com.ixlefen.cooperate.adsdk.model.AdContextInfo;
import com.ixlefen.cooperate.adsdk.model.ErrorBean;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

/**
 * Reading-page activity. It receives callbacks for purchase, download, DRM, pay page, page
 * switching, world-news playback and web content, and drives ads and reward videos for the open
 * book.
 */
public class ReaderPageActivity extends ReaderBaseActivity implements ServiceConnection, SensorEventListener, DbCallback,
        DrmManager.Callback, ScreenAdaptationCallback, ReadPageCallback,
        BuyCallback, BookDownloadListener, PayPageCallback, ReaderPageSwither.Listener,
        WorldNewsCallback, PageListener.Callback, ViewHelper.Listener, WebCallback {
    /**
     * Path segments appended to the native vote page URL in showVoteDialogFragment, chosen by
     * voteScene 0, 1 or 2.
     */
    private static final String VOTE_TYPE_GIVE = "reward";
    private static final String VOTE_TYPE_MONTHTICKET = "monthlyticket";
    private static final String VOTE_TYPE_RECOMMEND = "recommend";
    private PageFixedBottomView fixedBottomView;
    private String adPositionId;
    private long adLayerLastShowTime;
    private boolean fullFreeBlack;
    private boolean endPageInitialized;
    private BroadcastReceiver getdiscountinfo;
    private final String pageName;
    private int pageState;
    volatile boolean volatileFlag;
    private final int configValue;
    Sensor sensor;
    private int stateCounter;
    private ReaderHelper readerHelper;

    private final ReaderUiListener pageColorHelper;
    private long lastAdCheckTime;
    private OnlineBookManager onlineChapterManager;
    private OnlineReadTask onlineReadManager;
    private int chapterTicketCount;
    private int explicitSwitchState;
    public PageFooter mPageFooter;
    private boolean isActive;
    private class StateFlags {
        boolean visible;
        boolean loaded;
    }
    private QRBook book;
    public ReaderPageSwither mBookpage;
    private MissionInfo missionHelper;
    /**
     * Applies the paragraph-note switches from the local chapter loader. The body mirrors
     * applyChapterSwitchesViaOnline, so change both together.
     */
    private void applyChapterSwitchesViaCache() {
        if (chapterManager != null) {
            OnlineChapterHelper tempData = chapterManager.getChapterHelper();
            if (tempData != null) {
                // With the book's note switch off, the mark state is zeroed and notes are hidden.
                // The explicit switch is left as it was.
                if (!tempData.getBookDetail().isNoteSwitchOn()) {
                    chapterTicketCount = 0;
                    setParagraphNoteVisible(false);
                } else if (tempData.getBookDetail().isNoteSwitchOn()) {
                    // Both config reads pass 1 as their argument. Only mark values 1 and 2 change
                    // the note state below; any other value leaves notes visible in their current
                    // state.
                    chapterTicketCount = AppConfigTimestamp.NoteSwitch.getMarkSwitch(1);
                    explicitSwitchState = AppConfigTimestamp.NoteSwitch.getExplicitSwitch(1);

                    // The reported flag is static on the config class, so the switch values are
                    // sent at most once per process, however many times this runs.
                    if (!AppConfigTimestamp.NoteSwitch.reported) {
                        HashMap<String, String> exData = new HashMap<>();
                        exData.put("mark_switch", String.valueOf(chapterTicketCount == 1 ? 1 : 0));
                        exData.put("explicit_switch", String.valueOf(explicitSwitchState == 1 ? 1 : 0));
                        RDM.stat("event_P11", exData, ReaderApplication.getApplicationImp());
                        AppConfigTimestamp.NoteSwitch.reported = true;
                    }
                    setParagraphNoteVisible(true);
                    if (chapterTicketCount == 1) {
                        updateParagraphNoteState(true);
                    } else if (chapterTicketCount == 2) {
                        updateParagraphNoteState(false);
                    }
                }
            }
        }
        // Runs even when no chapter loader exists. Once the end page is initialized, the explicit
        // switch is cleared both in config and locally.
        if (endPageInitialized) {
            AppConfigTimestamp.NoteSwitch.setExplicitSwitch(0);
            explicitSwitchState = 0;
        }
    }
    private ChapterLoader chapterManager;
    /**
     * Same rules as applyChapterSwitchesViaCache, but read from the online chapter manager.
     */
    private void applyChapterSwitchesViaOnline() {
        if (onlineChapterManager != null) {
            OnlineChapterHelper tempData = onlineChapterManager.getChapterHelper();
            if (tempData != null) {
                if (!tempData.getBookDetail().isNoteSwitchOn()) {
                    chapterTicketCount = 0;

                    setParagraphNoteVisible(false);
                } else if (tempData.getBookDetail().isNoteSwitchOn()) {
                    chapterTicketCount = AppConfigTimestamp.NoteSwitch.getMarkSwitch(1);
                    explicitSwitchState = AppConfigTimestamp.NoteSwitch.getExplicitSwitch(1);

                    if (!AppConfigTimestamp.NoteSwitch.reported) {
                        HashMap<String, String> exData = new HashMap<>();
                        exData.put("mark_switch", String.valueOf(chapterTicketCount == 1 ? 1 : 0));
                        exData.put("explicit_switch", String.valueOf(explicitSwitchState == 1 ? 1 : 0));
                        RDM.stat("event_P11", exData, ReaderApplication.getApplicationImp());
                        AppConfigTimestamp.NoteSwitch.reported = true;
                    }
                    setParagraphNoteVisible(true);
                    if (chapterTicketCount == 1) {
                        updateParagraphNoteState(true);
                    } else if (chapterTicketCount == 2) {
                        updateParagraphNoteState(false);
                    }
                }
            }
        }
        if (endPageInitialized) {
            AppConfigTimestamp.NoteSwitch.setExplicitSwitch(0);
            explicitSwitchState = 0;
        }
    }
    public PageFooter getPageFooter() {
        return mPageFooter;
    }

    private boolean autoBuyAfterCharge;

    public void setAutoBuyAfterCharge(boolean auto) {
        autoBuyAfterCharge = auto;
        // While TTS is playing, onlineReadManager and its tag are dereferenced without a null
        // check, so they must be set by then.
        if (TtsManager.getInstance().isPlaying()) {
            TtsManager.getInstance().updateReadInfo(onlineReadManager.getOnlineTag().getReadPosition(),
                    onlineReadManager.getOnlineTag().getBookId());
        }
    }

    private boolean isSyncing;
    private WorldNewsCallback mWorldNewsListener;
    /**
     * Does nothing while the activity is finishing, so no dialog is opened on a closing activity.
     */
    public void showCloseWorldNewsDialog() {
        if (isFinishing()) {
            return;
        }
        showFragmentDialog(909, null);
    }
    public showWorldNewsAdvInterface getShowWorldNewsStrategy() {
        return new DefaultWorldNewsStrategy();
    }
    public void setAdvLayerWorldNewsCallback(WorldNewsCallback listener) {
        mWorldNewsListener = listener;
    }
    /**
     * Returns null while finishing; callers must handle a null context.
     */
    public Context getWorldNewsContext() {
        if (!isFinishing()) {
            return ReaderPageActivity.this;
        } else {
            return null;
        }
    }
    @Override
    public void WorldNewsPlaying() {
        if (null != mWorldNewsListener) {
            mWorldNewsListener.WorldNewsPlaying();
        }
    }
    @Override
    public void WorldNewsPlayOver() {
        if (null != mWorldNewsListener) {
            mWorldNewsListener.WorldNewsPlayOver();
        }
    }
    public void showVoteDialogFragment(int voteScene, int from, boolean generateUUID) {
        StringBuilder builder = new StringBuilder("uniteqqreader://nativepage/client/");
        switch (voteScene) {
            case 0:
                builder.append(VOTE_TYPE_GIVE);
                break;
            case 1:
                builder.append(VOTE_TYPE_RECOMMEND);
                break;
            case 2:
                builder.append(VOTE_TYPE_MONTHTICKET);
                break;
        }
        builder.append("?bid=").append(book.getBookNetId()).append("&cid=").append(getCurrentChapterIndex())
                .append("&isFrom=").append(from);
        EndPageLogger.log("ReadPageLog", "showVoteDialogFragment isWelfare: " + generateUUID);
        // The uuid parameter is added only when generateUUID is true. It is looked up for the
        // current chapter index.
        if (generateUUID) {
            long uuid = getChapterUUIDNew(getCurrentChapterIndex());
            builder.append("&uuid=").append(uuid);
            EndPageLogger.log("ReadPageLog", "showVoteDialogFragment uuid: " + uuid);
        }
        try {
            // Any exception from opening the URL is printed and swallowed, so a bad URL never
            // crashes the page.
            URLCenter.excuteURL(this, builder.toString(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onShowSecondBtn(PayPageInfo payPageInfo) {
        // The event is reported only for this one button type; all other types are ignored.
        if (payPageInfo.getButtonType() == 10033) {
            HashMap<String, String> param = new HashMap<>();
            param.put("pdid", String.valueOf(getBookNetID()));
            RDM.stat("event_p30", param, ReaderApplication.getApplicationImp());
        }
    }

    // True when a bought book has expired, or when a chapter record exists without cached info.
    private boolean shouldShowBuyPrompt(OnlineChapterHelper info) {
        // The bought check uses the book's net id. The record check below uses the chapter
        // helper's book id instead.
        boolean isBuy = ChapterDbHandler.getInstance("" + book.getBookNetId()).isBought(String.valueOf(book.getBookNetId()));
        boolean expire = false;
        if (isBuy) {
            long timeBuy = info.getBookDetail().getExpireTime();
            // An expire time of zero or less counts as expired, the same as a past time.
            if (timeBuy <= 0 || timeBuy < System.currentTimeMillis()) {
                expire = true;
            }
        }
        boolean hasRecord = false;
        // A chapter record is looked for only when the helper has no download info. A record whose
        // time is 0 counts as absent.
        if (TextUtils.isEmpty(onlineChapterManager.getChapterHelper().getDownloadInfo())) {
            OnlineChapterInfo chapterinfo = ChapterDbHandler.getInstance(onlineChapterManager.getChapterHelper().getBookId())
                    .getChapterInfo(onlineChapterManager.getChapterHelper().getBookId());
            if (chapterinfo != null && chapterinfo.getTime() != 0) {
                hasRecord = true;
            } else {
                hasRecord = false;
            }
        } else {
            hasRecord = false;
        }
        if (expire || hasRecord)
            return true;
        else
            return false;
    }
    /**
     * Records the current chapter for ad config. The paid flag is updated only when the chapter id
     * is beyond the book's max chapter id; otherwise the previous value stays.
     */
    private void updateAdStateByTag(final OnlineTag onlineTag) {
        if (onlineChapterManager != null && onlineChapterManager.getChapterHelper() != null) {
            boolean needNormalCheck = onlineTag.getChapterId()
                    > onlineChapterManager.getChapterHelper().getBookDetail().getMaxChapterId();
            AdConfigManager.getInstance().setCurrentChapterId(onlineTag.getChapterId());
            if (needNormalCheck) {
                if (onlineTag.getPayMode() == 1) {
                    // With pay mode 1, the paid flag is looked up on a DB task. It is set later
                    // and asynchronously, so code that runs right after this may still see the old
                    // value.
                    ReaderTaskHandler.getInstance().addTask(new ReaderDBTask() {

                        @Override
                        public void run() {
                            super.run();
                            ChapterRecord chapterInfo = ChapterDbHandler.getInstance(onlineTag.getBookId())
                                    .getChapterRecord(onlineTag.getBookId(), onlineTag.getChapterId());
                            if (chapterInfo != null && chapterInfo.isPaid()) {
                                AdConfigManager.getInstance().setChapterPaid(true);
                            } else {
                                AdConfigManager.getInstance().setChapterPaid(false);
                            }
                        }
                    });
                } else {
                    AdConfigManager.getInstance().setChapterPaid(false);
                }
            }
            // Called whenever a chapter helper exists, whether or not the paid flag changed.
            hideBottomView();
        }
    }
    @Override
    public int calculateUnBuyChapterPrice() {
        // Returns 0 when either manager is missing.
        if (onlineChapterManager != null && onlineReadManager != null) {
            return onlineChapterManager.getUnBuyChapterPrice(onlineReadManager.getOnlineTag().getChapterId());
        } else {
            return 0;
        }
    }

    @Override
    public void autoObtainGift() {
        // Page type 1003 is passed as the publish flag. isVip is false when there is no online
        // manager.
        int chapterType = mBookpage.getBookCore().getPageManager().getCurrentPage().getPageType();
        boolean isVip = onlineChapterManager != null && onlineChapterManager.getChapterHelper().getBookDetail().isVip();
        boolean isPublish = chapterType == 1003;
        long readTime = mPageFooter.getReadingTime();
        RookieGift rookiePkg = RookiePresenter.getInstance().getRookieGift("p4", book.getBookNetId(), isPublish, readTime, isVip);
        if (rookiePkg != null) {
            RookiePresenter.getInstance().showGift(this, rookiePkg);
            // Set only when a gift was actually shown.
            fullFreeBlack = true;
        }
    }

    public void onADClose(final RewardVideoAd adInfo) {
        // Acts only for a rewarded close that carries a message. The reload and toast are posted
        // to mHandler rather than run in the callback.
        if (adInfo != null && adInfo.isRewarded() && !TextUtils.isEmpty(adInfo.getMessage())) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    reloadAfterPay();
                    ReaderToast.makeText(ReaderApplication.getApplicationImp(), adInfo.getMessage(), 0).show();
                }
            });
        }
    }

    public void onVideoCached(final RewardVideoAd cachedrewardVideoAd) {
        Logger.e("ReadPageLog", Logger.formatLogMsg("RewardVideoAdListener.onVideoCached", "cachedrewardVideoAd video cached", ""));
        // The cache is marked for this position even when the ad is not shown below.
        RewardVideoManager.getInstance().markVideoCached("204113");
        // The ad is shown only while the progress dialog is still up, meaning the user is still
        // waiting. Nulling the dialog keeps a later callback from showing it again. show still
        // runs if cancel throws.
        if (!isFinishing() && mProgressDialog != null && mProgressDialog.isShowing()) {
            try {
                mProgressDialog.cancel();
                mProgressDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            cachedrewardVideoAd.show(ReaderPageActivity.this);
        }
    }

    public void onReward(RewardVideoAd rewardVideoAd) {
        Map<String, String> stringStringMap = new HashMap<>();
        stringStringMap.put("cl", "204113");
        stringStringMap.put("aid", adPositionId);
        stringStringMap.put("bid", String.valueOf(getBookNetID()));
        stringStringMap.put("returnid", "GDT_POSITION_ID_PLACEHOLDER");
        stringStringMap.put("dsp", "GDT");
        RDM.stat("event_p46", stringStringMap, ReaderApplication.getApplicationImp());
    }

    public void onVideoShow() {
        Logger.e("ReadPageLog", Logger.formatLogMsg("RewardVideoAdListener.onVideoShow", "", ""));

        Map<String, String> stringStringMap = new HashMap<>();
        stringStringMap.put("cl", "204113");
        stringStringMap.put("aid", adPositionId);
        stringStringMap.put("bid", String.valueOf(getBookNetID()));
        stringStringMap.put("returnid", "GDT_POSITION_ID_PLACEHOLDER");
        stringStringMap.put("dsp", "GDT");
        RDM.stat("event_B440", stringStringMap, ReaderApplication.getApplicationImp());
    }

    /**
     * The failure is always reported. UI handling happens only while the progress dialog is
     * showing.
     */
    public void onError(int code, String message, final RewardVideoAd rewardVideoAd) {
        Logger.e("ReadPageLog", Logger.formatLogMsg("RewardVideoAdListener.onError", "onError", message));
        Map<String, String> stringStringMap = new HashMap<>();
        stringStringMap.put("cl", "204113");
        stringStringMap.put("aid", adPositionId);
        stringStringMap.put("bid", String.valueOf(getBookNetID()));
        stringStringMap.put("failed_reason", "" + code);
        stringStringMap.put("returnid", "GDT_POSITION_ID_PLACEHOLDER");
        stringStringMap.put("dsp", "GDT");
        RDM.stat("event_B468", stringStringMap, ReaderApplication.getApplicationImp());
        if (isFinishing() || mProgressDialog == null || !mProgressDialog.isShowing()) {
            return;
        }
        progressCancel();
        // Retries only when the manager allows it for this code and position. Otherwise the user
        // gets a generic retry-later toast.
        if (RewardVideoManager.getInstance().shouldRetry(code, "204113")) {
            rewardVideoAd.retry(true);
            Map<String, String> param = new HashMap<>();
            param.put("cl", "204113");
            param.put("aid", adPositionId);
            param.put("bid", String.valueOf(getBookNetID()));
            param.put("returnid", "GDT_POSITION_ID_PLACEHOLDER");
            RDM.stat("event_A325", param, ReaderApplication.getApplicationImp());
        } else {
            ReaderToast.makeText(getApplicationContext(), "出错啦，请稍后重试", 0).show();
        }
    }

    /**
     * Remaining ad-free time in ms. For example, an end time 60,000 ms ahead turns ad-free on now
     * and off after 60 s. At exactly 0 the reset is posted with no delay.
     */
    private void startAdFreeCountdown() {
        long adFreeTime = AppConfigTimestamp.AdFree.getAdFreeEndTime() - System.currentTimeMillis();
        if (0 <= adFreeTime) {
            AdConfigManager.getInstance().setAdFree(true);
            hideBottomView();
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    AdConfigManager.getInstance().setAdFree(false);
                }
            }, adFreeTime);
        } else {
            AdConfigManager.getInstance().setAdFree(false);
        }
    }
    /**
     * Only when VIP no-ad is active with time left. When that time runs out, ad config is
     * requested again: type 0 uses the local-book request, any other type the online one.
     */
    private void scheduleVipAdCheck(final int type) {
        long adTime = AppConfigTimestamp.AdFree.getVipNoAdEndTime() - System.currentTimeMillis();
        if (AdConfigManager.getInstance().isVipNoAd() && adTime > 0) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger.i("ReadPageLog", "checkVipNoADStatue()", true);
                    if (type == 0) {
                        requestLocalBookAdvControl();
                    } else {
                        requestAdvDisplayControlData();
                    }
                }
            }, adTime);
        }
    }

    private void requestLocalBookAdvControl() {
        Logger.i("ReadPageLog", "getLocalBookAdvDisplayControl()", true);
        // The local-book path updates config with mode 0, sends 1284 with arg1 0 and sets bottom
        // view status 3. A failed request changes nothing.
        AdManager.getInstance().requestBookConfig(String.valueOf(getBookNetID()),
                AdRequestHelper.getUserInfo(), AdRequestHelper.getAppInfo(), new ConfigRequestListener() {
                    @Override
                    public void onSuccess() {
                        String bookId = String.valueOf(getBookNetID());
                        AdConfigManager.getInstance().updateBookConfig(bookId, 0);
                        if (AdConfigManager.getInstance().hasAd()
                                || AdConfigManager.getInstance().getAdInfo() != null) {
                            Message msg = Message.obtain();
                            msg.what = 1284;
                            msg.arg1 = 0;
                            getHandler().sendMessage(msg);
                        }
                        if (null != fixedBottomView) {
                            fixedBottomView.setDataStatus(3);
                        }
                    }
                    @Override
                    public void onFail(ErrorBean errorBean) {

                    }
                });
    }

    private void requestAdvDisplayControlData() {
        Logger.i("ReadPageLog", "getAdvDisplayControlData()", true);
        AdManager.getInstance().requestBookConfig(String.valueOf(getBookNetID()),
                AdRequestHelper.getUserInfo(), AdRequestHelper.getAppInfo(), new ConfigRequestListener() {
                    @Override
                    public void onSuccess() {
                        Logger.i("readerpage", "onSuccess");
                        // Book and activity are set on the config manager before updateBookConfig
                        // runs with mode 1.
                        AdConfigManager.getInstance().setBook(book);
                        AdConfigManager.getInstance().setActivity(ReaderPageActivity.this);
                        String bookId = String.valueOf(getBookNetID());
                        AdConfigManager.getInstance().updateBookConfig(bookId, 1);
                        if (AdConfigManager.getInstance().hasAd()
                                || AdConfigManager.getInstance().getAdInfo() != null) {
                            Message msg = Message.obtain();
                            msg.what = 1284;
                            msg.arg1 = 1;
                            getHandler().sendMessage(msg);
                            scheduleGuideTimer(true);
                        }
                        TtsAdManager.getInstance().setAdEnabled(bookId, AdConfigManager.getInstance().hasAd());

                        // Only the first ad position that has a vip rule is considered. The loop
                        // breaks after it, whether or not the pay mode was switched.
                        for (AdPosition model : AdConfigManager.getInstance().getAdPositions()) {
                            String adChapterId = model.getPositionId();
                            AdPositionConfig adConfig = AdConfigManager.getInstance().getPositionConfig(adChapterId);
                            if (adConfig == null || null == adConfig.getRules() || adConfig.getRules().getRule("vip") == null) {
                                continue;
                            }
                            if (onlineReadManager != null && null != onlineReadManager.getOnlineTag()
                                    && onlineReadManager.getOnlineTag().getPayMode() != 1
                                    && AdConfigManager.getInstance().isVipFreeEnabled()
                                    && null != mBookpage) {
                                // Switching the tag to pay mode 1 and reloading on the UI thread
                                // re-renders the current chapter as VIP-free. isSyncing marks that
                                // this reload is pending.
                                onlineReadManager.getOnlineTag().setPayMode(1);
                                isSyncing = true;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        reloadAfterPay();
                                    }
                                });
                            }
                            break;
                        }
                        if (null != fixedBottomView) {
                            fixedBottomView.setDataStatus(1);
                        }
                        if (null != mBookpage && null != mBookpage.getPageLayers() && null != mBookpage.getPageLayers().getHandler()) {
                            // Sent on both success and failure, so page layers are always notified
                            // once the config request ends.
                            mBookpage.getPageLayers().getHandler().sendEmptyMessage(80000009);
                        }
                    }
                    @Override
                    public void onFail(ErrorBean errorBean) {
                        Logger.e("readerpage", "requestSingleBookConfigData failed." + errorBean.getErrorMsg());
                        if (null != mBookpage && null != mBookpage.getPageLayers() && null != mBookpage.getPageLayers().getHandler()) {
                            mBookpage.getPageLayers().getHandler().sendEmptyMessage(80000009);
                        }
                    }
                });
    }
    private void showRewardAdResult(final String message, final AdRewardVideoInfo videoInfo, final AdContextInfo contextInfo) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (videoInfo != null) {
                    // The reward time is in minutes and is stored as an absolute end time in ms.
                    // For example, 30 minutes gives 30 * 60 * 1000 = 1,800,000 ms from now.
                    AppConfigTimestamp.AdFree.setAdFreeEndTime(videoInfo.getVideoAdFreeTime() * 60 * 1000 + System.currentTimeMillis());
                    AdConfigManager.getInstance().setAdFree(true);
                    refreshPage();
                    // The page cache is cleared after the refresh, so later pages are built with
                    // ad-free already on.
                    mBookpage.getBookCore().getPageCache().clear();
                    hideBottomView();
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            AdConfigManager.getInstance().setAdFree(false);
                        }
                    }, videoInfo.getVideoAdFreeTime() * 60 * 1000);
                    HashMap<String, String> hashMap = new HashMap<String, String>();
                    hashMap.put("cl", String.valueOf(videoInfo.getRewardVideoPositionId()));
                    hashMap.put("bid", String.valueOf(getBookNetID()));
                    if (null != contextInfo)
                        hashMap.putAll(contextInfo.getAdStatPositionInfo());
                    RDM.stat("event_B466", hashMap, ReaderApplication.getApplicationImp());
                }
                // The toast is shown even when videoInfo is null and nothing was granted.
                ReaderToast.makeText(ReaderApplication.getApplicationImp(), message, 0).show();
            }
        });
    }
    /**
     * Runs on the Timer thread, so it only sends message 1209 through mHandler and touches no
     * views.
     */
    private class AdHideTask extends TimerTask {
        @Override
        public void run() {
            Message msg = mHandler.obtainMessage();
            msg.what = 1209;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Runs on the Timer thread. Only the first item of the list is used; an empty or null list
     * does nothing.
     */
    private class AdPollTask extends TimerTask {
        @Override
        public void run() {
            List<AdvItem> advList = AdvManager.getInstance(getApplicationContext()).getAdvList("100101");
            if (null != advList && advList.size() > 0) {
                AdvItem ai = advList.get(0);
                if (null != ai) {
                    // Status 0 is written back to the ad manager before the item is handed to the
                    // handler as message 1208.
                    ai.setStatus(0);
                    AdvManager.getInstance(getApplicationContext()).update(ai);
                    Message msg = mHandler.obtainMessage();
                    msg.obj = ai;
                    msg.what = 1208;
                    mHandler.sendMessage(msg);
                    // Schedules the hide message 15 s after the item was posted.
                    adTimer2.schedule(new AdHideTask(), 15000L);
                }
            }
        }
    }

}

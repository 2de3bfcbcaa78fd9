package com.qq.reader.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.qq.reader.ad.AdErrorPolicy;
import com.qq.reader.ad.AdVipManager;
import com.qq.reader.ad.dataprovider.AdRewardVideoInfo;
import com.qq.reader.ad.dataprovider.AdVipTipConfig;
import com.qq.reader.ad.log.AdLogger;
import com.qq.reader.ad.tip.AdVipTipRecorder;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.charge.ChargeGuide;
import com.qq.reader.common.db.handle.BookshelfDbHelper;
import com.qq.reader.common.db.handle.DbCallback;
import com.qq.reader.common.dialog.VipTipDialog;
import com.qq.reader.common.drm.DrmHelper;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.login.model.LoginUser;
import com.qq.reader.common.mission.MissionInfo;
import com.qq.reader.common.mission.ReadTimeListener;
import com.qq.reader.common.readertask.protocol.ProfileNetTask;
import com.qq.reader.common.readertask.protocol.ReaderVipPayInfoTask;
import com.qq.reader.common.readertask.protocol.RewardVideoDeliverNewTask;
import com.qq.reader.common.screenadaptation.adapter.ScreenAdaptationCallback;
import com.qq.reader.common.utils.ReadPageCallback;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.cservice.adv.AdvItem;
import com.qq.reader.cservice.adv.AdvManager;
import com.qq.reader.cservice.buy.task.BuyCallback;
import com.qq.reader.cservice.cloud.CloudSyncHelper;
import com.qq.reader.cservice.download.book.BookDownloadListener;
import com.qq.reader.cservice.onlineread.OnlineReadTask;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.module.bookchapter.online.OnlineBookInfo;
import com.qq.reader.module.bookchapter.online.OnlineBookManager;
import com.qq.reader.module.bookchapter.online.OnlineChapter;
import com.qq.reader.module.bookstore.qnative.recommend.RecBookManager;
import com.qq.reader.module.readpage.business.note.ParagraphNoteFetcher;
import com.qq.reader.module.readpage.business.paypage.PayPageController;
import com.qq.reader.module.readpage.readerui.ReaderPageSwither;
import com.qq.reader.module.readpage.readerui.listener.ReaderUiListener;
import com.qq.reader.module.tts.manager.TtsManager;
import com.qq.reader.module.vip.VipPayInfoManager;
import com.qq.reader.module.vip.dialog.ReaderPageOpenVipDialog;
import com.qq.reader.module.worldnews.dialog.WorldNewsDialogHelper;
import com.qq.reader.module.worldnews.dialog.WorldNewsHost;
import com.qq.reader.module.worldnews.view.WorldNewsView;
import com.qq.reader.plugin.tts.TtsFacade;
import com.qq.reader.readengine.model.QRBook;
import com.qq.reader.readengine.turnpage.TurnPageController;
import com.qq.reader.utils.DataCallback;
import com.qq.reader.view.BaseDialog;
import com.qq.reader.view.DialogHost;
import com.qq.reader.view.HelpScrollLayout;
import com.qq.reader.view.PageDialog;
import com.qq.reader.view.PageFixedBottomView;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.dialog.ActivityDialog;
import com.qq.reader.view.web.WebCallback;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.businesstask.ordinal.NetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.cooperate.adsdk.listener.AdSdkListener;
import com.ixlefen.cooperate.adsdk.model.AdContextInfo;
import com.ixlefen.cooperate.adsdk.model.ErrorBean;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ReaderPageActivity extends ReaderBaseActivity implements ServiceConnection, SensorEventListener, DbCallback,
        DrmHelper.DrmCallback, ScreenAdaptationCallback, ReadPageCallback,
        BuyCallback, BookDownloadListener, PayPageController.PayPageListener, ReaderPageSwither.OnPageSwitchListener,
        WorldNewsHost, DialogHost.Provider, ActivityDialog.HostProvider, WebCallback {

    private BroadcastReceiver chapterUpdateReceiver;
    private CloudSyncHelper cloudManager;
    private int explicitSwitchState;
    private ParagraphNoteFetcher mParagraphNoteFetcher;
    private Timer adTimer2;
    private OnlineBookManager onlineChapterManager;
    private TurnPageController mTurnPageController;
    private long lastPayTime;
    private long advShowTime;
    private VipTipDialog progressDialogHolder;
    private boolean adVipTipShown;
    private OnlineReadTask onlineReadManager;
    private PageDialog bottomBar;
    private PageFixedBottomView fixedBottomView;
    private HelpScrollLayout helpScrollLayout;
    private QRBook book;
    private int errorCode;
    public ReaderPageSwither mBookpage;
    /**
     * volatile makes a write from one thread visible to reads on other threads without locking.
     * Compound updates are still not atomic.
     */
    volatile boolean isActive;
    private final int readActionType;
    public boolean addOnlineHistoryToShelf;
    Sensor sensor;
    private int readType;
    private long lastShowTime;
    private boolean isSyncing;
    private int adStatusCode;
    private boolean fullFreeBlack;
    private final ReaderUiListener pageColorHelper;
    private long adLayerLastShowTime;
    private MissionInfo missionHelper;
    private final ReadTimeListener mReadTimeListener;
    private long fetchStartTime;
    private String cacheKey;
    private boolean chapterJumping;
    public int mRecBookControlCount;

    /**
     * Asks the server to deliver the no-ad reward for this ad position and book. When giveReward
     * is true, the result is shown at once. When it is false, the message is stored on the
     * listener for onAdClose to show. A body that is not JSON is printed and dropped, and a
     * network error is only logged, so the user sees nothing in either case.
     */
    private void giveNoAdReward(final ReadPageRewardVideoListener rewardListener, final AdRewardVideoInfo rewardVideoInfo, final AdContextInfo adContextInfo, final boolean giveReward) {
        if (rewardVideoInfo != null) {
            AdLogger.logRequest("ReaderPageActivity.giveNoAdReward()");
            RewardVideoDeliverNewTask rewardVideoDeliverNewTask = new RewardVideoDeliverNewTask(new NetTaskListener() {
                @Override
                public void onConnectionRecieveData(ReaderProtocolTask newWeChatTask, String data, long taskId) {
                    AdLogger.logResponse("ReaderPageActivity.giveNoAdReward()", data);
                    try {
                        JSONObject responeObject = new JSONObject(data);
                        int code = responeObject.optInt("code");
                        if (code == 0) {
                            String rewardMessage = responeObject.optString("rewardMessage");
                            // An empty message shows nothing here and also makes onAdClose skip
                            // the result, because it checks for a non-empty message too.
                            if (!TextUtils.isEmpty(rewardMessage)) {
                                // onFail passes true, so the result shows immediately. onReward
                                // passes false and waits for onAdClose, which shows the message
                                // only when the reward was verified.
                                if (giveReward) {
                                    showRewardAdResult(rewardMessage, rewardVideoInfo, adContextInfo);
                                } else {
                                    rewardListener.setRewardMessage(rewardMessage);
                                }
                            }
                            // The stat is sent only on code 0, whether or not a message came back.
                            HashMap<String, String> params = new HashMap<>();
                            params.put("cl", String.valueOf(rewardVideoInfo.getRewardVideoPositionId()));
                            params.put("bid", String.valueOf(getBookNetID()));
                            if (adContextInfo != null) {
                                params.putAll(adContextInfo.getAdStatPositionInfo());
                            }
                            RDM.stat("event_B456", params, ReaderApplication.getApplicationImp());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onConnectionError(ReaderProtocolTask newWeChatTask, Exception e) {
                    AdLogger.logError("ReaderPageActivity.giveNoAdReward()", e.getMessage());
                }
            }, rewardVideoInfo.getRewardVideoPositionId(), getBookNetID());
            ReaderTaskHandler.getInstance().addTask(rewardVideoDeliverNewTask);
        } else if (readType == 0) {
            rewardListener.setRewardMessage("开启无广畅读" + rewardVideoInfo.getVideoAdTitle() + "分钟");
        }
    }

    private void hideBottomView() {
        PageFixedBottomView bottomView = fixedBottomView;
        if (bottomView != null) {
            bottomView.hide();
        }
    }

    /**
     * Restarts playback from the current position only when TTS is playing this same book.
     * Otherwise nothing happens.
     */
    private void restartTts() {
        if (TtsManager.getInstance().isPlaying()) {
            if (TtsManager.getInstance().isCurrentBook(book)) {
                TtsManager.getInstance().playFrom(TtsManager.getInstance().getCurrentPosition());
            }
        }
    }

    /**
     * All three must hold: playing, TTS mode, and this book.
     */
    private boolean isTtsReadingCurrentBook() {
        return TtsManager.getInstance().isPlaying() && TtsFacade.myFacade().isTtsMode()
                && TtsManager.getInstance().isCurrentBook(book);
    }

    /**
     * When isSet is false, the count stored earlier is reused. Marking happens only for a positive
     * count, online chapter reading, and a current chapter id no greater than the count. For
     * example, with a count of 3, chapter 2 is marked and chapter 4 is not. Any exception is
     * printed and swallowed.
     */
    private void updateRecBookControl(int mRecBookControlCount, boolean isSet) {
        try {
            if (isSet) {
                this.mRecBookControlCount = mRecBookControlCount;
            }
            if (this.mRecBookControlCount > 0 && QRBook.isOnlineChapterRead(readType) && isInnerShowChapters()) {
                QRBook currentBook = book;
                if (currentBook != null) {
                    String bookId = String.valueOf(currentBook.getBookNetId());
                    RecBookManager.getInstance().markInnerShow(bookId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isInnerShowChapters() {
        return getOnlineChapterId() <= mRecBookControlCount;
    }

    /**
     * This runs only when no world-news view is showing and the user is an ad VIP. The tag's state
     * is set to 1 before the reload is queued, so later calls find it already 1 and do not reload
     * again.
     */
    private void refreshVipStateIfNeeded() {
        if (WorldNewsView.isShowing()) {
            return;
        }
        if (!AdVipManager.getInstance().isAdVip()) {
            return;
        }
        OnlineReadTask readTask = this.onlineReadManager;
        if (readTask != null && readTask.getOnlineTag() != null && this.onlineReadManager.getOnlineTag().getAdVipState() != 1
                && mBookpage != null) {
            this.onlineReadManager.getOnlineTag().setAdVipState(1);
            isSyncing = true;
            // runOnUiThread runs the reload inline when already on the main thread; otherwise it
            // posts the reload there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    reloadAfterPay();
                }
            });
        }
    }

    /**
     * The tip shows at most once per activity instance because of adVipTipShown. For ad VIPs it
     * also shows once per book through the recorder. Whether it shows depends on the chapter: a
     * charged chapter needs isChargeChapterToast, and a free chapter needs isFreeChapterToast.
     */
    private void showAdVipTip(long bookId) {
        if (adVipTipShown) {
            return;
        }
        if (!WorldNewsView.isShowing()) {
            if (progressDialogHolder == null) {
                progressDialogHolder = new VipTipDialog(this);
            }
            if (AdVipManager.getInstance().isAdVip()) {
                AdVipTipConfig tipConfig = AdVipManager.getInstance().getAdVipTipConfig();
                if (tipConfig != null && !AdVipTipRecorder.getInstance().hasShown(bookId)) {
                    OnlineBookManager chapterManager = this.onlineChapterManager;
                    if (chapterManager != null && chapterManager.getOnlineOperator() != null) {
                        OnlineReadTask readTask = this.onlineReadManager;
                        if (readTask != null && readTask.getOnlineTag() != null) {
                            OnlineChapter chapter = this.onlineChapterManager.getOnlineOperator().getBookInfo()
                                    .getChapter(this.onlineReadManager.getOnlineTag().getChapterId());
                            // If the current chapter is not found, the method returns without
                            // marking anything, so a later call can try again.
                            if (chapter == null) {
                                Logger.e("ReadPageLog", "showAdVipTip showAdVipTipError bid: " + bookId);
                                return;
                            }
                            boolean booleanIsFree = chapter.getBooleanIsFree();
                            boolean chargeChapterToast = tipConfig.isChargeChapterToast();
                            boolean freeChapterToast = tipConfig.isFreeChapterToast();
                            if (!booleanIsFree && chargeChapterToast) {
                                progressDialogHolder.showTip(getResources().getString(R.string.ye));
                                AdVipTipRecorder.getInstance().markShown(bookId);
                                adVipTipShown = true;
                            } else if (booleanIsFree && freeChapterToast) {
                                progressDialogHolder.showTip(getResources().getString(R.string.ye));
                                AdVipTipRecorder.getInstance().markShown(bookId);
                                adVipTipShown = true;
                            }
                            Logger.d("ReadPageLog",
                                    "showAdVipTip bid: " + bookId + " isFreeChapter: " + booleanIsFree
                                    + " isChargeChapterToast: " + chargeChapterToast + " isFreeChapterToast: " + freeChapterToast);
                            return;
                        }
                    }
                    Logger.e("ReadPageLog", "showAdVipTip showAdVipTipError bid: " + bookId);
                }
            } else if (AdVipTipRecorder.getInstance().isVipExpired()) {
                progressDialogHolder.showTip(getResources().getString(R.string.yd));
                adVipTipShown = true;
                Logger.d("ReadPageLog", "showAdVipTip vip Expired!");
            }
        }
    }

    // Shown at most once a day
    private void showDailyVipTip() {
        if (WorldNewsView.isShowing()) {
            return;
        }
        // The threshold is 86,400,000 ms. If the clock is set back before the last tip time, the
        // interval is negative and no tip is shown.
        long interval = System.currentTimeMillis() - AppConfig.VipTip.getLastTipTime();
        if (interval > 24 * 60 * 60 * 1000) {
            if (progressDialogHolder == null) {
                progressDialogHolder = new VipTipDialog(this);
            }
            progressDialogHolder.showTipWithPrice(getResources().getString(R.string.yl), buildPriceText());
            // The time is saved only after the tip is shown, so a skipped call does not restart
            // the 24-hour wait.
            AppConfig.VipTip.setLastTipTime(System.currentTimeMillis());
            RDM.stat("event_p33", null, ReaderApplication.getApplicationImp());
        }
    }

    /**
     * A null bundle does nothing. When logged in, the dialog is shown only if this activity is a
     * FragmentActivity, and it opens from init's success callback, not directly here.
     */
    private void showOpenVipDialog(final String vipFromStr, Bundle bundle) {
        if (bundle == null) {
            return;
        }

        String openTime = bundle.getString("open_time");
        String costYuan = bundle.getString("cost_yuan");
        int costBookcoin = bundle.getInt("cost_bookcoin");
        String vip_paysource = bundle.getString("vip_paysource");

        final Bundle extraBundle = bundle;
        if (LoginManager.isLogin()) {
            if (getFromActivity() instanceof FragmentActivity) {
                ReaderPageOpenVipDialog readerPageOpenVipDialog = new ReaderPageOpenVipDialog();
                DataCallback onFinishVipCallback = new DataCallback<String>() {
                    @Override
                    public void onSuccess(String itemID, int feeID) {
                        readerPageOpenVipDialog.show(((FragmentActivity) getFromActivity()).getSupportFragmentManager());
                    }

                    @Override
                    public void onFail(String itemID, int feeID) {
                    }
                };

                if (null == vip_paysource) {
                    vip_paysource = "0";
                }
                readerPageOpenVipDialog.init(getFromActivity(), vip_paysource, onFinishVipCallback);
            }
        } else {
            // When not logged in, the profile is fetched again after login. The user is then
            // rebuilt as an ad VIP, or this method is called again, and now that the user is
            // logged in it takes the dialog branch.
            runAfterLogin(new Runnable() {
                @Override
                public void run() {
                    ProfileNetTask newTask = new ProfileNetTask(new NetTaskListener() {
                        @Override
                        public void onConnectionRecieveData(ReaderProtocolTask newWeChatTask, String data, long taskId) {
                            try {
                                JSONObject json = new JSONObject(data);
                                LoginUser.updateFromProfile(LoginManager.getLoginUser(), json);

                                // Both outcomes are posted to the main looper, so the rebuild or
                                // the dialog runs on the UI thread whichever thread delivers the
                                // response.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        LoginUser userinfo = LoginManager.getLoginUser();
                                        if (userinfo == null) return;
                                        if (userinfo.isAdVip(ReaderApplication.getApplicationImp())) {
                                            rebuildAfterOpenAdVip();
                                        } else {
                                            showOpenVipDialog(vipFromStr, extraBundle);
                                        }
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onConnectionError(ReaderProtocolTask newWeChatTask, Exception e) {
                        }
                    });
                    ReaderTaskHandler.getInstance().addTask(newTask);
                }
            });
        }
    }

    /**
     * This applies only to online chapter reading.
     */
    public void rebuildAfterOpenVip() {
        if (QRBook.isOnlineChapterRead(readType)) {
            PayPageController payPageController = mBookpage.getBookCore().getPayPageController();
            int errorCode = payPageController.getPayCode();
            // Any pay code outside these four needs only a page refresh and rebuild. These four
            // keep the pay page and rewrite its monthly-pay texts.
            if (errorCode != 1003 && errorCode != 1009 && errorCode != 10038 && errorCode != 10039) {
                refreshPage();
                mBookpage.getBookCore().getPageController().rebuildPage();
                return;
            }
            // Pay popup for the chapter or the whole book, with or without monthly pay
            PayPageController.PayPage payPage = payPageController.getPayPage();
            String monthlyPaid = payPage.isMonthlyUser() ? getString(R.string.vu) : getString(R.string.vr);
            String btn = getString(payPage.isMonthlyUser() ? R.string.w3 : R.string.w5);
            OnlineBookManager chapterManager = this.onlineChapterManager;
            // On a monthly book, both the label and the button text are replaced, whatever
            // isMonthlyUser returned.
            if (chapterManager != null && chapterManager.getOnlineOperator().isMonthlyBook()) {
                monthlyPaid = getString(R.string.vt);
                btn = getString(R.string.w4);
            }

            updatePayInfo(1003, payPage.getPayAmount(), payPage.getMonthlyPaidText(), payPage.getMonthlyButtonCount(),
                    monthlyPaid, btn, payPage.getPageIndex(), "", payPage.getReadResult());
            // The message goes out 150 ms later and carries the pay page read again from the
            // controller.
            Message msg = Message.obtain();
            msg.what = 1212;
            msg.obj = mBookpage.getBookCore().getPayPageController().getPayPage();
            msg.arg1 = 100;
            mHandler.sendMessageDelayed(msg, 150L);
        }
    }

    /**
     * The ad-VIP flag is set before the refresh and rebuild, so both run with it already marked as
     * opened.
     */
    private void rebuildAfterOpenAdVip() {
        AdVipManager.getInstance().setAdVipOpened(true);
        refreshPage();
        mBookpage.getBookCore().getPageController().rebuildPage();
        hideBottomView();
        Logger.i("ReadPageLog", "rebuildAfterOpenAdVip()", true);

        // The ad control request matches the reading mode: online chapters or a local book.
        if (QRBook.isOnlineChapterRead(readType)) {
            requestAdvDisplayControlData();
        } else {
            requestLocalBookAdvControl();
        }
    }

    public long getOnCreateTrigerTime() {
        return advShowTime;
    }

    /**
     * The pay info is applied only when the server returns code 0. Connection errors are ignored,
     * and the earlier pay info stays in place.
     */
    private void fetchVipPayInfo() {
        ReaderVipPayInfoTask newTask = new ReaderVipPayInfoTask(String.valueOf(getBookNetID()), new NetTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask newWeChatTask, String data, long taskId) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.optInt("code") == 0) {
                        VipPayInfoManager.getInstance().parse(jsonObject.optJSONObject("data"));
                        if (mBookpage.getPageLayers() != null && mBookpage.getPageLayers().getHandler() != null)
                            mBookpage.getPageLayers().getHandler().sendEmptyMessage(1268);

                        boolean showGuides = ChargeGuide.shouldShow(VipPayInfoManager.getInstance().getPayInfo().getGuideType());
                        if (showGuides) {
                            // The guide timer is scheduled only when ChargeGuide accepts the guide
                            // type that was just parsed.
                            scheduleGuideTimer(true);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask newWeChatTask, Exception e) {
            }
        });
        ReaderTaskHandler.getInstance().addTask(newTask);
    }

    /**
     * Returns false whenever the manager, the operator or the book info is null.
     */
    private boolean isFreeChapterAd() {
        if (onlineChapterManager != null
                && onlineChapterManager.getOnlineOperator() != null
                && onlineChapterManager.getOnlineOperator().getBookInfo() != null) {
            OnlineBookInfo BookInfo
                    = onlineChapterManager.getOnlineOperator().getBookInfo();
            if (BookInfo != null
                    && BookInfo.hasFreeChapterAd()) {
                return true;
            }
        }
        return false;
    }

    public boolean canShowGiftObtainSuccessDialog() {
        return fullFreeBlack;
    }

    @Override
    public void startLogin() {
        // Clearing the flag first means the gift dialog check answers false once login has
        // started.
        fullFreeBlack = false;
        super.startLogin();
    }

    /**
     * Whether the current online book is on the bookshelf.
     */
    public boolean isHasBookShelf() {
        // With no tag, this returns false even when addOnlineHistoryToShelf is set.
        OnlineTag tag = onlineReadManager.getOnlineTag();
        if (tag == null) {
            return false;
        }
        // The flag short-circuits the bookshelf database lookup.
        if (addOnlineHistoryToShelf) {
            return true;
        }

        if (BookshelfDbHelper.getInstance().findBook(tag.getBookId(), true,
                false) != null) {
            return true;
        } else {
            return false;
        }
    }

    private void clearAdState() {
    }

    private void resetAdState() {
    }

    private void showAdvLayout(boolean isShow) {
    }

    public BaseDialog.ReaderDialog getDialog() {
        return null;
    }

    @Override
    public Activity getFromActivity() {
        return this;
    }

    public int getPageOrigin() {
        return 5;
    }

    public Activity getWorldNewsDialogActivity() {
        return WorldNewsDialogHelper.getDialogActivity(this);
    }

    @Override
    protected boolean isLayoutFillWindow() {
        return false;
    }

    @Override
    public boolean isNeedImmerseMode() {
        return false;
    }

    public boolean isWorldNewsCanShow() {
        return true;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
    }

    @Override
    public void reload() {
    }

    @Override
    public void setDestUrl(String mUrl) {
    }

    /**
     * One instance per reward video. rewardMessage is filled in later by the reward request, and
     * onAdClose reads it. rewardSuccess is set only on the error path that still grants the
     * reward.
     */
    public class ReadPageRewardVideoListener implements AdSdkListener {
        private String rewardMessage;
        private boolean rewardSuccess;
        private AdRewardVideoInfo rewardVideoInfo;

        public ReadPageRewardVideoListener(AdRewardVideoInfo rewardVideoInfo) {
            this.rewardVideoInfo = rewardVideoInfo;
        }

        public void setRewardMessage(String rewardMessage) {
            this.rewardMessage = rewardMessage;
        }

        public String getRewardMessage() {
            return this.rewardMessage;
        }

        public void setRewardSuccess(boolean rewardSuccess) {
            this.rewardSuccess = rewardSuccess;
        }

        @Override
        public void onAdShow(AdContextInfo adContextInfo) {
            AdLogger.logShow("ReaderPageActivity.ReadPageRewardVideoListener", adContextInfo);
            Map<String, String> params = new HashMap<>();
            if (rewardVideoInfo != null) {
                params.put("cl", String.valueOf(rewardVideoInfo.getRewardVideoPositionId()));
                params.put("bid", String.valueOf(getBookNetID()));
                if (adContextInfo != null) {
                    params.putAll(adContextInfo.getAdStatPositionInfo());
                }
            }

            RDM.stat("event_B440", params, ReaderApplication.getApplicationImp());
        }

        @Override
        public void onReward(AdContextInfo adContextInfo) {
            AdLogger.logReward("ReaderPageActivity.ReadPageRewardVideoListener", adContextInfo);
            giveNoAdReward(this, rewardVideoInfo, adContextInfo, false);

            Map<String, String> params = new HashMap<>();
            if (rewardVideoInfo != null) {
                params.put("cl", String.valueOf(rewardVideoInfo.getRewardVideoPositionId()));
                params.put("bid", String.valueOf(getBookNetID()));
                if (adContextInfo != null) {
                    params.putAll(adContextInfo.getAdStatPositionInfo());
                }
            }
            RDM.stat("event_p46", params, ReaderApplication.getApplicationImp());
        }

        @Override
        public void onAdClick(AdContextInfo adContextInfo) {
            AdLogger.logClick("ReaderPageActivity.ReadPageRewardVideoListener", adContextInfo);
        }

        @Override
        public void onAdClose(boolean rewardVerify, AdContextInfo adContextInfo) {
            AdLogger.logClose("ReaderPageActivity.ReadPageRewardVideoListener", rewardVerify, adContextInfo);
            if (rewardVerify && !TextUtils.isEmpty(getRewardMessage())) {
                // The top page is taken out of background mode before the result is shown.
                if (null != mBookpage) {
                    mBookpage.getTopPage().setRunInBackground(false);
                }
                showRewardAdResult(getRewardMessage(), rewardVideoInfo, adContextInfo);
            }
        }

        @Override
        public void onFail(ErrorBean errorBean) {
            AdLogger.logFail("ReaderPageActivity.ReadPageRewardVideoListener", errorBean);
            if (!isFinishing() && mProgressDialog != null && mProgressDialog.isShowing()) {
                progressCancel();
                // 广告返回错误，上报广告错误，但是给予广告奖励
                if (AdErrorPolicy.getInstance().shouldGiveReward(errorBean.getErrorCode(), String.valueOf(rewardVideoInfo.getRewardVideoPositionId()))) {
                    setRewardSuccess(true);
                    giveNoAdReward(this, rewardVideoInfo, errorBean.getAdContextInfo(), true);

                    Map<String, String> params = new HashMap<>();
                    params.put("cl", String.valueOf(rewardVideoInfo.getRewardVideoPositionId()));
                    params.put("bid", String.valueOf(getBookNetID()));
                    if (errorBean.getAdContextInfo() != null) {
                        params.putAll(errorBean.getAdContextInfo().getAdStatPositionInfo());
                    }
                    RDM.stat("event_A325", params, ReaderApplication.getApplicationImp());
                } else if (!errorBean.isConfigError()) {
                    ReaderToast.makeText(getApplicationContext(), "出错啦，请稍后重试", 0).show();
                }
            }
        }
    }

    /**
     * Runs on the Timer thread. Only the first item of the list is used. Its show state is saved
     * as 0 before it is handed to the main handler.
     */
    private class AdPollTask extends TimerTask {
        @Override
        public void run() {
            List<AdvItem> items = AdvManager
                    .getInstance(getApplicationContext()).getAdvList("100101");
            if (items != null && items.size() > 0) {
                AdvItem reduceNum = items.get(0);
                if (reduceNum != null) {
                    reduceNum.setShowState(0);
                    AdvManager.getInstance(getApplicationContext())
                            .update(reduceNum);
                    Message message = mHandler.obtainMessage();
                    message.obj = reduceNum;
                    message.what = 1208;
                    mHandler.sendMessage(message);
                    // The hide task is scheduled on the same timer 15,000 ms later, and only when
                    // an item was sent.
                    adTimer2.schedule(new AdHideTask(), 15 * 1000);
                }
            }
        }
    }

    /**
     * Posts the hide message from the Timer thread to the main handler.
     */
    private class AdHideTask extends TimerTask {
        @Override
        public void run() {
            Message message = mHandler.obtainMessage();
            message.what = 1209;
            mHandler.sendMessage(message);
        }
    }

    private class StateFlags {
        boolean visible;
        boolean loaded;
    }
}

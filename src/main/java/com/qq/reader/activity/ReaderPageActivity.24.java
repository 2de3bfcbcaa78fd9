package com.qq.reader.activity;
import android.content.ServiceConnection;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.Toast;
import com.qq.reader.ad.AdManager;
import com.qq.reader.ad.ClickActionHandler;
import com.qq.reader.ad.callback.AdRequestCallback;
import com.qq.reader.ad.dataprovider.AdDataProvider;
import com.qq.reader.appconfig.AppConfigTimestamp;
import com.qq.reader.common.db.handle.DbCallback;
import com.qq.reader.common.dialog.ReaderDialog;
import com.qq.reader.common.dialog.common.BookExitDialog;
import com.qq.reader.common.drm.DrmManager;
import com.qq.reader.common.login.LoginCallback;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.login.parser.UserInfoParser;
import com.qq.reader.common.readertask.protocol.ProfileNetTask;
import com.qq.reader.common.readertask.protocol.RentBookQueryTask;
import com.qq.reader.common.screenadaptation.ScreenAdaptationManager;
import com.qq.reader.common.utils.ReadPageCallback;
import com.qq.reader.common.web.js.JSAddToBookShelf;
import com.qq.reader.common.web.js.JSPay;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.cservice.adv.AdvItem;
import com.qq.reader.cservice.adv.AdvManager;
import com.qq.reader.cservice.buy.BuyManager;
import com.qq.reader.cservice.cloud.CloudSyncHelper;
import com.qq.reader.cservice.download.book.BookDownloadListener;
import com.qq.reader.cservice.onlineread.OnlineReadConfig;
import com.qq.reader.cservice.onlineread.OnlineReadTask;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.framework.mark.DownloadMark;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.module.bookchapter.online.OnlineBookManager;
import com.qq.reader.module.readpage.ReadPageHelper;
import com.qq.reader.module.readpage.business.paypage.PayEvent;
import com.qq.reader.module.readpage.business.paypage.PayPageController;
import com.qq.reader.module.readpage.business.paypage.PayPriceEvent;
import com.qq.reader.module.readpage.readerui.ReaderPageSwither;
import com.qq.reader.module.readpage.readerui.ReaderTextPageView;
import com.qq.reader.module.readpage.readerui.dialog.PayTipDialog;
import com.qq.reader.module.worldnews.WorldNewsManager;
import com.qq.reader.plugin.PluginHelper;
import com.qq.reader.readengine.kernel.PageIndex;
import com.qq.reader.readengine.model.QRBook;
import com.qq.reader.view.PageAdvertismentView;
import com.qq.reader.view.PageListener;
import com.qq.reader.view.PageToolbar;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.ToastView;
import com.qq.reader.view.event.ViewEventHub;
import com.qq.reader.view.web.WebCallback;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.xx.reader.stat.event.StatHelper;
import com.ixlefen.component.businesstask.ordinal.NetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.readbase.chapter.ChapterInfo;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ReaderPageActivity extends ReaderBaseActivity implements ServiceConnection, SensorEventListener, DbCallback,
        DrmManager.DrmCallback, ScreenAdaptationManager.ScreenAdaptationCallback, ReadPageCallback, BuyManager.BuyCallback, BookDownloadListener, PayPageController.PayCallback, ReaderPageSwither.SwitchListener,
        WorldNewsManager.WorldNewsListener, PageListener.PageCallback, ViewEventHub.ViewListener, WebCallback {
    public ReaderPageSwither mBookpage;

    private PageToolbar pageToolbar;

    private PageAdvertismentView mAdvertismentView;

    private View bottomBarView;


    private final int ACTION_PREV;

    boolean isCoverShown;
    boolean buyPending;
    private boolean autoBuyAfterCharge;

    int oneePriceCount;

    private boolean isLandscape;

    /**
     * 上一个购买章节id
     */
    private int lastChapterId;

    Sensor sensor;

    volatile boolean isRunning;

    private long lastClickTime;

    private QRBook book;

    private ToastView balanceDialog;

    private BookExitDialog bookExitDialog;

    private ReaderDialog buyDialog2;


    private boolean isSyncing;

    private Mark currentMark;

    private int readType;

    private final String pageTag;

    private OnlineReadTask onlineReadManager;

    private OnlineBookManager onlineChapterManager;

    private CloudSyncHelper cloudManager;


    private ReadPageHelper mReadPageHelper2;

    private PluginHelper pluginLoader;

    private final ClickActionHandler adClickHandler;


    private boolean endPageFlipping;

    private int adStatusCode;

    private boolean chapterJumping;

    /**
     * Renting needs a logged-in user. When logged out, the work is parked in mLoginNextTask and
     * login is started; only a login result of 1 continues, by refreshing the profile and asking
     * whether the book can be rented.
     */
    public void onRentBook() {
        if (!LoginManager.isLogin()) {
            mLoginNextTask = new LoginCallback() {
                @Override
                public void onLoginResult(int result) {
                    if (result == 1) {
                        ProfileNetTask profileTask = new ProfileNetTask(new NetTaskListener() {

                            @Override
                            public void onConnectionRecieveData(ReaderProtocolTask task, String cmdBack, long id) {
                                // 本地保存用户信息数据
                                try {
                                    JSONObject json = new JSONObject(cmdBack);
                                    UserInfoParser.parse(LoginManager.getLoginInfo(), json);
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (LoginManager.getLoginInfo() == null) {
                                                return;
                                            }
                                        }
                                    });
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }


                            @Override
                            public void onConnectionError(ReaderProtocolTask task, Exception e) {
                            }


                        });
                        ReaderTaskHandler.getInstance().addTask(profileTask);
                        // The balance lookup runs only for a book reported as rentable and not yet
                        // rented. It is posted through mHandler rather than called from inside the
                        // listener.
                        ReaderTaskHandler.getInstance().addTask(new RentBookQueryTask(new NetTaskListener() {

                            @Override
                            public void onConnectionRecieveData(ReaderProtocolTask task, String cmdBack, long id) {
                                try {
                                    Logger.i("ReadPageLog", Logger.formatLogMsg("onRentBook",
                                        "RentBookQueryTask.onConnectionRecieveData", cmdBack));
                                    JSONObject json = new JSONObject(cmdBack);
                                    // Missing keys read as false, so a reply without "isRentBook"
                                    // never leads to the balance lookup.
                                    boolean isRentBook = json.optBoolean("isRentBook", false);
                                    boolean isRent = json.optBoolean("isRend", false);
                                    if (isRentBook && !isRent) {
                                        mHandler.post(new Runnable() {

                                            @Override
                                            public void run() {
                                                getUserBalanceForRent();
                                            }
                                        });
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }


                            @Override
                            public void onConnectionError(ReaderProtocolTask task, Exception e) {
                            }
                        }, book.getBookNetId()));
                    }
                }
            };
            startLogin();
            return;
        }
        // Already logged in: the rent-status query is skipped and the balance is fetched directly.
        getUserBalanceForRent();


    }

    /**
     * Online chapter reads mark a chapter jump and repost pay info with code 1001 for the current
     * point. Download marks return false. Every other case returns true.
     */
    @Override
    public boolean loadingCancelled() {
        if (QRBook.isOnlineChapterRead(readType)) {
            chapterJumping = true;
            updatePayInfo(1001, mBookpage.getBookCore().getCurrentPoint(), "", -1, getResources().getString(R.string.vm), "",
                    PageIndex.current, "", null);
            return true;
        } else if (currentMark != null && currentMark instanceof DownloadMark) {
            return false;
        }

        return true;
    }


    @Override
    public void onPayPageEvent(int eventId) {
        // Ids not listed here are ignored. 10034 and 10036 need login; when logged out, the action
        // is replayed only after a login result of 1.
        switch (eventId) {
            case 10034:
                if (LoginManager.isLogin()) {
                    showPayingHint();
                } else {
                    setLoginNextTask(new LoginCallback() {
                        @Override
                        public void onLoginResult(int result) {
                            if (result == 1) {
                                recordPayChapter();
                                openChapterAfterLogin();
                            }
                        }

                    });
                    startLogin();
                }
                break;
            case 10036:
                if (LoginManager.isLogin()) {
                    refreshAfterPay();
                } else {
                    setLoginNextTask(new LoginCallback() {
                        @Override
                        public void onLoginResult(int result) {
                            if (result == 1) {
                                // After a deferred login the refresh is posted through mHandler,
                                // not run inside the login callback.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshAfterPay();
                                    }
                                });
                            }
                        }
                    });
                    startLogin();
                }
                break;
            case 10037:
                handlePayEvent(10037);
                break;
            case 10014:
                mBookpage.refreshPage(PageIndex.current);
                mBookpage.getTopPage().invalidate();
                // Example payload for book 123 and chapter UUID 45: {"bid":123,"UUID":45}. Both
                // values go in unquoted.
                if (!OnlineReadConfig.statDisabled) {
                    HashMap<String, String> EventMap = new HashMap<String, String>();
                    EventMap.put("x2", "3");
                    EventMap.put("x5", "{\"bid\":" + getBookNetID() + ",\"UUID\":" + getChapterUUID(getOnlineChapterId()) + "}");
                    StatHelper.report("event_A35", EventMap);
                }
                break;
            case 10016:
                openBuyPackage();
                break;
            case 10017:
                onRentBook();
                break;
            case 10018:
                showFinishHintDialog();
                break;
            case 10019:
                handlePayEvent(10019);
                break;
            case 10020:
                ReaderTextPageView currentPage = mBookpage.getTopPage();
                // The page is marked free only when a chapter manager exists and its book info
                // says free.
                currentPage.setFreeBook(onlineChapterManager != null && onlineChapterManager.getOnlineTag().getBookInfo().isFreeBook());
                break;
            case 10015:
            // These three ids all lead to the same VIP flow.
            case 10031:
            case 10042:
                Logger.i("ReadPageLog", Logger.formatLogMsg("onPayPageEvent", "EVENT_BAT_BUY", ""));
                onOpenVip();
                break;
            default:
                break;
        }
    }

    /**
     * lastChapterId == -1 means no chapter is waiting on payment. isLandscape is the "paying hint
     * already shown" flag used by the hint methods below.
     */
    private void resetBuyState() {
        lastChapterId = -1;
        isLandscape = false;
    }

    /**
     * Records the chapter and sets the flag so showPayingHintIfNeeded does not repeat the toast
     * for the same chapter.
     */
    private void showPayingHint() {
        showToast(getResources().getString(R.string.i4));

        recordPayChapter();
        isLandscape = true;
    }


    /**
     * Toasts only when the current chapter is the recorded one and the hint has not been shown
     * yet.
     */
    private void showPayingHintIfNeeded() {
        if (onlineReadManager != null && onlineReadManager.getTag() != null) {
            int tempId = onlineReadManager.getTag().getChapterIndex();
            if (lastChapterId == tempId && !isLandscape) {
                showToast(getResources().getString(R.string.i4));
                isLandscape = true;
            }
        }
    }

    private void recordPayChapter() {
        if (onlineReadManager != null && onlineReadManager.getTag() != null) {
            lastChapterId = onlineReadManager.getTag().getChapterIndex();
        }
    }

    /**
     * Shows the pay layer again only if the reader is still on the recorded chapter. With a tag
     * present the pay state is always cleared; with no tag it is left untouched.
     */
    private void finishPayChapter() {
        if (onlineReadManager != null && onlineReadManager.getTag() != null) {
            int tempId = onlineReadManager.getTag().getChapterIndex();
            if (lastChapterId == tempId) {
                mBookpage.getTopPage().getLayerManager().showPayLayer(getChapterUUIDNew(onlineReadManager.getTag().getChapterIndex()), onlineReadManager.getTag().getChapterIndex(),
                        5, true);
            }
            lastChapterId = -1;
            isLandscape = false;
        }
    }

    @Override
    public void onPayByAd(PayEvent event) {
        // A null event is ignored.
        if (event == null)
            return;
        switch (event.getEventId()) {
            case 10011:
                // If ads are not ready, dialog 912 is shown and nothing is unlocked.
                if (checkAdReady()) {

                    if (onlineReadManager != null && onlineReadManager.getTag() != null) {
                        // The pay state is set on the tag before reloadAfterPay, so the reload
                        // reads the updated state.
                        onlineReadManager.getTag().setPayState(1);
                    }

                    reloadAfterPay();
                    // The tip dialog is skipped while the activity is finishing or once its config
                    // timestamp has expired.
                    if (!isFinishing() && !AppConfigTimestamp.adPayTip.isExpired()) {
                        new PayTipDialog(this).show();
                    }
                }
                break;
            case 10012:
                if (onlineReadManager != null && onlineReadManager.getTag() != null) {
                    AdDataProvider dataProvider = AdManager.getInstance().getDataProvider();
                    if (dataProvider != null) {
                        // The price string must parse as a long. Long.parseLong throws
                        // NumberFormatException otherwise, and nothing here catches it.
                        dataProvider.requestAd(onlineReadManager.getTag().getChapterIndex(), Long.parseLong(event.getPriceString()), new AdRequestCallback() {
                            @Override
                            public void onSuccess(String message) {
                                reloadAfterPay();
                                if (!TextUtils.isEmpty(message)) {
                                    ReaderToast.makeText(ReaderApplication.getApplicationImp(), message, Toast.LENGTH_SHORT).show();
                                }

                            }

                            @Override
                            public void onFailure(String message) {
                                if (!TextUtils.isEmpty(message)) {
                                    ReaderToast.makeText(ReaderApplication.getApplicationImp(), message, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }
                break;
            case 10033:
                // An event with id 10033 must be a PayPriceEvent, or the cast throws. The price is
                // stored first because payForChapter reads oneePriceCount.
                oneePriceCount = ((PayPriceEvent) event).getPrice();
                payForChapter();
                if (onlineReadManager != null) {
                    HashMap<String, String> markMap = new HashMap<>();
                    markMap.put("pdid", onlineReadManager.getTag().getProductId());
                    RDM.stat("event_p31", markMap, ReaderApplication.getApplicationImp());
                }
                break;
            default:
                break;
        }
    }

    /**
     * 选择章节购买
     */
    private void payForChapter() {
        // An equal balance counts as enough: balance 50 and price 50 pays directly. Balance 30 and
        // price 50 starts a charge for 50 and marks the buy as pending, without auto-buy.
        int balance = mBookpage.getBookCore().getReadEngine().getPayPage().getPayInfo().getBalanceInfo().balance;
        if (balance < oneePriceCount) {// 余额不足
            JSPay jspay = new JSPay(this);
            jspay.startChargeDirectly(ReaderPageActivity.this, oneePriceCount, "11");
            buyPending = true;
            autoBuyAfterCharge = false;
            isCoverShown = true;
        } else {
            if (onlineReadManager != null) {
                long chapterId = onlineReadManager.getTag().getChapterIndex();
                PayPriceEvent.startPay(mHandler, book.getBookNetId(), chapterId, this.mBookpage.getBookCore().getReadEngine().getPayPage());
            }
        }
    }


    /**
     * 重载数据
     */
    private void reloadAfterPay() {
        // The pay page's current chapter name and id are copied into the tag so the reread opens
        // that chapter. If the pay page has no chapter, the tag keeps its own.
        PayPageController.PayPage payPage = this.mBookpage.getBookCore().getReadEngine().getPayPage();
        if (onlineReadManager != null) {
            ChapterInfo chapter = payPage.getCurrentChapter();
            OnlineTag onlineTag = onlineReadManager.getTag();
            if (chapter != null) {
                onlineTag.setChapterName(chapter.getChapterName());
                onlineTag.setChapterNetId(chapter.getChapterId());
            }
            readOnlineBook(onlineTag, onlineTag.getSourceType());

        }
    }

    /**
     * Returns whether ads are ready. When they are not, it also shows dialog 912.
     */
    private boolean checkAdReady() {
        boolean ready = AdManager.getInstance().isReady();
        if (!ready) {
            showFragmentDialog(912);
        }
        return ready;
    }


    private void handlePayEvent(int eventId) {
        showBatBuyDialog(eventId);
    }

    /**
     * The tag's product id is preferred. The mark's book id is the fallback. With neither, nothing
     * is added.
     */
    private void addToBookShelf() {
        String bookid;
        if (onlineReadManager != null && onlineReadManager.getTag() != null && !TextUtils.isEmpty(onlineReadManager.getTag().getProductId())) {
            bookid = onlineReadManager.getTag().getProductId();
        } else {
            if (currentMark == null) {
                return;
            }
            bookid = String.valueOf(currentMark.getBookId());
        }
        new JSAddToBookShelf(this).addById(bookid, "0");
    }


    /**
     * 展示批量下载视图
     */
    private void showBatDownloadView() {
        // A ViewStub removes itself from the hierarchy on inflate, so a second lookup by the stub
        // id would find nothing. The null check limits this to a single inflation.
        if (bottomBarView == null) {
            bottomBarView = ((ViewStub) findViewById(R.id.read_page_bat_download_view)).inflate();
        }
    }

    private void showPushMsgView() {
        if (mAdvertismentView == null) {
            ((ViewStub) findViewById(R.id.push_msg_stub_view)).inflate();
            mAdvertismentView = findViewById(R.id.push_msg);
            mAdvertismentView.setCallback(this);
        }
    }

    private void refreshAfterPay() {
        showBatDownloadDialog(false);
    }


    /**
     * Runs on the Timer thread. Only the first item for the position is used: its status is reset
     * to 0 and saved, then it is handed to mHandler as message 1208 for display.
     */
    private class AdPollTask extends TimerTask {

        @Override
        public void run() {
            List<AdvItem> items = AdvManager.getInstance(getApplicationContext()).queryByPosition("100101");
            if (items != null && items.size() > 0) {
                AdvItem item = items.get(0);
                if (item != null) {
                    item.setStatus(0);
                    AdvManager.getInstance(getApplicationContext()).updateAdv(item);
                    Message msg = mHandler.obtainMessage();
                    msg.obj = item;
                    msg.what = 1208;
                    mHandler.sendMessage(msg);
                    // Every item shown schedules its own hide message 15000 ms (15 s) later.
                    adTimer2.schedule(new AdHideTask(), 15000L);
                }
            }
        }

    }

    /**
     * Only sends message 1209; the handler does the actual hiding.
     */
    private class AdHideTask extends TimerTask {

        @Override
        public void run() {
            Message msg = mHandler.obtainMessage();
            msg.what = 1209;
            mHandler.sendMessage(msg);
        }

    }

    private class StateFlags {
        boolean loaded;
        boolean visible;
    }
}

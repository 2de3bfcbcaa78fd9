package com.qq.reader.activity;

import android.content.BroadcastReceiver;
import android.content.ServiceConnection;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import com.qq.reader.ad.ClickActionHandler;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.db.handle.DbCallback;
import com.qq.reader.common.debug.DebugLog;
import com.qq.reader.common.drm.DrmHelper;
import com.qq.reader.common.screenadaptation.ScreenAdapter;
import com.qq.reader.common.utils.BookCoverUtil;
import com.qq.reader.common.utils.ReadPageCallback;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.cservice.adv.AdvBannerView;
import com.qq.reader.cservice.adv.AdvManager;
import com.qq.reader.cservice.adv.Advertisement;
import com.qq.reader.cservice.buy.BookBuyHelper;
import com.qq.reader.cservice.download.book.BookDownloadListener;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.cservice.onlineread.helper.OnlineReadHelper;
import com.qq.reader.module.bookchapter.online.OnlineChapterHelper;
import com.qq.reader.module.bookchapter.online.OnlineChapterManager;
import com.qq.reader.module.readpage.ReadPageConfig;
import com.qq.reader.module.readpage.ReadPageFactory;
import com.qq.reader.module.readpage.ReadPageRenderer;
import com.qq.reader.module.readpage.ReadingTimeTracker;
import com.qq.reader.module.readpage.business.endpage.data.controller.EndPageController;
import com.qq.reader.module.readpage.business.endpage.data.log.EndPageLog;
import com.qq.reader.module.readpage.business.endpage.data.welfare.MonthTicketHelper;
import com.qq.reader.module.readpage.business.endpage.data.welfare.WelfareRefreshInfo;
import com.qq.reader.module.readpage.business.endpage.data.welfare.WelfareRefreshListener;
import com.qq.reader.module.readpage.business.endpage.view.EndPageView2;
import com.qq.reader.module.readpage.business.paypage.PayPageHelper;
import com.qq.reader.module.readpage.readerui.PageFooter;
import com.qq.reader.module.readpage.readerui.ReaderPageSwither;
import com.qq.reader.module.readpage.readerui.ReaderPageViewFactory;
import com.qq.reader.module.usercenter.view.LoginDialog;
import com.qq.reader.module.worldnews.WorldNewsManager;
import com.qq.reader.plugin.PluginHelper;
import com.qq.reader.readengine.event.PageAreaHelper;
import com.qq.reader.readengine.event.ReadPageFlowLayerOnClickListener;
import com.qq.reader.readengine.model.QRBook;
import com.qq.reader.view.CommonView;
import com.qq.reader.view.FlipContainerLayout;
import com.qq.reader.view.FlipLayout;
import com.qq.reader.view.HelpScrollLayout;
import com.qq.reader.view.LoadingDialog;
import com.qq.reader.view.PageDialog;
import com.qq.reader.view.PageFixedBottomView;
import com.qq.reader.view.PageListener;
import com.qq.reader.view.PageToolbar;
import com.qq.reader.view.TopbarDialog;
import com.qq.reader.view.dialog.ReaderDialog;
import com.qq.reader.view.reader.PageHeader;
import com.qq.reader.view.reader.ReaderPageReadTimeMissionView;
import com.qq.reader.view.web.WebCallback;
import com.xx.reader.ActivityNavigator;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.xx.reader.report.stat.StatHelper;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.readbase.setting.ReadSettingManager;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;

public class ReaderPageActivity extends ReaderBaseActivity implements ServiceConnection, SensorEventListener, DbCallback,
        DrmHelper.Callback, ScreenAdapter.Callback, ReadPageCallback, BookBuyHelper.BuyListener, BookDownloadListener,
        PayPageHelper.PayListener, ReaderPageSwither.TurnPageListener, WorldNewsManager.Listener, PageListener.Callback,
        ReaderDialog.Listener, WebCallback {

    private final String pageTag;
    Sensor sensor;
    volatile boolean syncFlag;
    public ReaderPageSwither mBookpage;
    public PageFooter mPageFooter;
    private PageHeader pageHeader;
    private CommonView pageMenu;
    private QRBook book;

    private FlipContainerLayout flipContainer;

    private boolean activeViewPending;
    private boolean addHistoryPending;

    private ReaderPageReadTimeMissionView readTimeMissionView;
    private EndPageView2 endPageView;

    private boolean needRefresh;
    private int readType;
    private BroadcastReceiver broadcastReceiver;

    private AdvBannerView adManager2;
    private ImageView activeTextView;

    private boolean endPageFlipping;
    private boolean endPageInitialized;
    private boolean activeTextShown;
    private boolean areaClickEnabled;

    private int explicitSwitchState;
    private int batDownloadCount;

    private PageDialog bottomBar;
    private LoadingDialog loadingDialog;
    private PageToolbar pageToolbar;
    private PageFixedBottomView fixedBottomView;
    private HelpScrollLayout helpScrollLayout;
    private PluginHelper pluginHelper;

    private ReadingTimeTracker mReadPageHelper;
    private OnlineChapterManager onlineChapterManager;
    private final ClickActionHandler adClickHandler;
    private EndPageController endPageController;
    private MonthTicketHelper endPageController2;
    private OnlineReadHelper mOnlineReadHandler;

    /**
     * Runs on the Timer's thread, so the shown advert is handed to mHandler as message 1208
     * instead of touching views here. Only the first advert in the "100101" list is used, and its
     * state is set to 0 and stored before it is shown.
     */
    private class AdvShowTask extends TimerTask {
        @Override
        public void run() {
            List<Advertisement> list = AdvManager.getInstance(ReaderPageActivity.this.getApplicationContext())
                    .getAdvList("100101");
            if (list != null && list.size() > 0) {
                Advertisement advertisement = list.get(0);
                if (advertisement != null) {
                    advertisement.setState(0);
                    AdvManager.getInstance(ReaderPageActivity.this.getApplicationContext()).update(advertisement);
                    Message message = ReaderPageActivity.this.mHandler.obtainMessage();
                    message.obj = advertisement;
                    message.what = 1208;
                    ReaderPageActivity.this.mHandler.sendMessage(message);
                    // Each shown advert schedules its own hide message (1209) 15000 ms later.
                    ReaderPageActivity.this.advTimer.schedule(new AdvHideTask(), 15000L);
                }
            }
        }
    }

    private class AdvHideTask extends TimerTask {
        @Override
        public void run() {
            Message message = ReaderPageActivity.this.mHandler.obtainMessage();
            message.what = 1209;
            ReaderPageActivity.this.mHandler.sendMessage(message);
        }
    }

    private class StateFlags {
        boolean created;
        boolean visible;
    }

    public void initView() {
        // Builds and initialises a ReadPageConfig when the setting manager has no config yet, so
        // the view setup below has a config to read.
        if (ReadSettingManager.getInstance().getConfig() == null) {
            ReadPageConfig noLimitBrowseConfig = new ReadPageConfig();
            noLimitBrowseConfig.init(getApplicationContext());
        }
        boolean hideMenuBar = shouldHideMenuBar();

        ReadPageConfig.viewSetting = AppConfig.ReaderConfig.getViewSetting(getApplicationContext());
        flipContainer = new FlipContainerLayout(this);
        ReaderApplication.timeLog.addSplit("ReaderPageActivity inflate start");
        // The layout is inflated without a parent because flipContainer becomes the content view
        // and serves rootView through its ViewProvider.
        final View rootView = getLayoutInflater().inflate(
                R.layout.readerpage, null);
        ReaderApplication.timeLog.addSplit("ReaderPageActivity inflate end");
        updateRightSize();
        flipContainer.setIsSideFlip(false);
        flipContainer.setRightViewFilpEnable(true);
        flipContainer.setCurrentView(new FlipContainerLayout.ViewProvider() {

            @Override
            public boolean isFlipEnabled() {
                return true;
            }

            @Override
            public boolean isFlipped() {
                return activeViewPending;
            }

            @Override
            public View getCurrentView() {
                // Get Current View.
                return rootView;
            }
        });

        flipContainer.setFlipListener(new FlipLayout.FlipListener() {

            @Override
            public void onTouchDown() {

            }

            @Override
            public void onFlipStart() {

                if (endPageView == null) {
                    return;
                }
                // endPageFlipping makes endPageView.onFlipStart fire once per flip, even if the
                // layout reports several flip starts. It is cleared only when the right view is
                // shown.
                if (!endPageFlipping) {
                    endPageFlipping = true;
                    endPageView.onFlipStart();
                }
            }

            @Override
            public void onFlipOffset(float velocityX) {

            }

            @Override
            public void onFlingLeft(float velocityX) {

            }

            @Override
            public void onFlingRight(float velocityX) {

            }

            @Override
            public void onFlipCancel() {

                if (endPageView == null) {
                    return;
                }
                endPageView.onFlipBack();

            }

            @Override
            public void onFlipEnd() {
                // Once a flip has ended, activeViewPending reports the container as flipped and
                // blocks taps through canTap.
                activeViewPending = true;
                resetAdState();
                if (mReadPageHelper != null) {
                    int bookType = mBookpage
                            .getBookCore().getBookLoader().getBook().getBookType();
                    // Reading time is reported only for book types 1009 and 1003, and 1003 is the
                    // one flagged as epub. A missing book reports net id 0.
                    if (bookType == 1009 || bookType == 1003) {
                        boolean isEpub = bookType == 1003;
                        long bookReadTime = mPageFooter.getReadingTime();
                        mReadPageHelper.report(
                                book != null ? book
                                        .getBookNetId() : 0, isEpub, bookReadTime, onlineChapterManager != null && onlineChapterManager.getChapterHelper().getBookInfo().isFinished());
                    }
                }
            }

            @Override
            public void onRightViewShow() {
                if (mReadPageHelper != null) {
                    mReadPageHelper.reset();
                }
                addHistoryPending = true;
                // needRefresh records that end-page mode is already on, so setEndPageMode runs
                // only on the change from hidden to shown, not on every repeated show callback.
                if (!needRefresh) {
                    setEndPageMode(addHistoryPending);
                }
                needRefresh = true;
                endPageFlipping = false;
            }

            @Override
            public void onRightViewHide() {
                addHistoryPending = false;
                // Mirrors onRightViewShow: end-page mode is switched off only if it was switched
                // on, so the saved download-button visibility is restored exactly once.
                if (needRefresh) {
                    setEndPageMode(addHistoryPending);
                }
                needRefresh = false;
            }
        });

        flipContainer.setOnTapListener(new FlipLayout.OnTapListener() {

            @Override
            public boolean canTap() {
                return !activeViewPending;
            }
        });

        ReaderApplication.timeLog.addSplit("ReaderPageActivity setContentView s");
        setContentView(flipContainer);
        ReaderApplication.timeLog.addSplit("ReaderPageActivity setContentView e");
        // findViewById only finds these views after setContentView has attached flipContainer, so
        // this order must stay.
        mBookpage = findViewById(R.id.pagetext);

        if (null == mBookpage) {
            Logger.e("ReadPageLog", "mBookPage is null");
        }
        mBookpage.setHandler(getHandler());
        mBookpage.initPageLayers();
        ReaderApplication.timeLog.addSplit("ReaderPageActivity initPageLayers");

        mBookpage.setFactory(new ReaderPageViewFactory(getApplicationContext(), this));
        ReaderApplication.timeLog.addSplit("ReaderPageActivity setFactory");

        mBookpage.setViewMode(AppConfig.ReaderConfig.getViewMode(getApplicationContext()));

        mBookpage.setTurnPageListener(this);
        pageHeader = findViewById(R.id.page_header);


        adManager2 = new AdvBannerView(new AdvBannerView.ReadTimeListener() {
            @Override
            public boolean isHidden() {
                return false;
            }
        });
        mBookpage.getBookCore().getLayerManager().setAdvBannerView(adManager2);

        readTimeMissionView = (ReaderPageReadTimeMissionView) rootView.findViewById(R.id.view_read_time_mission);
        readTimeMissionView.setActivity(this);

        mPageFooter = (PageFooter) findViewById(R.id.pagefooter);
        fixedBottomView = (PageFixedBottomView) findViewById(R.id.page_fixed_bottom_view);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The footer is given the full display size from the window metrics, together with the
        // header, fixed bottom view and mission view it coordinates.
        mPageFooter.init(this, dm.widthPixels, dm.heightPixels, mBookpage.getBookCore(), pageHeader, fixedBottomView, readTimeMissionView, mHandler);


        fixedBottomView.init(this, mHandler, mBookpage.getBookCore(), hideMenuBar);
        mBookpage.setFixedBottomView(fixedBottomView);
        ReaderApplication.timeLog.addSplit("ReaderPageActivity mPageFooter.init");

        mBookpage.setPageChangeListener(mPageFooter);

        mBookpage.getmPageContext().setFlowLayerOnClickListener(new ReadPageFlowLayerOnClickListener() {
            @Override
            public boolean handleClick(int eventId, Bundle data) {
                // Event 1000 loads the chapter and returns true; events 1001 and 1002 always fall
                // through to return false.
                if (eventId == 1000) {
                    loadChapter(false);
                    Logger.i("ReadPageLog", Logger.formatLogMsg("initView", "ReadPageFlowLayerOnClickListener.handleClick", "EVENT_ACTIVE"));
                    // when call onCLick method, return has not any
                    // significance
                    return true;
                } else if (eventId == 1001) {
                    Logger.i("ReadPageLog", Logger.formatLogMsg("initView", "ReadPageFlowLayerOnClickListener.handleClick", "EVENT_ACTIVETEXT_APPEAR"));
                    try {
                        // The hint image is added only once per activity. After it is shown,
                        // activeTextShown also stops tap areas from turning pages.
                        if (activeTextShown)
                            return false;
                        float x = data.getFloat("x");
                        float y = data.getFloat("y");
                        FrameLayout.LayoutParams para = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.WRAP_CONTENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT);
                        para.gravity = Gravity.LEFT | Gravity.TOP;
                        // The hint is placed at the x/y carried in the event bundle, measured from
                        // the top-left of the content area.
                        para.leftMargin = (int) x;
                        para.topMargin = (int) y;
                        addContentView(activeTextView, para);


                        // Pulses between 10% and full opacity, 500 ms each way, reversing forever
                        // until the view is removed.
                        final AlphaAnimation alphaAnim = new AlphaAnimation(
                                0.1f, 1.0f);
                        alphaAnim.setDuration(500);
                        alphaAnim.setRepeatCount(Animation.INFINITE);
                        alphaAnim.setRepeatMode(Animation.REVERSE);
                        activeTextView.setAnimation(alphaAnim);
                        alphaAnim.start();
                        activeTextShown = true;
                        // Records in the app config that the hint has been shown.
                        AppConfig.ReadTipConfig.setActiveTextShown(getApplicationContext());
                    } catch (Throwable e) {
                    }
                } else if (eventId == 1002) {
                    Logger.i("ReadPageLog", Logger.formatLogMsg("initView", "ReadPageFlowLayerOnClickListener.handleClick", "EVENT_PAGE_PAINT_CONTEXT_ONCLICK"));
                    handleAuthorIconClick(data);
                }

                return false;
            }
        });



        // Checks run in a fixed order: the enabled flag, then an ongoing page turn, then the back
        // area, then the ad banner, then clickable content, and finally the tap zones. Only a
        // click taken by dispatchClick returns true.
        mBookpage.setOnAreaClickListener(new ReaderPageSwither.OnAreaClickListener() {
            @Override
            public boolean onAreaClick(View view, MotionEvent event) {
                if (!areaClickEnabled) {
                    return false;
                }
                if(mBookpage.isTurningPage()){
                    return false;
                }
                // A back-area hit leaves the page and reports event_A6 with the book id as a small
                // JSON object in x5.
                if(mBookpage.getmPageContext().getBackArea().isHit(event)){
                    back(false);
                    HashMap<String, String> hashMap = new HashMap();
                    hashMap.put("x2", "3");
                    hashMap.put("x5", "{\"bid\":" + getBookNetID() + "}");
                    StatHelper.report("event_A6", hashMap);
                    return false;
                }
                // A click on the ad banner is consumed here. A user who is not logged in is shown
                // the login dialog instead.
                if(adManager2 != null && adManager2.handleClick(event)){
                    if(!BookCoverUtil.isLogin()){
                        LoginDialog loginDialog = new LoginDialog(ReaderPageActivity.this);
                        loginDialog.show();
                    }
                    return false;
                }

                int x = (int) event.getX();
                int y = (int) event.getY();

                if (!((ReaderPageSwither) view).dispatchClick(x, y)) {
                    if (activeTextShown) {
                        return false;
                    }
                    // 0: next page, 1: previous page, 2: menu
                    int area = PageAreaHelper.getArea(view,
                            event.getX(), event.getY());
                    // Area 0 goes to the next page and area 2 opens the menu. Area 1 goes back a
                    // page unless the left-tap-forward setting makes it turn forward. Page turns
                    // go through adClickHandler, which receives the chapter id and the turn to
                    // perform.
                    switch (area) {
                        case 0:
                            adClickHandler.handlePageClick(
                                    mHandler,
                                    getBookNetID(),
                                    mBookpage
                                            .getBookCore()
                                            .getLayerManager().getCurrentChapterId(),
                                    () -> nextPage());
                            return false;
                        case 2:
                            openOptionsMenu();
                            RDM.stat("event_B2", null, ReaderPageActivity.this);
                            return false;
                        case 1:
                            if (AppConfig.ReaderConfig.isLeftTapTurnsForward(getApplicationContext())) {
                                mBookpage.turnForward();
                            } else {
                                adClickHandler.handlePageClick(
                                        mHandler,
                                        getBookNetID(),
                                        mBookpage
                                                .getBookCore()
                                                .getLayerManager().getCurrentChapterId(),
                                        () -> lastPage());
                            }
                            return false;
                        default:
                            return false;
                    }
                }
                return true;
            }

        });

        mBookpage.setOnMiddleTouchListener(new ReaderPageSwither.OnMiddleTouchListener() {

            @Override
            public boolean onMiddleTouch(int x) {
                // Sliding in the middle changes brightness only when automatic brightness is off.
                if (!(AppConfig.ReaderConfig.isAutoBrightness(getApplicationContext()))) {
                    BookCoverUtil.adjustBrightness(ReaderPageActivity.this, x);
                }
                return false;
            }
        });


        mBookpage.getBookCore().setHandler(mHandler);
        mBookpage.getBookCore().getBookLoader().setDbCallback(this);

        endPageView = new EndPageView2(this);
        mBookpage.setEndPageView(endPageView);

        if (ReadPageFactory.getRenderer() instanceof ReadPageRenderer) {
            mBookpage.addPageLayer(ReadPageFactory.getRenderer());
        }
        // The end-page controller, month-ticket helper and online-read helper are created only
        // while endPageInitialized is false.
        if (!endPageInitialized) {
            endPageController = new EndPageController(this);
            mBookpage.getTopPage()
                    .addLayer(endPageController.getView());
            endPageController2 = new MonthTicketHelper(new WelfareRefreshListener() {

                @Override
                public void allSubRefresh(WelfareRefreshInfo welfareRefreshInfo) {
                    // Both refresh callbacks reopen the book from the OnlineTag with the given
                    // open type, and log and do nothing if the info or tag is null.
                    if (welfareRefreshInfo == null) {
                        EndPageLog.error("ReadPageLog", "allSubRefresh welfareRefreshInfo is null");
                        return;
                    }
                    OnlineTag onlineTag = welfareRefreshInfo.getOnlineTag();
                    if (onlineTag == null) {
                        EndPageLog.error("ReadPageLog", "allSubRefresh onlineTag is null");
                        return;
                    }
                    readOnlineBook(onlineTag, welfareRefreshInfo.getOpenType());
                }

                @Override
                public void monthTicketRefresh(WelfareRefreshInfo welfareRefreshInfo) {
                    if (welfareRefreshInfo == null) {
                        EndPageLog.error("ReadPageLog", "monthTicketRefresh welfareRefreshInfo is null");
                        return;
                    }
                    OnlineTag onlineTag = welfareRefreshInfo.getOnlineTag();
                    if (onlineTag == null) {
                        EndPageLog.error("ReadPageLog", "monthTicketRefresh onlineTag is null");
                        return;
                    }
                    readOnlineBook(onlineTag, welfareRefreshInfo.getOpenType());
                }

                @Override
                public void showBackToast(String content) {
                    // Empty or null toast text is logged and not shown.
                    if (TextUtils.isEmpty(content)) {
                        EndPageLog.error("ReadPageLog", "showBackToast text is null or empty");
                        return;
                    }
                    showToast(content);
                }
            });
            mOnlineReadHandler = new OnlineReadHelper();
        }
    }

    /**
     * Acts only on the author-words icon event type in the bundle. The stat is sent even when
     * opening the author page throws.
     */
    private void handleAuthorIconClick(final Bundle data) {
        if (data != null
                && "READER_PAGE_AUTHOR_WORDS_ICON_ONCLICK"
                .equals(data
                        .getString("PARA_READER_PAGE_CONTEXT_ONCLICK_EVENT_TYPE"))) {
            String authorId = data
                    .getString("AUTHORPAGE_KEY_AUTHORID");
            String authorName = data
                    .getString("AUTHORPAGE_KEY_AUTHOR_NAME");
            String avatarUrl = data
                    .getString("AUTHORPAGE_KEY_AVATAR_URL");
            String actionUrl = "uniteqqreader://nativepage/authors/mainpage?authorId=%s&realname=%s&iconUrl=%s";
            actionUrl = String.format(actionUrl, authorId, authorName, avatarUrl);
            try {
                ActivityNavigator.openAuthorPage(this, authorId);
            } catch (Exception e) {
                e.printStackTrace();
            }

            HashMap<String, String> params = new HashMap();
            params.put("origin", "5");
            RDM.stat("event_D139", params, ReaderApplication.getApplicationImp());
        }
    }

    /**
     * Entering the end page saves the download button's visibility in batDownloadCount before
     * hiding it, and leaving restores that saved value. Calls must therefore alternate true/false;
     * a second true would save GONE and the button would stay hidden after leaving. Before any
     * save the field is 0, which is View.VISIBLE.
     */
    private void setEndPageMode(boolean isEndPage) {
        // For readType 1 books that have a batch download id above 0, batch download is disabled
        // while on the end page and re-enabled on leaving.
        if (readType == 1) {
            if (onlineChapterManager != null) {
                OnlineChapterHelper onlineTaskHandler = onlineChapterManager
                        .getChapterHelper();
                if (onlineTaskHandler != null && onlineTaskHandler.getBookInfo().getBatchDownloadId() > 0L) {
                    getTopbarDialog().setBatchDownloadEnabled(!isEndPage);
                }
            }
        }
        TopbarDialog topbarDialog = getTopbarDialog();
        if (topbarDialog != null) {
            ImageView downloadBtn = topbarDialog.getDownloadView();
            if (downloadBtn != null) {
                if (isEndPage) {
                    batDownloadCount = downloadBtn.getVisibility();
                    DebugLog.log((Object) ("readerdev*mDownloadViewVisibility*" + batDownloadCount));
                    downloadBtn.setVisibility(View.GONE);
                } else {
                    DebugLog.log((Object) ("readerdev*handToolsOnEndPage*" + batDownloadCount));
                    downloadBtn.setVisibility(batDownloadCount);
                }
            }
        }
    }
}

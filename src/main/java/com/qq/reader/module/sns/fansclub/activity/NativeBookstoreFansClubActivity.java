/*
 * Drives a book's fans club page: a sticky header, a pager of three tabs, a floating comment
 * button, a daily-task bar and a sign-in button. Setup follows the intent extras. onBeforeInit
 * reads cType. loadTabs reads bookId, may sign in at once and binds the header. onPostInit reads
 * the remaining extras, may submit a pending comment and registers the login receiver. Sign-in
 * results go through signInCallback to the button texts, stats and a new fetch of today's task
 * status. Header refreshes set the sign-in mode and may start a milestone check. Comment publisher
 * messages reach handleMessageImp, which patches the first tab's feed.
 */
package com.qq.reader.module.sns.fansclub.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.core.app.NotificationCompat;

import com.qq.reader.activity.NativeBookStoreStickyBaseActivity;
import com.qq.reader.common.emotion.CommentPublisher;
import com.qq.reader.common.reddot.RedDotManager;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragment;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.qweb.fragment.BaseFragment;
import com.qq.reader.module.sns.fansclub.dialog.FansClubMilestoneHelper;
import com.qq.reader.module.sns.fansclub.dialog.FansSignInHelper;
import com.qq.reader.module.sns.fansclub.fragments.NativeFragmentOfFansClubBase;
import com.qq.reader.module.sns.fansclub.fragments.NativeFragmentOfFansClubTabFeed;
import com.qq.reader.module.sns.fansclub.item.FansclubHeaderItem;
import com.qq.reader.module.sns.fansclub.loader.DailyTaskDataCache;
import com.qq.reader.module.sns.fansclub.pages.NativeServerPageOfFansClubTabFeed;
import com.qq.reader.module.sns.fansclub.task.FansTodayStatusTask;
import com.qq.reader.module.sns.fansclub.views.AlphaAnimView;
import com.qq.reader.module.sns.fansclub.views.FansclubHeaderWrapper;
import com.qq.reader.module.sns.fansclub.views.TranslateRightAnimView;
import com.qq.reader.module.topiccomment.card.TopicCommentHotCard;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.ProgressDialogHelper;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.sticky.OnScrollChangedListener;
import com.qq.reader.view.sticky.ScrollableLayout;
import com.tencent.qmethod.pandoraex.monitor.ReceiverMonitor;
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.xx.reader.common.Constant;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderDBTask;
import com.ixlefen.component.task.ordinal.ReaderShortTask;
import com.ixlefen.skinengine.SkinnableBitmapDrawable;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书粉页面
 *
 * @see NativeBookStoreStickyBaseActivity
 */
public class NativeBookstoreFansClubActivity extends NativeBookStoreStickyBaseActivity {

    /**
     * Background behind the title bar; initViews sizes it to the title bar height plus the status
     * bar height so it also covers the status bar.
     */
    private View titleBarBg;
    private View headerBgView;
    /**
     * Floating comment button; onPageSelected hides it on tab 2, and it reacts to list scroll
     * state through onListScrollStateChanged.
     */
    protected AlphaAnimView submitButton;
    /**
     * Daily-task bar; filled by showDailyTaskBar from the today-status response and hidden
     * together with submitButton on tab 2.
     */
    protected TranslateRightAnimView todayTaskGroup;
    /**
     * Its text always mirrors FansSignInHelper.getButtonText() and is refreshed in initViews,
     * onResume, onRefreshHeaderSuccess and signInCallback.
     */
    protected TextView signButton;
    private FansclubHeaderWrapper headerWrapper;
    /**
     * Title-bar copy of the sign-in button, sharing its click listener; it starts fully
     * transparent and becomes opaque only when the sticky layout reaches its maximum scroll.
     */
    private TextView headerRightButton;
    /**
     * Header data model, created once in loadTabs and filled by onRefreshHeaderSuccess;
     * reportResult and checkMilestone read it afterwards.
     */
    private FansclubHeaderItem headerItem;

    /**
     * Comes from the CTYPE extra and defaults to 0; every stat here maps cType 9 to origin "1" and
     * all other values to "0".
     */
    protected int cType = 0;
    /**
     * Set in loadTabs (defaulting to 0) and again in onPostInit; also narrowed to int to serve as
     * the notification id.
     */
    protected long bookId;
    protected String bookName;
    protected String authorName;
    /**
     * Read from the "isfrom" extra in onPostInit with default -1; only the value 8 makes
     * onPostInit publish a comment from the intent.
     */
    protected int sourceFrom =  -1;
    // index of the selected tab
    protected int pageType = 0;
    /**
     * True when the intent asked for automatic sign-in; while set, header refreshes leave the
     * sign-in mode that loadTabs chose unchanged.
     */
    private boolean autoSign;

    @Override
    protected int getLayoutId() {
        return R.layout.nativebookstore_fansclub_layout;
    }

    /**
     * Replaced on each use: onPostInit creates one for source 8, and onActivityResult creates one
     * for each non-delete result of request 1002.
     */
    private CommentPublisher commentPublisher = null;

    /**
     * Records on a background task when the user opened the task page, keyed by the book id
     * string. For bookId 12345 the key is "12345" and the value is
     * {"bookid":12345,"enter_time":<millis>}. fetchTodayStatus reads this entry back to decide
     * whether the task tips are shown.
     */
    private void saveEnterTime() {
        ReaderShortTask task = new ReaderShortTask() {
            @Override
            public void run() {
                super.run();
                JSONObject object = new JSONObject();
                try {
                    object.put("bookid", bookId);
                    object.put("enter_time", System.currentTimeMillis());
                    DailyTaskDataCache.getInstance().write(String.valueOf(bookId),
                            object.toString());
                } catch(JSONException ex) {
                    // A JSON failure only skips the write, so the tips logic then behaves as if
                    // the page had never been opened.
                    ex.printStackTrace();
                }
            }
        };
        ReaderTaskHandler.getInstance().addTask(task);
    }

    /**
     * Binds the task bar only when the response code is 0. optInt returns 0 for a missing key, so
     * a response without "code" counts as success. Missing counts bind as 0 and a missing icon as
     * an empty string.
     */
    private void showDailyTaskBar(JSONObject json, boolean isTipsShow) {
        if(json == null) {
            return;
        }

        int errorCode = json.optInt("code");

        if(errorCode == 0) {
            String tapIcon = json.optString("activityTaskIcon");

            int finishedCount = json.optInt("dailyTaskFinishedCount");
            int taskCount = json.optInt("dailyTaskCount");

            TranslateRightAnimView.DailyTaskBean bean = new TranslateRightAnimView.DailyTaskBean();

            bean.tipsImageUrl = tapIcon;
            bean.doneCount = finishedCount;
            bean.totalCount = taskCount;
            bean.tipsVisible = isTipsShow;

            // The activity is passed as context together with the bean; isTipsShow comes from the
            // cached enter time, not from the server.
            todayTaskGroup.bindData(this, bean);
        }
    }

    /**
     * Shows the guide overlay at most until it is dismissed: it needs Constant.flagP and no stored
     * "fans_guide_718" dot. Tapping the button stores that dot, so later visits skip the guide.
     */
    private void showFansGuide() {
        if(Constant.flagP && !RedDotManager.getInstance().hasDot("fans_guide_718")) {
            final View guideView = findViewById(R.id.guide_container);
            if (guideView != null) {
                guideView.setVisibility(View.VISIBLE);
                guideView.findViewById(R.id.fans_guide_iknow)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick (View v){
                                RedDotManager.getInstance().addDefaultDot("fans_guide_718");
                                guideView.setVisibility(View.GONE);
                                EventTrackAgent.onClick(v);
                            }
                        });
            }
        }
    }

    /**
     * hides the guide of the hot topic card on the first tab, if it is shown
     */
    private void refreshHotTopicCard() {
        TopicCommentHotCard card;
        NativePageFragment fragment = getFragment(0);
        NativeBasePage page;
        // The page is assigned inside the condition; the method returns quietly when tab 0 has no
        // fragment yet or the fragment holds no page.
        if(fragment == null || (page = fragment.mHoldPage) == null) return;
        HashMap<String, BaseCard> map = page.getCardMap();
        if(map != null) {
            // The card is found by its map key and used only if it really is a
            // TopicCommentHotCard.
            BaseCard baseCard = map.get("topicHot");
            if (baseCard != null && baseCard instanceof TopicCommentHotCard) {
                card = (TopicCommentHotCard) baseCard;
                card.hideGuideIfNeeded();
            }
        }
    }

    /**
     * Runs after a sign-in request ends. It copies the helper's new button text to both buttons,
     * sends a stat for mode 1 or 2 only, then fetches today's status again so the task bar shows
     * the counts after sign-in.
     */
    private FansSignInHelper.SignInCallback signInCallback = new FansSignInHelper.SignInCallback() {
        @Override
        public void onFinish() {
            signButton.setText(FansSignInHelper.getButtonText());
            headerRightButton.setText(FansSignInHelper.getButtonText());
            if(FansSignInHelper.getMode() == 1) {
                RDM.stat("event_Z255", null, ReaderApplication.getApplicationImp());
            } else if(FansSignInHelper.getMode() == 2) {
                RDM.stat("event_Z257", null, ReaderApplication.getApplicationImp());
            }
            fetchTodayStatus();
        }
    };

    /**
     * Reads only cType. When extras are null or lack CTYPE, cType keeps its default 0, which later
     * flows into the header wrapper, sign-in and stats.
     */
    @Override
    protected void onBeforeInit() {
        super.onBeforeInit();
        Bundle b = intentExtras;
        if(b != null) {
            cType = b.getInt("CTYPE", 0);
        }
    }

    /**
     * Always hands bookId back to the caller under "bid" with RESULT_OK, whether the page was
     * closed by back or by code.
     */
    @Override
    public void finish () {
        Intent data = new Intent();
        data.putExtra("bid", bookId);
        setResult(RESULT_OK, data);
        super.finish();
    }

    /**
     * Finds and wires the floating button, task bar, header, title bar background, both sign-in
     * buttons and the scroll listener, then sends the entry stat and may show the guide.
     */
    @Override
    protected void initViews() {
        super.initViews();
        titleView.setDefaultTypeFace();
        submitButton = findViewById(R.id.fansclub_submit);
        titleBarBg = findViewById(R.id.fansclub_titlebar_bg);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Logged-in path, checked in order: comment-blocked users stop here, then banned
                // users stop with a toast, then users the feed page marks as lacking rights get a
                // dialog. The early returns skip the Z283 stat but still track the click.
                // Logged-out users are sent to login with code 13 and the stat is still sent.
                if(LoginManager.isLogin()) {
                    if(Utility.isCommentBlocked(NativeBookstoreFansClubActivity.this)) {
                        EventTrackAgent.onClick(v);
                        return;
                    }
                    NativePageFragment fragment = getCurrentFragment();
                    if (fragment != null) {
                        NativeBasePage page = fragment.mHoldPage;
                        if (page instanceof NativeServerPageOfFansClubTabFeed) {
                            NativeServerPageOfFansClubTabFeed serverPage = (NativeServerPageOfFansClubTabFeed) page;
                            // The ban data comes from the current feed page, so these checks apply
                            // only when the current tab holds a NativeServerPageOfFansClubTabFeed;
                            // other tabs go straight to the editor.
                            if(Utility.checkBannedAndToast(serverPage.isBlack, serverPage.blackExpireTime)) {
                                EventTrackAgent.onClick(v);
                                return;
                            }
                            // checkResult false means the page reports no right to comment; the
                            // page's fan limit and level are passed to the dialog.
                            if (!serverPage.checkResult) {
                                long fansLimit = serverPage.fansLimit;
                                int fansLevel = serverPage.fansLevel;
                                showNotHasRight2CommentTipDialog(fansLimit, fansLevel);
                                EventTrackAgent.onClick(v);
                                return;
                            }
                        }
                    }

                    showCommentEditor();
                } else {
                    startLogin(13);
                }

                HashMap<String, String> statParams = new HashMap<>();
                statParams.put("origin", cType == 9 ? "1" : "0");
                // pageType is the last tab reported by onPageSelected, sent as its index, e.g. "1"
                // for the second tab.
                statParams.put("type", "" + pageType);
                RDM.stat("event_Z283", statParams, ReaderApplication.getApplicationImp());

                EventTrackAgent.onClick(v);
            }
        });

        todayTaskGroup = findViewById(R.id.fansclub_today_task_group);
        todayTaskGroup.setOnChildClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();

                // Only the entrance and gift children open the task page; clicks on any other
                // child are only tracked.
                if(id == R.id.fansclub_task_entrance || id == R.id.fansclub_taskgift) {
                    // 跳转书粉任务页面
                    saveEnterTime();
                    todayTaskGroup.setTipsVisible(
                            NativeBookstoreFansClubActivity.this, false);
                    JumpActivityUtil.goFansTaskPage(NativeBookstoreFansClubActivity.this,
                            bookId, cType, null);
                    HashMap<String, String> params = new HashMap<>();
                    params.put("origin", cType == 9 ? "1" : "0");
                    RDM.stat("event_Z284", params, ReaderApplication.getApplicationImp());
                }
                EventTrackAgent.onClick(v);
            }
        });

        // The wrapper wraps the sticky header layout and keeps cType; loadTabs and
        // onRefreshHeaderSuccess bind data to it, and onDestroy releases it.
        headerWrapper = new FansclubHeaderWrapper(headerLayout, cType);
        headerBgView = headerLayout.findViewById(R.id.fansclub_header_bg);
        headerBgView.setBackgroundColor(getResources().getColor(com.xx.pay.R.color.skin_set_fansclub_and_task_color));

        ViewGroup.LayoutParams titleParams = titleBar.getLayoutParams();
        // The title bar's own LayoutParams object gets its height raised by the status bar height
        // and is then given to titleBarBg. With a 48px bar and a 75px status bar, the background
        // becomes 123px tall.
        titleParams.height += getStatusBarHeightDP();
        titleBarBg.setLayoutParams(titleParams);

        titleBarBg.setBackgroundColor(getResources().getColor(com.xx.pay.R.color.skin_set_fansclub_and_task_color));

        // 签到按钮的点击事件
        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(FansSignInHelper.getMode() == 1) {
                    HashMap<String, String> statParam = new HashMap<>();
                    statParam.put("origin", cType == 9 ? "1" : "0");
                    statParam.put("bid", "" + bookId);
                    RDM.stat("event_Z256", statParam, ReaderApplication.getApplicationImp());
                } else if(FansSignInHelper.getMode() == 2) {
                    RDM.stat("event_Z258", null, ReaderApplication.getApplicationImp());
                } else if(FansSignInHelper.getMode() == 0) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("origin", cType == 9 ? "1" : "0");
                    params.put("type", "" + pageType);
                    RDM.stat("event_Z262", params, ReaderApplication.getApplicationImp());
                }

                FansSignInHelper.signIn(
                        NativeBookstoreFansClubActivity.this, bookId, cType, signInCallback);
                EventTrackAgent.onClick(v);
            }
        };

        headerRightButton = findViewById(com.xx.pay.R.id.profile_header_right_button);
        headerRightButton.setText(FansSignInHelper.getButtonText());
        headerRightButton.setOnClickListener(l);
        headerRightButton.setVisibility(View.VISIBLE);
        // The button is laid out and visible but transparent; only the scroll listener below
        // changes its alpha.
        headerRightButton.setAlpha(0);

        ScrollableLayout scrollableLayout = findViewById(R.id.scrollable_layout);
        scrollableLayout.addOnScrollChangedListener(new OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int y, int oldY, int maxY) {
                // Alpha snaps only at the ends. At y >= maxY it becomes 1, and at y <= 0 it
                // becomes 0. Between them it keeps its last value: after reaching maxY=300 and
                // scrolling back to 150 it stays opaque until y reaches 0.
                if(y >= maxY) {
                    headerRightButton.setAlpha(1f);
                } else if(y <= 0) {
                    headerRightButton.setAlpha(0f);
                }
            }
        });


        signButton = findViewById(R.id.sign_button);
        signButton.setText(FansSignInHelper.getButtonText());
        signButton.setOnClickListener(l);

        // A translucent title bar lets titleBarBg, painted in the skin color, show through behind
        // it.
        titleBar.setBackgroundColor(getResources().getColor(R.color.translucent));
        refreshLayout.setRefreshAnimationStyle(1);
        refreshLayout.setBackgroundColor(getResources().getColor(com.xx.pay.R.color.skin_set_fansclub_and_task_color));
        // Entry stat; sourceFrom, pageType and bookId are sent with whatever values they hold when
        // initViews runs.
        HashMap<String, String> params = new HashMap<>();
        params.put("origin", cType == 9 ? "1" : "0");
        params.put("source", "" + sourceFrom);
        params.put("type", "" + pageType);
        params.put("bid", "" + bookId);
        RDM.stat("event_Z263", params, ReaderApplication.getApplicationImp());
        showFansGuide();
    }

    /**
     * Returns the top-left pixel of the drawable's bitmap, taken from BitmapDrawable.getBitmap or
     * from SkinnableBitmapDrawable.b().
     */
    public int getSkinColor(int resId) {
        Drawable drawable = getResources().getDrawable(resId);
        Bitmap bitmap = null;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable instanceof SkinnableBitmapDrawable) {
            bitmap = ((SkinnableBitmapDrawable) drawable).b();
        }
        return bitmap.getPixel(0, 0);
    }

    /**
     * Returns a size in pixels, not dp, read from the system "status_bar_height" dimen. If the
     * lookup throws, it falls back to 25dp rounded to pixels: at density 3, 25*3+0.5 = 75.5, which
     * becomes 75.
     */
    public int getStatusBarHeightDP() {
        int result = 0;
        try {
            int resourceId = Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android");
            result = Resources.getSystem().getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            result = (int) (25 * metrics.density + 0.5);
        }
        return result;
    }

    @Override
    public int getTitleBarColor() {
        // Translucent, so the colored titleBarBg behind the bar sets the visible color.
        return getResources().getColor(R.color.translucent);
    }

    /**
     * Exposes the header wrapper built in initViews; it is null before initViews runs.
     */
    public FansclubHeaderWrapper getmHeaderWrapper() {
        return headerWrapper;
    }

    /**
     * Dereferences intentExtras without a null check. onNewIntent finishes the activity before
     * reaching this method when the new intent has no extras.
     */
    @Override
    protected void onPostInit() {
        super.onPostInit();
        Bundle b = intentExtras;
        sourceFrom = b.getInt("isfrom", -1);
        bookId = b.getLong("URL_BUILD_PERE_BOOK_ID");
        bookName = b.getString("PARA_TYPE_BOOK_NAME");
        authorName = b.getString("PARA_TYPE_AUTHOR_NAME");
        // Only for source 8 is a publisher created and the latest intent passed to
        // submitComment.
        if(sourceFrom == 8) {
            // Posts go through mHandler, so the publisher's results arrive in handleMessageImp as
            // messages 6000014, 6000015 and 6000021.
            commentPublisher = new CommentPublisher(mHandler, bookId, bookName, cType) {
                @Override
                public void onCommentPosted(final String content, final String bookId) {
                    onCommentSubmitted(content, bookId);
                }

                // Cancels the previous notification for the given book id, then builds a new one
                // unless type is 30. The title is a fixed prefix plus the book name, falling back
                // to the header title when the name is empty. Only type 31 gets a ticker and text:
                // the failed count followed by a fixed suffix; other types leave both null. The
                // new notification's id comes from the activity's bookId field, not the parameter.
                @Override
                public void reportResult(Context ctx, byte type, long bookId,
                                         String bookName, int failCount) {
                    NotificationManager notificationManager = (NotificationManager)
                            ctx.getSystemService(NOTIFICATION_SERVICE);
                    if (notificationManager != null) {
                        notificationManager.cancel((int) bookId);
                    }
                    if(TextUtils.isEmpty(bookName) && headerItem != null) {
                        bookName = headerItem.getTitle();
                    }
                    bookName = "书友圈:" + bookName;
                    Notification notification = null;
                    // 30: no notification is shown
                    if (type != 30) {
                        String ticker1;
                        if (type == 31) {
                            ticker1 = getFailedTaskCount(
                                    String.valueOf(NativeBookstoreFansClubActivity.this.bookId), failCount)
                                    + "条书评发送失败";
                        } else {
                            ticker1 = null;
                        }
                        NotificationCompat.Builder builder = Utility.createNotificationBuilder(ctx);
                        builder.setTicker(ticker1);
                        builder.setContentTitle(bookName);
                        builder.setContentText(ticker1);
                        builder.setContentIntent(null);
                        notification = builder.build();
                        // Auto-cancel removes the notification when the user taps it; no content
                        // intent is set.
                        notification.flags |= Notification.FLAG_AUTO_CANCEL;
                        notificationManager.notify((int) NativeBookstoreFansClubActivity
                                .this.bookId, notification);
                    }
                }
            };
            // Submits whatever comment data the current intent carries; only source 8 reaches this
            // call.
            commentPublisher.submitComment(getIntent());
        }
        // Registration is paired with the unregister call in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.xx.reader.loginok");
        ReceiverMonitor.registerReceiver(this, loginReceiver, filter);
    }

    /**
     * Switches to the first tab and adds the posted comment to the feed page locally, so it shows
     * before any server reply. The second argument, named commentId here, is whatever the
     * publisher passes as its second string. It does nothing if tab 0 has no fragment or a
     * different page type.
     */
    private void onCommentSubmitted(final CharSequence content, final String commentId) {
        viewPager.setCurrentItem(0);
        NativePageFragment fragment = getFragment(0);
        if(null == fragment) {
            return;
        }
        NativeBasePage page = fragment.mHoldPage;
        if (page instanceof NativeServerPageOfFansClubTabFeed) {
            NativeServerPageOfFansClubTabFeed serverPageOfFansClubTabFeed = (NativeServerPageOfFansClubTabFeed) page;
            serverPageOfFansClubTabFeed.addLocalComment(commentId, content.toString());
            fragment.refresh();
        }
    }

    /**
     * On a successful login broadcast, updates every pager fragment that is a
     * NativeFragmentOfFansClubBase. Positions whose fragment is not created yet return null and
     * fail the instanceof check, so they are skipped.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean b = intent.getBooleanExtra("loginSuccess", false);
            if (b) {
                int count = pagerAdapter.getCount();
                for (int i = 0; i < count; i++) {
                    BaseFragment fragment = pagerAdapter.getFragmentOrNull(i);
                    if (fragment instanceof NativeFragmentOfFansClubBase) {
                        ((NativeFragmentOfFansClubBase) fragment).onUpdate();
                    }
                }
            }
        }
    };

    /**
     * Requests today's task status for the book and cType. On data, it decides tip visibility from
     * the cached enter time, then binds the bar on the UI thread. Connection errors and parse
     * failures leave the bar as it was.
     */
    private void fetchTodayStatus() {
        FansTodayStatusTask task = new FansTodayStatusTask(new ReaderJSONNetTaskListener() {

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask protocolTask, String json,
                                                long contentLength) {
                if(!TextUtils.isEmpty(json)) {
                    try {
                        String cacheData = DailyTaskDataCache.getInstance().read(
                                String.valueOf(bookId));

                        // Tips default to visible when there is no cached entry or it cannot be
                        // parsed; otherwise they show only when compareWithToday returns a
                        // negative value for the cached time.
                        boolean isTipsShow = true;
                        if(!TextUtils.isEmpty(cacheData)) {
                            try {
                                JSONObject cacheObj = new JSONObject(cacheData);
                                long enterTime = cacheObj.optLong("enter_time");
                                isTipsShow = Utility.compareWithToday(enterTime) < 0;
                            } catch(JSONException ex) {
                                ex.printStackTrace();
                            }
                        }

                        // Parsing happens on the callback thread; only the view binding is posted
                        // to the UI thread.
                        JSONObject jsonObject = new JSONObject(json);
                        // An effectively final copy is needed because isTipsShow may be reassigned
                        // above and the Runnable must capture a fixed value.
                        boolean finalIsTipsShow = isTipsShow;
                        NativeBookstoreFansClubActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showDailyTaskBar(jsonObject, finalIsTipsShow);
                            }
                        });
                    } catch(Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask protocolTask, Exception e) {
            }
        }, bookId, cType);
        ReaderTaskHandler.getInstance().addTask(task);
    }

    /**
     * Runs on a database task. It asks the milestone helper whether the current active level, or a
     * top-3 day, reaches a new milestone. A positive result is posted to the UI handler. There it
     * is acted on only if the activity is still open and no sign-in request is in flight. The
     * matching stat is then sent and the milestone recorded through updateMilestone.
     */
    private void checkMilestone() {
        ReaderDBTask task = new ReaderDBTask() {
            @Override
            public void run() {
                super.run();
                // DAY_OF_YEAR runs from 1 to 366, e.g. 32 for February 1. The value is passed only
                // when isTop3() is positive; otherwise -1 is passed.
                final int today = Calendar.getInstance().get( Calendar.DAY_OF_YEAR );
                FansClubMilestoneHelper instance = FansClubMilestoneHelper.getInstance();
                final int milestone = instance
                        .reportMilestone(bookId, headerItem.getActiveLevel(),
                                headerItem.isTop3() > 0 ? today : -1);
                if(milestone > 0) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(!isFinishing() && !FansSignInHelper.isRequesting()) {
                                // Milestone 1 sends event_Z219 and milestone 2 sends event_Z220;
                                // any other positive value sends an empty stat id.
                                String statId = "";
                                if(milestone == 1) {
                                    int currentLevel = headerItem.getActiveLevel();
                                    statId = "event_Z219";
                                } else if(milestone == 2) {
                                    int top3iDay = headerItem.isTop3();
                                    statId = "event_Z220";
                                }
                                RDM.stat(statId, null, ReaderApplication.getApplicationImp());
                                FansClubMilestoneHelper.getInstance().
                                        updateMilestone(bookId, milestone,
                                                headerItem.getActiveLevel(),
                                                headerItem.isTop3() > 0 ? today : -1);
                            }
                        }
                    });
                }
            }
        };
        ReaderTaskHandler.getInstance().addTask(task);
    }

    /**
     * Silently ignores a tab index whose fragment does not exist yet.
     */
    protected void refreshPage(int item) {
        NativePageFragment fragment = getFragment(item);
        if (fragment == null) {
            return;
        }
        fragment.refresh();
    }

    /**
     * Handles comment-publisher messages for the first tab's feed. 6000014 (posted) swaps the
     * local placeholder for the server's comment card and returns true without calling super.
     * 6000015 removes the placeholder and 6000021 refreshes the feed; both then fall through to
     * super.
     */
    @Override
    protected boolean handleMessageImp(Message msg) {
        switch (msg.what) {
            case 6000014: {
                try {
                    // A toast and view changes on a closing activity are skipped; the whole block
                    // is wrapped so any failure is only logged.
                    if (!isFinishing()) {
                        ReaderToast.makeText(getApplicationContext(), R.string.comment_send_success,
                                Toast.LENGTH_SHORT).show();

                        JSONObject json = (JSONObject) msg.obj;

                        viewPager.setCurrentItem(0);

                        NativeFragmentOfFansClubTabFeed feedFragment = (NativeFragmentOfFansClubTabFeed) getFragment(0);
                        if (feedFragment != null) {
                            NativeBasePage page = feedFragment.mHoldPage;
                            if (page instanceof NativeServerPageOfFansClubTabFeed) {
                                NativeServerPageOfFansClubTabFeed serverPage = (NativeServerPageOfFansClubTabFeed) page;
                                String signal = json.optString("signal");
                                // The placeholder added by onCommentSubmitted is found by the
                                // "signal" id. Its position is reused so the real card lands in
                                // the same spot. When it is missing (-1), Integer.MAX_VALUE is
                                // passed as the position instead.
                                int pos = serverPage.removeCommentById(signal);
                                if(pos == -1) {
                                    pos = Integer.MAX_VALUE;
                                }
                                // json now points to the nested "comment" object, which becomes
                                // the new card's data.
                                json = json.optJSONObject("comment");
                                serverPage.insertCardAt(pos, json);
                                feedFragment.refresh();
                            }
                        }
                    }
                } catch(Exception e) {
                    Logger.e("NativeBookstoreFansClubActivity", e.getMessage());
                }
                return true;
            }
            case 6000015: {
                if(!isFinishing()) {
                    NativePageFragment fragment = getFragment(0);
                    if(fragment != null) {
                        NativeBasePage page = fragment.mHoldPage;
                        if(page instanceof NativeServerPageOfFansClubTabFeed) {
                            Object extras = msg.obj;
                            if(extras != null && extras instanceof String) {
                                String signal = (String) extras;
                                int pos = ((NativeServerPageOfFansClubTabFeed) page).removeCommentById(signal);
                                // Refreshes only when a placeholder was really removed, which
                                // avoids a needless reload.
                                if(pos != -1) {
                                    fragment.refresh();
                                }
                            }
                        }
                    }
                }
                break;
            }
            case 6000021: {
                if(!isFinishing()) {
                    NativePageFragment fragment = getFragment(0);
                    if(fragment != null) {
                        if(fragment.mHoldPage instanceof NativeServerPageOfFansClubTabFeed) {
                            fragment.refresh();
                        }
                    }
                }
                break;
            }
        }
        return super.handleMessageImp(msg);
    }

    /**
     * Sends one stat per tab for positions 0, 1 and 2; other positions send nothing.
     */
    @Override
    protected void onTabSelected(int position) {
        if(position == 0) {
            RDM.stat("event_Z278", null, ReaderApplication.getApplicationImp());
        } else if(position == 1) {
            RDM.stat("event_Z277", null, ReaderApplication.getApplicationImp());
        } else if(position == 2) {
            RDM.stat("event_Z264", null, ReaderApplication.getApplicationImp());
        }
    }

    /**
     * Re-reads bookId with default 0 and chooses the sign-in mode. When auto sign-in is requested
     * for a real book (bookId > 0), mode 1 is set and sign-in starts right away; otherwise mode 0
     * is set. The header item is created only on the first call from the intent's book id, name,
     * author and origin id; later calls rebind that same item.
     */
    @Override
    protected void loadTabs() {
        super.loadTabs();
        bookId = intentExtras.getLong("URL_BUILD_PERE_BOOK_ID", 0);
        autoSign = intentExtras.getBoolean("comment_square_my_auto_sign");
        if(autoSign && bookId > 0) {
            FansSignInHelper.setMode(1);
            FansSignInHelper.signIn(this, bookId, cType, signInCallback);
        } else {
            FansSignInHelper.setMode(0);
        }
        if(headerItem == null) {
            String bookName = intentExtras.getString("PARA_TYPE_BOOK_NAME");
            String authorName = intentExtras.getString("PARA_TYPE_AUTHOR_NAME");
            String originId = intentExtras.getString("URL_BUILD_PERE_ORIGIN_ID");
            headerItem = new FansclubHeaderItem(bookId, bookName, authorName);
            if(!TextUtils.isEmpty(originId)) {
                headerItem.setOrigin(originId);
            }
        }
        headerWrapper.bindData(headerItem);
        // The tab strip is always given 3 tabs, built from tabInfos filled by the base class.
        tabStrip.setTabList(3, tabInfos);
    }

    /**
     * Every result first hides the hot topic card's guide. For request 1002 with RESULT_OK, a
     * non-delete result builds a new publisher and submits the returned data. A delete result, or
     * any other result code, only reloads tab 0. Request 20100 with RESULT_OK is forwarded to the
     * fragments of tabs 0 and 1, when they exist.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        refreshHotTopicCard();
        NativePageFragment fragment;
        switch (requestCode) {
            case 1002:
                if (resultCode == RESULT_OK) {
                    // The book name comes from the original intent extras, not from the returned
                    // data.
                    String bookName = intentExtras.getString("PARA_TYPE_BOOK_NAME");

                    boolean isDeleteCmd = data.getBooleanExtra("DELETE_COMMENT",false);
                    if (!isDeleteCmd) {
                        commentPublisher = new CommentPublisher(mHandler,
                                bookId, bookName, cType) {
                            @Override
                            public void onCommentPosted(final String content, final String bookId) {
                                onCommentSubmitted(content, bookId);
                            }

                            @Override
                            public void reportResult(Context ctx, byte type, long bookId,
                                                     String bookName, int failCount) {
                                NotificationManager notificationManager = (NotificationManager)
                                        ctx.getSystemService(NOTIFICATION_SERVICE);
                                if (notificationManager != null) {
                                    notificationManager.cancel((int) bookId);
                                }
                                if(TextUtils.isEmpty(bookName) && headerItem != null) {
                                    bookName = headerItem.getTitle();
                                }
                                bookName = "书友圈:" + bookName;
                                Notification notification = null;
                                // 30: no notification is shown
                                if (type != 30) {
                                    String ticker1;
                                    if (type == 31) {
                                        ticker1 = getFailedTaskCount(
                                                String.valueOf(NativeBookstoreFansClubActivity.this.bookId), failCount)
                                                + "条书评发送失败";
                                    } else {
                                        ticker1 = null;
                                    }
                                    NotificationCompat.Builder builder = Utility.createNotificationBuilder(ctx);
                                    builder.setTicker(ticker1);
                                    builder.setContentTitle(bookName);
                                    builder.setContentText(ticker1);
                                    builder.setContentIntent(null);
                                    notification = builder.build();
                                    notification.flags |= Notification.FLAG_AUTO_CANCEL;
                                    notificationManager.notify((int) NativeBookstoreFansClubActivity
                                            .this.bookId, notification);
                                }
                            }
                        };
                        // The returned editor data is submitted; the publisher's replies then come
                        // back through mHandler like those from onPostInit.
                        commentPublisher.submitComment(data);
                    } else {
                         refreshPage(0);
                    }
                } else {
                    refreshPage(0);
                }
                break;
            case 20100:
                if (resultCode == RESULT_OK) {
                    fragment = getFragment(0);
                    if(fragment != null) {
                        fragment.onActivityResult(requestCode, resultCode, data);
                    }

                    fragment = getFragment(1);
                    if(fragment != null) {
                        fragment.onActivityResult(requestCode, resultCode, data);
                    }
                }
                break;
        }
    }

    private void showCommentEditor() {
    }

    /**
     * The hot topic guide is hidden before the base teardown, while the fragments can still be
     * reached. The receiver registered in onPostInit is removed here.
     */
    @Override
    protected void onDestroy() {
        refreshHotTopicCard();
        super.onDestroy();
        headerWrapper.release();
        ReceiverMonitor.unregisterReceiver(this, loginReceiver);
    }

    /**
     * Both floating views get each scroll state change so they can react to list scrolling.
     */
    @Override
    public void onListScrollStateChanged(AbsListView view, int scrollState) {
        submitButton.onScrollStateChanged(view, scrollState);
        todayTaskGroup.onScrollStateChanged(view, scrollState);
    }

    /**
     * A failed header load only stops the refresh spinner; the header keeps its previous data.
     */
    @Override
    public void onRefreshHeaderFailed() {
        refreshLayout.setRefreshing(false);
    }

    /**
     * Parses the header and rebinds it. The sign-in mode is taken from the server only for fresh
     * data without auto sign-in, so cached data and an auto sign-in in progress never overwrite
     * it. The milestone check runs only for fresh data with a positive fans value.
     */
    @Override
    public void onRefreshHeaderSuccess(JSONObject json, boolean isCache) {
        refreshLayout.setRefreshing(false);
        headerItem.parseData(json);
        headerWrapper.bindData(headerItem);
        if(!isCache && !autoSign) {
            FansSignInHelper.setMode(headerItem.getSignStatus());
        }

        // Only signButton is refreshed here; headerRightButton keeps its text until onResume or
        // signInCallback.
        signButton.setText(FansSignInHelper.getButtonText());
        if(FansSignInHelper.getMode() == 1) {
            RDM.stat("event_Z255", null, ReaderApplication.getApplicationImp());
        } else if(FansSignInHelper.getMode() == 2) {
            RDM.stat("event_Z257", null, ReaderApplication.getApplicationImp());
        }
        if(!isCache && headerItem.getFansValue() > 0) {
            checkMilestone();
        }
    }

    @Override
    public void showProgress(@StringRes int resId) {
        // Shows the progress dialog for the given string resource.
        ProgressDialogHelper.show(this, resId);
    }


    public void showNotHasRight2CommentTipDialog(long openFansLinmit, int serverFansLevel) {

    }

    /**
     * Restores the pager adapter from the "adapter" entry. It then merges the whole saved bundle,
     * which onSaveInstanceState filled with the old extras, back into intentExtras.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Parcelable parcelable = savedInstanceState.getParcelable("adapter");
        pagerAdapter.restoreState(parcelable, null);
        if(intentExtras != null) {
            intentExtras.putAll(savedInstanceState);
        }
    }

    /**
     * Refreshes both button texts and hides the title bar's divider line. The mode stat is sent
     * again, and today's status is fetched on every resume, so returning from the task page
     * updates the bar.
     */
    @Override
    protected void onResume() {
        super.onResume();
        signButton.setText(FansSignInHelper.getButtonText());
        headerRightButton.setText(FansSignInHelper.getButtonText());
        findViewById(com.xx.pay.R.id.title_bar_line).setVisibility(View.GONE);
        if(FansSignInHelper.getMode() == 1) {
            RDM.stat("event_Z255", null, ReaderApplication.getApplicationImp());
        } else if(FansSignInHelper.getMode() == 2) {
            RDM.stat("event_Z257", null, ReaderApplication.getApplicationImp());
        }
        fetchTodayStatus();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the pager state and a copy of every extra, so onRestoreInstanceState can rebuild
        // both.
        outState.putParcelable("adapter", pagerAdapter.saveState());
        if(intentExtras != null) {
            outState.putAll(intentExtras);
        }
    }

    @Override
    public void onUserInteraction() {
        // The monitor is told about the interaction before the base handling runs.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }

    /**
     * Replaces the stored intent and extras with the new ones. With no extras it shows an error
     * toast and finishes. Otherwise it reruns the init steps in the order described below.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        intentExtras = intent.getExtras();
        boolean result = true;
        if(intentExtras == null) {
            ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(),
                    "初始化错误", Toast.LENGTH_SHORT).show();
            result = false;
        }
        if (result) {
            onBeforeInit();
        }
        if (!result) {
            finish();
            return;
        }
        // Order matters: onBeforeInit reads cType, loadTabs uses cType and bookId for sign-in and
        // the header, then onPostInit reads the remaining extras. The tabs are built again from the
        // new intent, not added after the ones shown.
        tabInfos.clear();
        loadTabs();
        onPostInit();
    }

    @Override
    protected void onPageSelected(int position) {
        super.onPageSelected(position);
        // Records the tab for later stats. Tab 2 hides both the floating button and the task bar,
        // and every other tab shows them again.
        pageType = position;
        if(position == 2) {
            submitButton.hide(true);
            todayTaskGroup.hide(true);
        } else {
            submitButton.show(true);
            todayTaskGroup.show(true);
        }
    }
}

/*
 * Runs the bookshelf tab of the main screen. Broadcasts, clicks and cloud callbacks become
 * messages on the inherited handler, and the handleMessageImp switch does the real work on that
 * handler's thread. Book data flows from BookmarkHandle and BookShelfNodeHandler through
 * initListView into the BookShelfAdapater, which one QRClassifyView displays; refreshTab is the
 * usual entry point and is refused while edit or sub-edit mode is active. Edit mode swaps the
 * title bar for a selection bar and attaches a BottomOperateView to the activity, whose buttons
 * post pin, private, group, delete, share and detail messages back to the handler. Receivers are
 * registered in two sets: login, logout, younger-mode and tip receivers live from onViewCreated to
 * onDestroyView, while shelf update receivers live from IOnResume to IOnPause.
 */
package com.qq.reader.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.qq.reader.appconfig.Config;
import com.qq.reader.common.config.CommonConfig;
import com.qq.reader.common.config.CommonConstant;
import com.qq.reader.common.db.handle.ActivateShelfHandler;
import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.common.login.LoginService;
import com.qq.reader.common.permission.IDismissCallback;
import com.qq.reader.common.permission.Permission;
import com.qq.reader.common.permission.PermissionJumpCompat;
import com.qq.reader.common.permission.PermissionUtil;
import com.qq.reader.common.permission.PermissionUtils;
import com.qq.reader.common.permission.ReqPermissionRecord;
import com.qq.reader.common.protocol.RecommendMsg;
import com.qq.reader.common.push.PushStatUtil;
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.stat.spider.AppStaticButtonStat;
import com.qq.reader.common.stat.spider.AppStaticPageStat;
import com.qq.reader.common.stat.spider.AppStaticUtils;
import com.qq.reader.common.utils.BadgeUtil;
import com.qq.reader.common.utils.BookImporter;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.NightModeUtil;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.common.web.js.JSLogin;
import com.qq.reader.component.download.task.TaskModuleCenter;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.cservice.adv.AdvertisementHandle;
import com.qq.reader.cservice.bookfollow.FollowNewContent;
import com.qq.reader.cservice.cloud.CloudActionManager;
import com.qq.reader.cservice.cloud.CloudBookShelfListener;
import com.qq.reader.cservice.cloud.CloudModuleInternalBookProxy;
import com.qq.reader.cservice.cloud.action.CloudUpdateBookFixTopStausAction;
import com.qq.reader.cservice.download.book.DownloadBookTask;
import com.qq.reader.framework.mark.DownloadMark;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.module.bookshelf.ActivateShelfShower;
import com.qq.reader.module.bookshelf.BookShelfAdapater;
import com.qq.reader.module.bookshelf.BookShelfScroll;
import com.qq.reader.module.bookshelf.UserReadTimeData;
import com.qq.reader.module.bookshelf.internalbook.InternalBookHandler;
import com.qq.reader.module.bookshelf.observable.QRObserver;
import com.qq.reader.module.bookshelf.view.BookCategoryDialog;
import com.qq.reader.module.bookshelf.view.BookShelfLoadingView;
import com.qq.reader.module.bookshelf.view.BottomOperateView;
import com.qq.reader.module.bookshelf.view.QRClassifyView;
import com.qq.reader.module.medal.MedalPopupController;
import com.qq.reader.plugin.PluginManager;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.data.IStatistical;
import com.qq.reader.utils.YoungerModeUtil;
import com.qq.reader.view.AlertDialog;
import com.qq.reader.view.IComponentData;
import com.qq.reader.view.OnNightModeDialogDismissListener;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.dialog.handler.MainTabDialogControl;
import com.qq.reader.view.dialog.handler.MainTabDialogHelper;
import com.qq.reader.view.linearmenu.LinearMenuOfOneBook;
import com.qq.reader.view.ProgressDialogHelper;
import com.qq.reader.view.metro.MetroItem;
import com.tencent.qmethod.pandoraex.monitor.ReceiverMonitor;
import com.tencent.theme.ISkinnableActivityProcessor;
import com.xx.pay.R;
import com.xx.reader.MainBridge;
import com.xx.reader.ReaderApplication;
import com.xx.reader.appconfig.account.AccountSwitchHandler;
import com.xx.reader.bookshelf.DisplayMode;
import com.xx.reader.bookshelf.SortBy;
import com.xx.reader.bookshelf.XXBookShelfViewModel;
import com.xx.reader.bookshelf.config.XXBookShelfConfig;
import com.xx.reader.bookshelf.db.BookOnlineTagCacheHandle;
import com.xx.reader.bookshelf.db.BookShelfNodeHandler;
import com.xx.reader.bookshelf.db.BookmarkHandle;
import com.xx.reader.bookshelf.db.OnlineTagHandle;
import com.xx.reader.bookshelf.model.BookShelfBookCategory;
import com.xx.reader.bookshelf.model.BookShelfNode;
import com.xx.reader.bookshelf.model.LocalMark;
import com.xx.reader.bookshelf.model.Mark;
import com.xx.reader.bookshelf.model.OnlineTag;
import com.xx.reader.bookshelf.model.XXBookShelfAdInfo;
import com.xx.reader.bookshelf.model.XXSignInDoSignData;
import com.xx.reader.bookshelf.ui.BookshelfMoreActionMenu;
import com.xx.reader.bookshelf.ui.XXBookShelfAdPositionView;
import com.xx.reader.bookshelf.ui.XXSignInSuccessDialog;
import com.xx.reader.bookshelf.ui.XXUpgradeSuccessDialog;
import com.xx.reader.common.Constant;
import com.xx.reader.common.stat.ServerLog;
import com.xx.reader.common.utils.CloudVersionFileUtil;
import com.xx.reader.main.IMainTabContainer;
import com.xx.reader.main.MainTabContainerUtil;
import com.xx.reader.newuser.logger.XXNewUserLogger;
import com.xx.reader.newuser.viewmodel.XXNewUserBookShelfViewModel;
import com.xx.reader.read.ReaderModule;
import com.xx.reader.read.config.ReaderConfig;
import com.xx.reader.reader.api.StartParams;
import com.xx.reader.signin.XXBesterBookListViewModel;
import com.xx.reader.signin.XXSignInViewModel;
import com.xx.reader.signin.bean.XXBesterListData;
import com.xx.reader.signin.bean.XXSignInInfo;
import com.xx.reader.signin.ui.XXSignInItemView;
import com.xx.reader.ttsplay.XxTtsPlayManager;
import com.xx.reader.widget.XXBookTimeItemView;
import com.ixlefen.baseutil.YWResUtil;
import com.ixlefen.baseutil.livedatabus.LiveDataBus;
import com.ixlefen.component.businesstask.ReaderTaskFailedManager;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderIOTask;
import com.ixlefen.reader.login.server.impl.LoginServerConfig;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Besides the base list fragment, it receives followed-content results through onQueryNewResult,
 * takes part in the main tab's dialog queue as a MainTabDialogControl, and forwards tab lifecycle
 * events as an IMainTabContainer to MainTabContainerUtil.
 */
public class BookShelfFragment extends AbsBaseBookListFragment implements View.OnCreateContextMenuListener,
        FollowNewContent.FollowNewContentListener, MainTabDialogControl, IMainTabContainer {
    /**
     * Upper bound on a group's book count; checkMaxAddNumber enforces the same figure as a literal
     * 1000.
     */
    public static final int ADD_BOOKSHELF_MAX_NUMBER = 1000;
    /**
     * Passed to the adapter's setSelectedPosition in initUI; it shares the value 1003 with the
     * batch-management top-bar action.
     */
    public static final int BOOKSHELF_TAB_BOOKS = 1003;
    public static final int BOOKSHELF_TOPBAR_ACTION_BATMANAGEMENT = 1003;
    public static final int BOOKSHELF_TOPBAR_ACTION_GONGGE_MODE = 1009;
    public static final int BOOKSHELF_TOPBAR_ACTION_HISTORY = 1008;
    public static final int BOOKSHELF_TOPBAR_ACTION_IMPORTBOOKS = 1001;
    @Deprecated
    public static final int BOOKSHELF_TOPBAR_ACTION_NIGHTMODE = 1004;
    public static final int BOOKSHELF_TOPBAR_ACTION_SCAN = 1007;
    public static final int BOOKSHELF_TOPBAR_ACTION_SERIALIZEDUPDATE = 1005;
    public static final int BOOKSHELF_TOPBAR_ACTION_SIGNIN = 1006;
    public static final int BOOKSHELF_TOPBAR_ACTION_TRACKBOOK = 1002;
    /**
     * fromType values carried in message arg1: DEFAULT for selections made on the main shelf,
     * SUB_DIALOG for selections inside an opened group. Messages posted by the BottomOperateView
     * listener never set arg1, so they arrive as DEFAULT (0).
     */
    public static final int BOTTOM_OPERATE_FROM_TYPE_DEFAULT = 0;
    public static final int BOTTOM_OPERATE_FROM_TYPE_SUB_DIALOG = 1;
    public static final int GRID_MODE_SPAN_COUNT = 3;
    public static final int LIST_MODE_SPAN_COUNT = 1;
    public static final int LOGIN_RECEIVER_MESSAGE = 1;
    public static final int MENU_ID_NONE = -1;
    public static final int MENU_ID_SOFR_WITHTIME = 5;
    /**
     * Scroll reset kinds stored in the static resetScrollType; onViewCreated sets
     * RESET_LAST_READED every time the view is built.
     */
    public static final byte RESET_LAST_DOWNLOAD = 2;
    public static final byte RESET_LAST_READED = 1;
    public static final byte RESET_NONE = 0;
    /**
     * Log tag; the text reads "bookshelf page".
     */
    private static final String TAG = "书架页面";
    public static final float TITLE_BAR_ANIMATION_FACTOR = 0.6666667f;
    /**
     * Static, so every instance of this fragment shares the value and it survives view recreation.
     */
    public static byte resetScrollType = 0;
    /**
     * Static list read by the remove-selected-bookmarks dialog in createDialog; when the user
     * confirms, each non-null mark in it is passed to delRecordFile.
     */
    public static ArrayList<Mark> mMarksInCurModel = new ArrayList<>();
    /**
     * Time of the last click that isFastClick accepted. It is static, so the 500 ms guard spans
     * all buttons and all instances.
     */
    private static long lastClickTime = 0;
    private boolean autoOpenSubDialog;
    /**
     * Array snapshot of allMarks, rebuilt on each initListView call and searched linearly by
     * getMarkById; it is null until the first load.
     */
    private Mark[] bookmarks;
    private View bookshelfBackground;
    private FrameLayout bookshelfContainer;
    private BottomOperateView bottomOperateView;
    private ViewGroup.LayoutParams bottomOperateViewLayoutParams;
    private TextView check_box;
    private RecommendMsg curMsg;
    private Group group_check_edit_mode;
    /**
     * True while bottomOperateView is attached to the activity. showBottomOperateView and
     * cancelBottomOperateView check it, so the bar is never added twice and never removed when
     * absent.
     */
    private boolean isBottomOperateViewShow;
    private boolean isGridModeGraggableToastShowed;
    private boolean isGridModeGuideShowed;
    private Context mContext;
    /**
     * When true, the next IOnResume with a non-empty shelf skips mOnResumeListener once and then
     * clears the flag.
     */
    private boolean mHoldListView;
    private ProgressDialog mImportReadzoneProgressDlg;
    private XXNewUserBookShelfViewModel mNewUserViewModel;
    private BookShelfScroll.OnAdapterChangedListener mOnAdapterChangedListener;
    private BookShelfScroll.onResumeListener mOnResumeListener;
    private ProgressDialog mQueryProgressDlg;
    private View mRootView;
    private ImageView mSearchBook;
    private ImageView mTitleBarBrowserHistory;
    private TextView mTitleBarBrowserHistoryText;
    private View mTitleBarView;
    private View mTitleBarViewEditMode;
    private TextView mTitleBar_leftbtn_editmode;
    private ImageView mTitleBar_rightbtn;
    private TextView mTitleBar_rightbtn_editmode;
    private TextView mTitleView;
    private TextView mTitleViewEditMode;
    private XXBookShelfViewModel mViewModel;
    private XXBookShelfAdPositionView mXXAdPosition;
    private XXBesterBookListViewModel mXXBesterBookListViewModel;
    private XXBookTimeItemView mXXBookTimeItemView;
    private ImageView mXXGuideView;
    private XXSignInItemView mXXSignInItemView;
    private XXSignInViewModel mXXSignInViewModel;
    private BookShelfLoadingView mXXSynLoading;
    private ReaderToast pageToast;
    private ReqPermissionRecord permissionRecord;
    /**
     * Context menu item ids, created in onLongClickBook and handled in onContextMenuSelected.
     */
    private final int MENU_FIX_TOP = 12;
    private final int MENU_FIX_TOP_CANCEL = 13;
    private final int MENU_REMOVE_ADV = 18;
    private final int MENU_SIMILAR_RECOMMEND = 20;
    /**
     * Dialog ids passed to showDialog and createDialog. Only DIALOG_REMOVE_SELECT_BOOKMARK is
     * built in this class; the others fall through to the superclass.
     */
    private final int DIALOG_CLEAR_BOOKMARK = 303;
    private final int DIALOG_REMOVE_SELECT_BOOKMARK = 306;
    private final int DIALOG_IMPORTBOOKS_FROM_READERZONE = 307;
    /**
     * Bundle keys for a local mark and its download task; case 8003 reads them with the same
     * literal strings.
     */
    private final String TAG_LOCALMARK = "tag_ml";
    private final String TAG_DOWNLOADTASK = "tag_dt";
    /**
     * Book count from the last cloud list or cloud note result. It is clamped to zero, so a
     * negative arg1 never passes the greater-than-zero checks.
     */
    private int cloudBookCount = 0;
    /**
     * After a successful login the online tag cache is dropped and the stored cloud version is set
     * to 0. A sync then starts if checkNeedSyn allows, and message 300015 re-requests new-user and
     * sign-in data. A broadcast reporting a failed login only writes log lines.
     */
    BroadcastReceiver loginOkReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            boolean loginSuccess = intent.getBooleanExtra("loginSuccess", false);
            Logger.i("bookshelf_cloud_update",
                    Logger.formatLogMsg("loginOkReceiver.onReceive", "after login refresh",
                            "Login Success is " + loginSuccess), true);
            Logger.i(TAG, "loginOkReceiver " + loginSuccess);
            if (loginSuccess) {
                OnlineTagHandle.clearCache();
                CloudVersionFileUtil.writeCloudVersion(0);
                if (checkNeedSyn()) {
                    sendBookShelfSyn();
                }
                Message obtainMessage = mHandler.obtainMessage(300015);
                obtainMessage.arg1 = 1;
                mHandler.sendMessage(obtainMessage);
            }
        }
    };
    /**
     * On logout, unread internal books are removed, the stored cloud version and user data are
     * cleared and the account switch handler is reset. Message 80000019 then reloads internal
     * books and rebuilds the list for category -100.
     */
    BroadcastReceiver loginOutReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            Logger.i(TAG, "loginOutReceiver received logout broadcast.", true);
            InternalBookHandler.getInstance().removeUnreadInternalBooks(context);
            CloudVersionFileUtil.writeCloudVersion(0);
            Config.UserConfig.setUserData(context, "");
            AccountSwitchHandler.getInstance().reset();
            OnlineTagHandle.clearCache();
            mHandler.sendEmptyMessage(80000019);
        }
    };
    /**
     * A younger-mode switch sets the cloud version to 0 and sends 300015. That message re-requests
     * header data and calls refreshYoungMode, which hides the sign-in views while the mode is on.
     */
    BroadcastReceiver youngerModeChangeReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            CloudVersionFileUtil.writeCloudVersion(0);
            mHandler.sendEmptyMessage(300015);
        }
    };
    private boolean mCheckGift = false;
    private boolean mAutoSign = false;
    /**
     * Guards sendBookShelfSyn against overlapping syncs: it is set before the cloud request and
     * cleared in both onSuccess and onFail. Being volatile, a write made from a callback thread is
     * seen by the next check.
     */
    private volatile boolean isSyning = false;
    /**
     * Marks loaded by initListView. Each load clears the old list and then replaces the field with
     * a fresh list from BookmarkHandle.
     */
    private List<Mark> allMarks = new ArrayList();
    /**
     * Current display and sort choices. onViewCreated seeds them from Config, and they are handed
     * to the more-actions menu so it opens with the active options marked.
     */
    private DisplayMode curDisplayMode = DisplayMode.GRID;
    private SortBy curSortMode = SortBy.LATEST_ADD;
    private long lastRefresh = 0;
    /**
     * Asks the handler to switch to the all-books category: arg1 -100 is the id that initListView
     * treats as unfiltered, and obj is the display name 全部 ("All"). Message 20004 has no case in
     * this class's switch, so the superclass handles it.
     */
    private BroadcastReceiver classCategoryGotoAllReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            Logger.i(TAG, "classCategoryGotoAllReceiver " + intent.getAction());
            Message obtain = Message.obtain();
            obtain.arg1 = -100;
            obtain.obj = "全部";
            obtain.what = 20004;
            mHandler.sendMessage(obtain);
        }
    };
    /**
     * A new-tip broadcast posts 300011, which the switch accepts without action. A notification
     * broadcast posts 300012 to rebuild the list, and reports push stats tagged location=bookshelf
     * when the intent carries any.
     */
    private BroadcastReceiver allBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.i(TAG, "allBroadcastReceiver " + action);

            if (Constant.bookshelfNewTipAction.equalsIgnoreCase(action)) {
                mHandler.sendEmptyMessage(300011);
            } else if (Constant.bookshelfNotificationAction.equalsIgnoreCase(action)) {
                mHandler.sendEmptyMessage(300012);
                Map<String, String> extas = PushStatUtil.getStatExtras(intent);
                if (extas != null && extas.size() > 0) {
                    extas.put("location", "bookshelf");
                    PushStatUtil.reportStat(context, "push_show_notification", extas);
                }
            }
        }
    };
    /**
     * Each action maps to a handler message. An add-to-shelf success carries the book id and TTS
     * flag in a Bundle, and is dropped when the id is not positive.
     */
    private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.i(TAG, "myBroadcastReceiver " + action);
            if (Constant.ACTION_BOOKSHELF_UPDATE.equalsIgnoreCase(action)) {
                mHandler.sendEmptyMessage(8006);
            } else if (Constant.ACTION_BOOKSHELF_SYNC.equalsIgnoreCase(action)) {
                mHandler.sendEmptyMessage(8010);
            } else if (Constant.ACTION_BOOKSHELF_TAB_CHANGED.equalsIgnoreCase(action)) {
                mHandler.sendEmptyMessage(8014);
            } else if (Constant.ACTION_BOOKSHELF_REFRESH.equalsIgnoreCase(action)) {
                mHandler.sendEmptyMessage(8017);
            } else if ("com.xx.reader.all.adv".equalsIgnoreCase(action)) {
                mHandler.sendEmptyMessage(8012);
            } else if (Constant.addBookshelfSuccessAction.equalsIgnoreCase(action)) {
                // A missing extra yields -1, which the greater-than-zero test below rejects.
                long longExtra = intent.getLongExtra(Constant.EXTRA_BOOK_ID, -1);
                boolean booleanExtra = intent.getBooleanExtra(Constant.EXTRA_IS_TTS, false);
                if (longExtra > 0) {
                    Message obtainMessage = mHandler.obtainMessage();
                    obtainMessage.what = 8015;
                    Bundle bundle = new Bundle();
                    bundle.putString("bookId", String.valueOf(longExtra));
                    bundle.putBoolean("isTts", booleanExtra);
                    obtainMessage.obj = bundle;
                    mHandler.sendMessage(obtainMessage);
                }
            } else if (Constant.ACTION_BOOKSHELF_RELOAD.equalsIgnoreCase(action)) {
                mHandler.sendEmptyMessage(8020);
            }
        }
    };

    /**
     * Selects every node, then points both the text button and the check box at
     * cancelAllSelectListener, so the next tap undoes it; the two listeners keep swapping each
     * other this way. A tap within 500 ms of the last accepted click only reports the click event.
     */
    private final View.OnClickListener allSelectListener = new View.OnClickListener() {
        public void onClick(View view) {
            if (BookShelfFragment.isFastClick()) {
                EventTrackAgent.onClick(view);
                return;
            }
            StatisticsBinder.trackClick(view);
            BookShelfFragment.this.mAdapter.selectAll();
            BookShelfFragment.this.mTitleBar_leftbtn_editmode.setText("取消全选");
            BookShelfFragment.this.setCheckBoxStatus(true);
            BookShelfFragment.this.mTitleBar_leftbtn_editmode.setOnClickListener(BookShelfFragment.this.cancelAllSelectListener);
            BookShelfFragment.this.check_box.setOnClickListener(BookShelfFragment.this.cancelAllSelectListener);
            StatisticsBinder.collectEventTarget(view);
            EventTrackAgent.onClick(view);
        }
    };
    /**
     * Mirror of allSelectListener: clears the selection, restores the 全选 ("Select all") label and
     * the unchecked box, and points both controls back at allSelectListener.
     */
    private final View.OnClickListener cancelAllSelectListener = new View.OnClickListener() {
        public void onClick(View view) {
            if (BookShelfFragment.isFastClick()) {
                EventTrackAgent.onClick(view);
                return;
            }
            StatisticsBinder.trackClick(view);
            BookShelfFragment.this.mAdapter.deselectAll();
            BookShelfFragment.this.mTitleBar_leftbtn_editmode.setText("全选");
            BookShelfFragment.this.setCheckBoxStatus(false);
            BookShelfFragment.this.mTitleBar_leftbtn_editmode.setOnClickListener(BookShelfFragment.this.allSelectListener);
            BookShelfFragment.this.check_box.setOnClickListener(BookShelfFragment.this.allSelectListener);
            StatisticsBinder.collectEventTarget(view);
            EventTrackAgent.onClick(view);
        }
    };
    /**
     * Newest operate time among the marks moved by moveNodes2Category. It is reset to 0 at the
     * start of each move and raised by doUpdateListNode.
     */
    private long selectMarkTime = 0L;
    /**
     * Pulsing animation on the sign-in guide view. It is kept so that showGuide and onDestroyView
     * can cancel its infinite repeat before replacing or dropping it.
     */
    private AnimatorSet mGuideAnimatorSet;

    /**
     * Reports the category and the moved groups to the cloud proxy and confirms with a toast.
     * Callers make the local database writes before calling it.
     */
    private void addNewCategory(BookShelfBookCategory bookShelfBookCategory,
                                List<BookShelfBookCategory> bookShelfNodeList) {
        cloudBookCategoryModuleProxy.addBookCategory(bookShelfBookCategory, bookShelfNodeList);
        ReaderToast.makeTextWithMessage(getActivity(), "已添加至分组", 0).show();
    }

    /**
     * Attaches a button stat to the sign-in item with a payload built from the login uin, and adds
     * pdid=bookshelf_sign whenever the collector supplies a data set.
     */
    private void bindBookshelfSign() {
        StatisticsBinder.bindStatistical(mXXSignInItemView,
                new AppStaticButtonStat(AppStaticUtils.buildBidJson(LoginServerConfig.getLoginUin())) {
                    @Override
                    public void collect(@Nullable DataSet dataSet) {
                        super.collect(dataSet);
                        if (dataSet == null) {
                            return;
                        }
                        dataSet.put("pdid", "bookshelf_sign");
                    }
                });
    }

    /**
     * Binds click statistics to a sign-in control. refreshSignInView passes did=sign when the
     * button shows the sign-in label and did=alsign otherwise.
     */
    private void bindItemX3(View view, String did) {
        StatisticsBinder.bindStatistical(view, new IComponentData() {
            public void collect(DataSet dataSet) {
                dataSet.put("pdid", "bookshelf_sign");
                dataSet.put("dt", "button");
                dataSet.put("did", did);
                dataSet.put("x2", "3");
            }
        });
    }

    /**
     * Detaches the bottom bar from its parent, if it has one, and makes the main tabs visible
     * again. It does nothing when the bar is not showing or the fragment has no activity.
     */
    private void cancelBottomOperateView() {
        if (isBottomOperateViewShow && getActivity() != null) {
            ViewGroup viewGroup = (ViewGroup) bottomOperateView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(bottomOperateView);
            }
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).setTabViewVisibility(View.VISIBLE);
            }
            isBottomOperateViewShow = false;
        }
    }

    /**
     * Returns true only when a showing import dialog was actually cancelled; case 10015 relies on
     * this to decide whether to toast an import success. An exception from cancel is printed and
     * reported as false.
     */
    private boolean cancelImportReadZoneProgress() {
        try {
            if (mImportReadzoneProgressDlg == null || !mImportReadzoneProgressDlg.isShowing()) {
                return false;
            }
            mImportReadzoneProgressDlg.cancel();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Both branches end in showClassifyView, so the mode change itself only records and optionally
     * saves the choice and then refreshes the adapter. persistent is false when initUI restores
     * the saved mode and true when the user picks a mode from the menu.
     */
    private void changeDisplayMode(DisplayMode mode, boolean persistent) {
        Logger.i(TAG, "changeDisplayMode invoked. displayMode = " + mode, true);
        if (mode == DisplayMode.GRID) {
            change2GridMode();
        } else {
            change2ListMode();
        }
        if (persistent) {
            Config.BookShelfDisplayModeConfig.setDisplayMode(mode.getValue());
        }
        curDisplayMode = mode;
        handlerCurTab();
    }

    /**
     * The new order is published on LiveDataBus under xx_bookshelf_sort_type before the adapter
     * re-sorts, so observers elsewhere receive it even while mAdapter is still null.
     */
    private void changeSortMode(SortBy sortBy, boolean persistent) {
        Logger.i(TAG, "changeSortMode invoked. soryBy = " + sortBy, true);
        LiveDataBus.getInstance()
                .with("xx_bookshelf_sort_type", SortBy.class)
                .setValue(sortBy);
        if (mAdapter != null) {
            mAdapter.setSortBy(sortBy);
            mAdapter.sortNodes();
            mAdapter.refresh();
        }
        if (persistent) {
            Config.BookShelfDisplayModeConfig.setSortMode(sortBy.getValue());
        }
        curSortMode = sortBy;
    }

    /**
     * Coalesces requests: if a 30000 message is already queued, nothing is added. Several calls
     * within half a second therefore start only one FollowNewContent check.
     */
    private void checkBookUpdate() {
        if (!mHandler.hasMessages(30000)) {
            Message obtain = Message.obtain();
            obtain.what = 30000;
            mHandler.sendMessageDelayed(obtain, 500);
        }
    }

    /**
     * Returns true when the book may open now. These pass without a check: a device with no
     * external storage directory, a null mark, an empty id, an id outside external storage, or an
     * id under Constant.rootDir. Any other book needs read permission. Without it, this records
     * the request and shows the explanation dialog; after the dialog closes it asks for storage
     * permission with request code 112, answered in onRequestPermissionsResult. It then returns
     * false, so the click is dropped.
     */
    private boolean checkLocalSDPermission(Mark bm) {
        String sdCardPath;
        if (Environment.getExternalStorageDirectory() == null) {
            return true;
        }
        sdCardPath = Environment.getExternalStorageDirectory().getPath();
        if (bm == null || TextUtils.isEmpty(bm.getId()) || !bm.getId().startsWith(sdCardPath)
                || bm.getId().startsWith(Constant.rootDir)) {
            return true;
        }
        if (ContextCompat.checkSelfPermission(getActivity(), "android.permission.READ_EXTERNAL_STORAGE") == 0) {
            return true;
        }
        permissionRecord.markRequested();
        PermissionUtils.showPermissionDialog(getActivity(), "CAPTURE",
                new IDismissCallback() {
                    @Override
                    public void afterDismissCustomDialog() {
                        requestPermissions(Permission.STORAGE_PERMISSIONS, 112);
                    }
                }, true);
        return false;
    }

    /**
     * Returns true when the limit is exceeded, the opposite of "may add": 1000 books gives false
     * and the caller proceeds, while 1001 gives true and shows the group-limit toast.
     */
    private boolean checkMaxAddNumber(int count) {
        if (count > 1000) {
            ReaderToast.makeTextWithMessage(getApplicationContext(), "分组最多可添加1000本书哦~", 0).show();
            return true;
        }
        return false;
    }

    /**
     * Keeps an open group dialog only while the node at its parent position in the freshly loaded
     * list is the same category by id. Example: the group sat at position 4, and the new list has
     * only 3 nodes or holds a book or another group at position 4; the dialog is dismissed.
     */
    private void closeSubDialogIfNecessary(List<BookShelfNode> bookShelfNodeList) {
        if (bookShelfNodeList != null && mAdapter.isSubDialogShowing() && mAdapter.getCurrentCategory() != null) {
            int position = mAdapter.getSubAdapter().getParentPosition();
            if (position < bookShelfNodeList.size()) {
                BookShelfNode nodeAt = bookShelfNodeList.get(position);
                if (!nodeAt.isCategory()) {
                    mAdapter.dismissSubDialog();
                } else if (((BookShelfBookCategory) nodeAt).getIdLongValue() != mAdapter.getCurrentCategory()
                        .getIdLongValue()) {
                    mAdapter.dismissSubDialog();
                }
            } else {
                mAdapter.dismissSubDialog();
            }
        }
    }

    /**
     * Gravity 80 is Gravity.BOTTOM, so the bar spans the full width and sits at the bottom of the
     * activity content.
     */
    private ViewGroup.LayoutParams createBottomLayoutParams() {
        ViewGroup.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((FrameLayout.LayoutParams) layoutParams).gravity = 80;
        return layoutParams;
    }

    /**
     * Defers the read-time load until the main looper is idle; returning false removes the idle
     * handler after one run. The load runs as an IO task, and message 1256 brings control back to
     * the handler thread to update the widget.
     */
    private void createHeaderView() {
        if(getActivity() == null || mRootView == null){
            return;
        }
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                ReaderTaskHandler.getInstance().addTask(new ReaderIOTask() {
                    @Override
                    public void run() {
                        super.run();
                        UserReadTimeData dta =
                                UserReadTimeData.getInstance();
                        dta.loadReadTime(Config.UserConfig.getUserKey(), false);
                        mHandler.sendEmptyMessage(
                                1256);
                    }
                });
                return false;
            }
        });
    }

    /**
     * Saves the positive book ids among the first 20 marks as a comma-separated list. A position
     * whose id is 0 or less still uses up one of the 20. Example: ids 12, 0, 34 build "12,34,",
     * and the trailing comma is cut before saving. When no id qualifies, nothing is written and
     * the previous value stays.
     */
    private void doComitWebBookIdsOnShelf(List<Mark> bookmarks2) {
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < bookmarks2.size() && i < 20; i++) {
            long bookId = bookmarks2.get(i).getBookId();
            if (bookId > 0) {
                stringBuffer.append(bookId);
                stringBuffer.append(",");
            }
        }
        String stringBuffer2 = stringBuffer.toString();
        if (stringBuffer2.length() > 0) {
            Config.UserConfig.setWebBookIdsOnShelf(mContext.getApplicationContext(),
                    stringBuffer2.substring(0, stringBuffer2.length() - 1));
        }
    }

    /**
     * Called from onViewCreated; doUnregisterReceiver removes these receivers from onDestroyView.
     * A registration error is printed, and the registrations after it in the try block are
     * skipped.
     */
    private void doRegisterReceiver() {
        FragmentActivity activity = getActivity();

        if (activity == null) {
            return;
        }

        IntentFilter intentFilter = new IntentFilter("com.xx.reader.loginok");
        IntentFilter mLoginIntent = new IntentFilter("com.xx.reader.login.out");
        IntentFilter mSwitchIntent = new IntentFilter("broadcast_younger_mode_change");
        try {
            ReceiverMonitor.registerReceiver(activity, allBroadcastReceiver, new IntentFilter(Constant.bookshelfNewTipAction));
            ReceiverMonitor.registerReceiver(activity, allBroadcastReceiver, new IntentFilter(Constant.bookshelfNotificationAction));
            ReceiverMonitor.registerReceiver(activity, loginOkReceiver, intentFilter);
            ReceiverMonitor.registerReceiver(activity, loginOutReceiver, mLoginIntent);
            ReceiverMonitor.registerReceiver(activity, youngerModeChangeReceiver, mSwitchIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On success the click is tracked and sign-in info is requested again. If the response carries
     * a level, a level text and an experience text, the upgrade dialog is shown instead of the
     * normal sign-in dialog; with no activity, neither is shown. On failure the server message is
     * shown as a toast.
     */
    private void doSignIn() {
        mXXSignInViewModel.doSign(getActivity(), new XXSignInViewModel.IDoSignCallback() {
            @Override
            public void onSignSuccess(@NonNull XXSignInDoSignData data) {
                StatisticsBinder.trackClick(mXXSignInItemView.getSignInRightView());
                mXXSignInViewModel.requestSignInInfo(getActivity());

                FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }
                if (data.getLevel() != null && data.getLevelText() != null && data.getExperienceText() != null) {
                    XXUpgradeSuccessDialog upgradeDialog = new XXUpgradeSuccessDialog(activity);
                    upgradeDialog.setLevelNumber(data.getLevel()).setLevelText(data.getLevelText())
                            .setExperienceText(data.getExperienceText()).setMoreAction(data.getQurl());
                    upgradeDialog.show();
                    return;
                }
                XXSignInSuccessDialog signInDialog = new XXSignInSuccessDialog(activity);
                signInDialog.setMainTitle(data.getTitle()).setExtendTitle(data.getExtendTitle())
                        .setSubTitle(data.getSubTitle()).setMoreAction(data.getQurl());
                signInDialog.show();
            }

            @Override
            public void onSignFailure(@NonNull String errorMsg) {
                ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(), errorMsg, 0).show();
            }
        }, -1, null);
    }

    /**
     * Counterpart of doRegisterReceiver, called from onDestroyView; it returns early when no
     * activity is attached.
     */
    private void doUnregisterReceiver() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        ReceiverMonitor.unregisterReceiver(activity, allBroadcastReceiver);
        ReceiverMonitor.unregisterReceiver(activity, loginOkReceiver);
        ReceiverMonitor.unregisterReceiver(activity, loginOutReceiver);
        ReceiverMonitor.unregisterReceiver(activity, youngerModeChangeReceiver);
    }

    /**
     * Moves loose marks and whole groups into the target category. For loose marks the database is
     * updated in two steps, first sort index 0 (the unpinned value used elsewhere) and then the
     * category; the in-memory marks change only when both writes succeed. Groups take the reverse
     * order, and each group node leaves the adapter even when its writes fail. Moved marks are
     * added to the target, and selectMarkTime rises to the newest operate time seen, read after
     * each mark's or group's reset.
     */
    private void doUpdateListNode(List<Mark> list, List<BookShelfBookCategory> list2, long categoryId,
                                  BookShelfBookCategory bookShelfBookCategory, List<Mark> movedBook,
                                  StringBuilder movedBookId) {
        if (list != null && list.size() > 0) {
            if (BookShelfNodeHandler.getInstance().updateMarkSortIndex(list, 0)) {
                if (BookmarkHandle.getInstance().updateMarksCategory(list, categoryId)) {
                    Mark mark;
                    for (int i = 0; i < list.size(); i++) {
                        mark = list.get(i);
                        if (mark != null) {
                            mark.resetLatestOperateTime();
                            mark.setCategoryID(categoryId);
                            // Loose marks leave the adapter's top level here; when the target is
                            // new, the caller adds its node afterwards.
                            mAdapter.removeMark(mark);
                            if (mark.getOperateTime() > selectMarkTime) {
                                selectMarkTime = mark.getOperateTime();
                            }
                            bookShelfBookCategory.add(mark);
                            movedBook.add(mark);
                            movedBookId.append(mark.getBookId());
                            movedBookId.append(",");
                        }
                    }
                }
            }
        }
        if (list2 != null && list2.size() > 0) {
            BookShelfBookCategory nodeAt;
            Mark mark;
            for (int i = 0; i < list2.size(); i++) {
                nodeAt = list2.get(i);
                nodeAt.resetChildLatestOperateTime();
                List<Mark> markList = nodeAt.getMarkList();
                if (markList != null && markList.size() > 0) {
                    if (BookmarkHandle.getInstance().updateMarksCategory(markList, categoryId) && BookShelfNodeHandler.getInstance()
                            .updateMarkSortIndex(markList, 0)) {
                        for (int j = 0; j < markList.size(); j++) {
                            mark = markList.get(j);
                            if (mark != null) {
                                if (mark.getOperateTime() > selectMarkTime) {
                                    selectMarkTime = mark.getOperateTime();
                                }
                                bookShelfBookCategory.add(mark);
                                mark.setCategoryID(categoryId);
                            }
                        }
                    }
                }
                // The source group leaves the shelf once its children have been merged.
                mAdapter.removeNode(nodeAt);
            }
        }
    }

    /**
     * The message content is not read; every caller gets a full list rebuild through refreshTab.
     */
    private void doUpdateListOK(Message message) {
        refreshTab();
    }

    /**
     * Builds the exit confirmation and returns null when detached. Confirming finishes the
     * activity, releases app-wide modules through quitAll, resets login state and, when a handler
     * exists, ends the process 500 ms later. Cancel and back-out only record stats.
     */
    private AlertDialog getBackCancelDialog() {
        if (getActivity() == null) {
            return null;
        }
        View inflate = View.inflate(ReaderApplication.getApplicationImp(), R.layout.message_dialog_normal, null);
        ((TextView) inflate.findViewById(R.id.message_dialog_message))
                .setText(getApplicationContext().getString(com.xx.reader.R.string.dialog_exit,
                        getApplicationContext().getString(R.string.app_name)));
        AlertDialog a = new AlertDialog.Builder(getActivity()).setView(inflate)
                .setIcon(com.xx.reader.R.drawable.alert_dialog_icon)
                .setPositiveButton(com.xx.reader.R.string.dialog_exit_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (getActivity() != null) {
                            getActivity().finish();
                            quitAll();
                            LoginManager.resetLoginState();
                            CommonConfig.pendingFlag = 0;
                            RDM.stat("event_D119", null, getApplicationContext());
                            // System.exit is posted with a delay instead of being called here, so
                            // this click callback and the finish request complete before the
                            // process ends.
                            if (getHandler() != null) {
                                getHandler().postDelayed(new Runnable() {
                                    public void run() {
                                        System.exit(0);
                                    }
                                }, 500);
                            }
                        }
                        EventTrackAgent.trackDialogButtonClick(dialogInterface, i);
                    }
                })
                .setNegativeButton(com.xx.reader.R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        RDM.stat("event_D120", null, getApplicationContext());
                        EventTrackAgent.trackDialogButtonClick(dialogInterface, i);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialogInterface) {
                        RDM.stat("event_D121", null, getApplicationContext());
                    }
                })
                .create();
        a.setStatistical(new IStatistical() {
            public void collect(DataSet dataSet) {
                dataSet.put("pdid", "bookshelf close normal");
            }
        });
        return a;
    }

    /**
     * Splits a selection into groups for the cloud proxy. Real categories are kept as they are,
     * and all loose marks are gathered into one synthetic category with id -100, added last.
     * Example: [book A, group X, book B] gives [X, {-100: A, B}]; a selection with no books gives
     * only the groups.
     */
    private List<BookShelfBookCategory> getBookShelfBookCategory(List<BookShelfNode> list) {
        List arrayList = new ArrayList();
        BookShelfBookCategory bookShelfBookCategory = null;
        for (int i = 0; i < list.size(); i++) {
            BookShelfNode bookShelfNode = list.get(i);
            if (bookShelfNode instanceof Mark) {
                if (bookShelfBookCategory == null) {
                    bookShelfBookCategory = new BookShelfBookCategory();
                }
                bookShelfBookCategory.setId("-100");
                bookShelfBookCategory.add((Mark) bookShelfNode);
            } else if (bookShelfNode instanceof BookShelfBookCategory) {
                arrayList.add((BookShelfBookCategory) bookShelfNode);
            }
        }
        if (bookShelfBookCategory != null) {
            arrayList.add(bookShelfBookCategory);
        }
        return arrayList;
    }

    /**
     * Opens the reward center for the tapped card, hides the guide and clears the flag that
     * showGuide requires, so the guide stays hidden on later refreshes.
     */
    private View.OnClickListener getCardListener(XXSignInInfo xXSignInInfo) {
        return view -> {
            StatisticsBinder.trackClick(mXXSignInItemView.getRightContent());
            gotoRewardCenter(xXSignInInfo, -1);
            mXXGuideView.setVisibility(View.GONE);
            XXBookShelfConfig.setRewardEnterNavigate(false);
            EventTrackAgent.onClick(view);
        };
    }

    /**
     * Matches the id exactly and skips marks with blank ids. Returns null when nothing has been
     * loaded yet or no mark matches.
     */
    private Mark getMarkById(String id) {
        Mark mark = null;
        if (bookmarks == null) {
            return null;
        }
        boolean found = false;
        for (int i = 0; i < bookmarks.length; i++) {
            mark = bookmarks[i];
            if (mark != null && !TextUtils.isEmpty(mark.getId()) && mark.getId().trim().length() != 0
                    && mark.getId().equals(id)) {
                found = true;
                break;
            }
        }
        return found ? mark : null;
    }

    /**
     * Counts the books a category operation would place in the target category. Each loose mark
     * counts as one book. A category contributes all of
     * its children. The target category's current size is added when it is given. Null entries are
     * skipped.
     */
    private int getMarkSize(List<BookShelfNode> list, BookShelfBookCategory bookShelfBookCategory) {
        int i = 0;
        for (BookShelfNode bookShelfNode : list) {
            if (bookShelfNode == null) {
                continue;
            }
            Mark bookShelfNode2;
            if (bookShelfNode instanceof Mark) {
                bookShelfNode2 = (Mark) bookShelfNode;
                if (bookShelfNode2 != null) {
                    i++;
                }
            } else if (bookShelfNode instanceof BookShelfBookCategory) {
                i += ((BookShelfBookCategory) bookShelfNode).getSize();
            }
        }
        // Example: two loose marks, one category of 5 books and a target
        // category of 10 books give 2 + 5 + 10 = 17.
        int size = bookShelfBookCategory != null ? i + bookShelfBookCategory.getSize() : i;
        Logger.d("getMarkSize", " count " + size, true);
        return size;
    }

    /**
     * Chooses what the right-hand button does: only a status of exactly 0 makes it sign in, while
     * null or any other status opens the reward center like the card. Returns null when there is
     * no info.
     */
    private View.OnClickListener getRightListener(XXSignInInfo xXSignInInfo) {
        if (xXSignInInfo == null) {
            return null;
        }
        if (xXSignInInfo.getStatus() == null || xXSignInInfo.getStatus().intValue() != 0) {
            return getCardListener(xXSignInInfo);
        }
        return view -> {
            doSignIn();
            mXXGuideView.setVisibility(View.GONE);
            XXBookShelfConfig.setRewardEnterNavigate(false);
            EventTrackAgent.onClick(view);
        };
    }

    /**
     * Returns the newest operate time across loose marks and all children of selected groups, or 0
     * for an empty list. Each group's child list is used without a null check, and each pass of
     * the loop logs the running maximum.
     */
    private long getSelectMarkTime(List<BookShelfNode> list) {
        long latestTime = 0;
        for (BookShelfNode bookShelfNode : list) {
            if (bookShelfNode == null) {
                continue;
            }
            Mark bookShelfNode2;
            if (bookShelfNode instanceof Mark) {
                bookShelfNode2 = (Mark) bookShelfNode;
                if (bookShelfNode2.getOperateTime() > latestTime) {
                    latestTime = bookShelfNode2.getOperateTime();
                }
            } else if (bookShelfNode instanceof BookShelfBookCategory) {
                BookShelfBookCategory bookShelfBookCategory = (BookShelfBookCategory) bookShelfNode;
                List<Mark> markList = bookShelfBookCategory.getMarkList();
                int i = 0;
                while (i < markList.size()) {
                    bookShelfNode2 = markList.get(i);
                    if (bookShelfNode2 != null && bookShelfNode2.getOperateTime() > latestTime) {
                        latestTime = bookShelfNode2.getOperateTime();
                    }
                    i++;
                }
            }
            Logger.d("bookshelftest",
                    " getSelectMarkTime" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Long.valueOf(latestTime)));
        }
        return latestTime;
    }

    /**
     * Opens the reader at the download's book id; a null mark does nothing.
     */
    private void gotoDownloadMark(DownloadMark downloadMark) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        if (downloadMark != null) {
            StartParams params = new StartParams();
            params.setBookId(downloadMark.getBookId());
            ReaderModule.INSTANCE.openReader(getContext(), params);
        }
    }

    /**
     * When logged out it starts the login flow and re-enters itself only for login result 1, so a
     * cancelled login leaves the user on the shelf. A failure to run the reward URL is printed and
     * ignored.
     */
    private void gotoRewardCenter(final XXSignInInfo xXSignInInfo, final int from) {
        if (!LoginManager.isLogin()) {
            JSLogin jSLogin = new JSLogin(getActivity());
            jSLogin.setNextLoginTask(new ILoginNextTask() {
                @Override
                public void onNextStep(int loginResult) {
                    if (loginResult == 1) {
                        gotoRewardCenter(xXSignInInfo, from);
                    }
                }
            });
            jSLogin.loginWithFrom(from);
            return;
        }
        try {
            URLCenter.excuteURL(getActivity(), xXSignInInfo.getQurl());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Redraws the adapter and lets the scroll host react to the change; mAdapter must already
     * exist.
     */
    private void handlerCurTab() {
        mAdapter.refresh();
        if (mOnAdapterChangedListener != null) {
            mOnAdapterChangedListener.onAdapterChanged();
        }
    }

    /**
     * Must run after mTitleBarView is found, because it posts to that view. The bottom bar
     * listener only posts handler messages, so every bulk operation runs later in
     * handleMessageImp. None of the posts sets arg1, so group, private and delete messages arrive
     * with fromType 0.
     */
    private void initEditModeUI() {
        mTitleBarViewEditMode = mRootView.findViewById(com.xx.reader.R.id.common_titler_edit_mode);
        mTitleViewEditMode = (TextView) mRootView.findViewById(com.xx.reader.R.id.title_edit_mode);
        mTitleViewEditMode.setText("选择书籍");
        mTitleBar_rightbtn_editmode = (TextView) mRootView.findViewById(com.xx.reader.R.id.bookshelf_rightbtn_edit_mode);
        mTitleBar_rightbtn_editmode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (BookShelfFragment.isFastClick()) {
                    EventTrackAgent.onClick(view);
                    return;
                }
                // "Done" leaves edit mode: the bottom bar is removed, and the normal header and
                // background come back.
                quitEditMode();

                EventTrackAgent.onClick(view);
            }
        });
        mTitleBar_leftbtn_editmode = (TextView) mRootView.findViewById(com.xx.reader.R.id.bookshelf_leftbtn_edit_mode);
        check_box = (TextView) mRootView.findViewById(com.xx.reader.R.id.check_box);
        group_check_edit_mode = (Group) mRootView.findViewById(com.xx.reader.R.id.group_check_edit_mode);
        // The group gets the select-all listener here; the separate text and check box controls
        // are rewired as the selection changes.
        group_check_edit_mode.setVisibility(View.VISIBLE);
        group_check_edit_mode.setOnClickListener(allSelectListener);
        bottomOperateView = new BottomOperateView(mContext, false);
        bottomOperateView.setBottomViewOperateListener(new BottomOperateView.BottomViewOperateListener() {
            public void onCategoryTo(List<BookShelfNode> list) {
                Message obtainMessage = mHandler.obtainMessage(8032);
                obtainMessage.obj = list;
                obtainMessage.sendToTarget();
            }

            // When every selected node is already pinned, the button unpins (8029); otherwise it
            // pins (8028).
            public void onSetTop(List<BookShelfNode> list, boolean isAllFixedAtTop) {
                Message obtainMessage = mHandler.obtainMessage(isAllFixedAtTop ? 8029 : 8028);
                obtainMessage.obj = list;
                obtainMessage.sendToTarget();
            }

            // Likewise, an all-private selection goes to cancelPrivate (8031) and any other
            // selection to setPrivate (8030).
            public void onSetPrivate(List<BookShelfNode> list, boolean isAllPrivate) {
                Message obtainMessage = mHandler.obtainMessage(isAllPrivate ? 8031 : 8030);
                obtainMessage.obj = list;
                obtainMessage.sendToTarget();
            }

            public void onDelete(List<BookShelfNode> list) {
                Message obtainMessage = mHandler.obtainMessage(8033);
                obtainMessage.obj = list;
                obtainMessage.sendToTarget();
            }

            // Share, detail and similar-book act on one mark and leave edit mode at once. The
            // handler processes the posted message afterwards, using the mark carried in it.
            public void onShare(Mark mark) {
                Message obtainMessage = mHandler.obtainMessage(8027);
                obtainMessage.obj = mark;
                obtainMessage.sendToTarget();
                quitEditMode();
            }

            public void onDetail(Mark mark) {
                Message obtainMessage = mHandler.obtainMessage(8025);
                obtainMessage.obj = mark;
                obtainMessage.sendToTarget();
                quitEditMode();
            }

            public void onSimilarBook(Mark mark) {
                Message obtainMessage = mHandler.obtainMessage(8026);
                obtainMessage.obj = mark;
                obtainMessage.sendToTarget();
                quitEditMode();
            }
        });
        // The layout params are created in a post, so bottomOperateViewLayoutParams stays null
        // until that runnable runs. showBottomOperateView passes this field to addContentView.
        mTitleBarView.post(new Runnable() {
            public void run() {
                bottomOperateViewLayoutParams = createBottomLayoutParams();
            }
        });
        StatisticsBinder.bindStatistical(mTitleBarViewEditMode, new IComponentData() {
            public void collect(DataSet dataSet) {
            }
        });
        StatisticsBinder.bindStatistical(mTitleBar_leftbtn_editmode, new IComponentData() {
            @Override
            public void collect(DataSet dataSet) {
                dataSet.put("pdid", "bookshelf_edit");
                dataSet.put("dt", "button");
                // did is computed when stats are collected, so it reports whichever label (select
                // all or cancel) the button shows at that moment.
                dataSet.put("did",
                        mTitleBar_leftbtn_editmode.getText().equals("全选") ? "select_all" : "select_all_cancel");
                dataSet.put("x2", "3");
            }
        });
        StatisticsBinder.bindStatistical(mTitleBar_rightbtn_editmode, new IComponentData() {
            public void collect(DataSet dataSet) {
                dataSet.put("pdid", "bookshelf_edit");
                dataSet.put("dt", "button");
                dataSet.put("did", "complete");
                dataSet.put("x2", "3");
            }
        });
        StatisticsBinder.bindStatistical(mTitleBar_rightbtn, new AppStaticButtonStat("more"));
    }

    /**
     * Rebuilds the shelf from the database. It clears the adapter, first closing a group dialog
     * whose group moved or vanished, then reloads marks. It merges internal books when logged out
     * and importable files from storage, then adds BookShelfNodeHandler's node list. categoryId
     * -100 means all books. When the database returns no marks, the adapter is left empty.
     */
    private void initListView(int categoryId) {

        // Read before the adapter is cleared, so closeSubDialogIfNecessary can compare the open
        // group with the new list.
        List<BookShelfNode> bookShelfNodeList = BookShelfNodeHandler.getInstance().getNodeList();
        if (mAdapter.getNodeSize() > 0) {
            closeSubDialogIfNecessary(bookShelfNodeList);
            mAdapter.clearNodes();
            mAdapter.refresh();
            if (mAdapter.isSubDialogShowing()) {
                mAdapter.refreshSubDialog();
            }
        }

        if (allMarks.size() > 0) {
            allMarks.clear();
        }

        // The field is replaced rather than refilled: the list held before is cleared above and
        // then dropped.
        allMarks = BookmarkHandle.getInstance().getDefaultBookmarks();

        // Logged-out users also see the bundled internal books, merged into the same list.
        if (!LoginManager.isLogin()) {
            InternalBookHandler.getInstance().setBookshelfInternalBooks(allMarks);
        }

        Logger.i("bookshelf_internalbook",
                Logger.formatLogMsg("initListView",
                        "BookmarkHandle getDefaultBookmarks markcount:" + allMarks.size(),
                        ""), true);
        doComitWebBookIdsOnShelf(allMarks);
        composeBooks(allMarks);
        // A new array is built on each load, sized to the merged list that includes imported
        // files.
        bookmarks = new Mark[allMarks.size()];
        allMarks.toArray(bookmarks);

        if (bookmarks != null && bookmarks.length > 0) {
            Mark[] curCategoryMarks = null;
            // Filtering compares each mark's category with categoryId. The result feeds the log
            // line below, while the adapter receives the full node list from BookShelfNodeHandler.
            if (categoryId != -100) {
                ArrayList<Mark> tmpMarks = new ArrayList<Mark>();
                for (int i = 0; i < bookmarks.length; i++) {
                    Mark tmpMark = bookmarks[i];
                    if (tmpMark.getCategoryID() == categoryId) {
                        tmpMarks.add(tmpMark);
                    }
                }
                curCategoryMarks = new Mark[tmpMarks.size()];
                tmpMarks.toArray(curCategoryMarks);
            } else {
                // Choosing all books also stores 全部 ("All") as the current category name.
                Config.UserConfig.setCurrentCategoryName(mContext.getApplicationContext(), "全部");
                curCategoryMarks = bookmarks;
            }
            // Refreshes the activation shower before nodes are added; onClickBook reads this
            // shower when a book is tapped.
            ActivateShelfHandler.getInstance().refreshShower();

            Logger.i("bookshelf_internalbook",
                    Logger.formatLogMsg("initListView",
                            "BookmarkHandle getDefaultBookmarks mAdapter initdata curCategoryMarks:"
                                    + (curCategoryMarks == null ? "0" : ("" + curCategoryMarks.length)), ""), true);
            Logger.i(TAG, "initListView bookShelfNodeList.size:" + bookShelfNodeList.size(), true);
            final BookShelfNode[] nodeArray = new BookShelfNode[bookShelfNodeList.size()];
            bookShelfNodeList.toArray(nodeArray);
            // Nodes come from BookShelfNodeHandler, not from the mark array, so groups appear as
            // group nodes.
            mAdapter.addNodes(bookShelfNodeList);
            if (mAdapter.isSubDialogShowing()) {
                mAdapter.refreshSubDialog();
            }
        }
    }

    /**
     * Finds the views, builds the adapter and starts observing the view models. Without the root
     * view or an activity it returns without touching anything. initEditModeUI runs first because
     * setCheckedNode below needs bottomOperateView. The adapter exists before changeDisplayMode
     * because handlerCurTab dereferences it.
     */
    @SuppressLint("NewApi")
    private void initUI() {
        if (mRootView == null || getActivity() == null) {
            return;
        }
        mTitleBarView = mRootView.findViewById(com.xx.reader.R.id.common_titler);
        mTitleView = (TextView) mRootView.findViewById(com.xx.reader.R.id.title);
        mTitleView.setText(getApplicationContext().getString(com.xx.reader.R.string.bookshelf));
        mTitleBar_rightbtn = (ImageView) mRootView.findViewById(com.xx.reader.R.id.bookshelf_rightbtn);
        mTitleBar_rightbtn.setVisibility(View.VISIBLE);
        mTitleBarBrowserHistory = (ImageView) mRootView.findViewById(com.xx.reader.R.id.bookshelf_right_browser_history);
        mTitleBarBrowserHistoryText = (TextView) mRootView.findViewById(com.xx.reader.R.id.bookshelf_right_browser_history_text);
        mTitleBarBrowserHistory.setVisibility(View.VISIBLE);

        StatisticsBinder.bindStatistical(mTitleBar_rightbtn, new AppStaticButtonStat("more"));
        mTitleBar_rightbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (isFastClick()) {
                    EventTrackAgent.onClick(view);
                    return;
                }

                StatisticsBinder.trackClick(mTitleBar_rightbtn);
                showMoreActionMenu();
                ServerLog.report(0, 0);

                EventTrackAgent.onClick(view);
            }
        });
        // Both the history icon and its text label open the profile history page with the same
        // title.
        mTitleBarBrowserHistory.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MainBridge.jumpToProfileHistory(getActivity(),getApplicationContext().getString(com.xx.reader.R.string.bookshelf_menu_profile_history));
                EventTrackAgent.onClick(v);
            }
        });
        mTitleBarBrowserHistoryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainBridge.jumpToProfileHistory(getActivity(),getApplicationContext().getString(com.xx.reader.R.string.bookshelf_menu_profile_history));
                EventTrackAgent.onClick(v);
            }
        });
        StatisticsBinder.bindStatistical(mTitleBarBrowserHistory, new AppStaticButtonStat("history"));

        initEditModeUI();

        mAdapter = new BookShelfAdapater(getActivity(), new ArrayList<>());
        mAdapter.setHandler(mHandler);
        mAdapter.registerNodeObserver(new QRObserver() {
            // Counts selections from the adapter's callbacks rather than asking the adapter;
            // onDismiss resets it to 0. Example with 3 nodes: three checks reach 3 and the button
            // turns to 取消全选 ("Deselect all"). One uncheck drops the count to 2 and the button
            // returns to 全选 ("Select all").
            int selectedCount = 0;

            @Override
            public void onDismiss() {
                selectedCount = 0;
                cancelBottomOperateView();
            }

            @Override
            public void onSelectionChanged(boolean isChecked) {
                selectedCount += isChecked ? 1 : -1;
                if (selectedCount == mAdapter.getNodeCount()) {
                    mTitleBar_leftbtn_editmode.setText("取消全选");
                    setCheckBoxStatus(true);
                    mTitleBar_leftbtn_editmode.setOnClickListener(cancelAllSelectListener);
                    check_box.setOnClickListener(cancelAllSelectListener);

                } else if (selectedCount < mAdapter.getNodeCount()) {
                    mTitleBar_leftbtn_editmode.setText("全选");
                    setCheckBoxStatus(false);
                    mTitleBar_leftbtn_editmode.setOnClickListener(allSelectListener);
                    check_box.setOnClickListener(allSelectListener);
                }
                StatisticsBinder.collectEventTarget(mTitleBar_leftbtn_editmode);
            }

            // The adapter decides when the bottom bar appears; this callback only attaches or
            // detaches it.
            @Override
            public void onVisibilityChanged(boolean visible) {
                if (!visible) {
                    cancelBottomOperateView();
                } else {
                    showBottomOperateView();
                }
            }
        });
        bottomOperateView.setCheckedNode(mAdapter.getSelectedNodes());

        // Any saved value other than GRID's falls back to LIST.
        int displayModelValue = Config.BookShelfDisplayModeConfig.getDisplayMode();

        if (displayModelValue == DisplayMode.GRID.getValue()) {
            changeDisplayMode(DisplayMode.GRID, false);
        } else {
            changeDisplayMode(DisplayMode.LIST, false);
        }

        mTitleView.setText(getApplicationContext().getString(com.xx.reader.R.string.bookshelf));

        bookshelfContainer = (FrameLayout) mRootView.findViewById(com.xx.reader.R.id.bookshelf_container);

        // Queues the read-time load; the adapter's selected position is then set to the books tab.
        createHeaderView();
        mAdapter.setSelectedPosition(BOOKSHELF_TAB_BOOKS);

        // Restores the saved sort without writing it back.
        int sortBy = Config.BookShelfDisplayModeConfig.getSortMode();
        changeSortMode(SortBy.Companion.typeOf(sortBy), false);

        mSearchBook = (ImageView) mRootView.findViewById(com.xx.reader.R.id.bookshelf_search);
        mSearchBook.setOnClickListener(v -> {
            MainBridge.jumpToSearch(getActivity(), "", "");
            StatisticsBinder.trackClick(mSearchBook);
            EventTrackAgent.onClick(v);
        });
        StatisticsBinder.bindStatistical(mSearchBook, new AppStaticButtonStat("search"));

        mXXSignInItemView = mRootView.findViewById(com.xx.reader.R.id.bookshelf_sign_in_view);
        mXXGuideView = mRootView.findViewById(com.xx.reader.R.id.bookshelf_sign_in_guide);
        mXXBookTimeItemView = mRootView.findViewById(com.xx.reader.R.id.all_free_time_view);
        mXXAdPosition = mRootView.findViewById(com.xx.reader.R.id.bookshelf_advertisement_position);

        mXXSynLoading = mRootView.findViewById(com.xx.reader.R.id.syn_book_loading);

        // Passing the activity to ViewModelProvider scopes these models to the activity, so other
        // fragments of that activity share the same instances and data. The observers are tied to
        // the view lifecycle and stop when the view is destroyed.
        mXXSignInViewModel = new ViewModelProvider(getActivity()).get(XXSignInViewModel.class);
        mXXSignInViewModel.getSignInInfoData().observe(getViewLifecycleOwner(), xXSignInInfo ->
                refreshSignInView(xXSignInInfo)
        );

        mNewUserViewModel = new ViewModelProvider(getActivity()).get(XXNewUserBookShelfViewModel.class);
        mNewUserViewModel.getCountDownLiveData().observe(getViewLifecycleOwner(), (time) ->
                refreshNewUserTime(time)
        );

        mViewModel = new ViewModelProvider(getActivity()).get(XXBookShelfViewModel.class);
        mViewModel.getAdInfoLiveData().observe(getViewLifecycleOwner(), (info) ->
                refreshAdPosition(info)
        );
        mXXBesterBookListViewModel = new ViewModelProvider(getActivity()).get(XXBesterBookListViewModel.class);

    }

    /**
     * Schedule run on each resume. At once: 300018, an update check when automatic checks are on
     * and the shelf has nodes, and 1256, the read-time log. At 500 ms: 3006, which the switch
     * accepts without action. At 1 s: 1257, which only posts 1251, also ignored, and 300014, which
     * logs cloud state. At 1.5 s: 1, an ad and medal refresh when online. The checkBookUpdate call
     * below runs whatever the automatic-check setting.
     */
    private void intSendMessage() {
        mHandler.sendEmptyMessageDelayed(1257, 1000);
        mHandler.sendEmptyMessage(300018);
        mHandler.sendEmptyMessageDelayed(300014, 1000);
        mHandler.sendEmptyMessage(1256);

        mHandler.sendEmptyMessageDelayed(3006, 500);
        mHandler.sendEmptyMessageDelayed(1, 1500);

        if (mAdapter != null && mAdapter.getNodeCount() > 0) {
            checkBookUpdate();
        }
    }

    /**
     * True when every node is a group; an empty list also gives true.
     */
    private boolean isCheckOnlyGroup(List<BookShelfNode> selectedNodeList) {
        for (BookShelfNode node : selectedNodeList) {
            if (!(node instanceof BookShelfBookCategory)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Shared throttle for all buttons: returns true for a click within 500 ms of the last accepted
     * one, and a rejected click does not move the window. Example: taps at 1000, 1300 and 1600 ms
     * give false, true, false, because 1600 is measured from 1000. The absolute difference also
     * rejects clicks when the clock moved back by less than 500 ms.
     */
    public static synchronized boolean isFastClick() {
        long currentTime = System.currentTimeMillis();
        if (Math.abs(currentTime - lastClickTime) < 500) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

    /**
     * Moves the selection into a category. Each node is unchecked in the adapter that owns it (the
     * sub adapter inside a group dialog), marks and other groups are collected, and pinned books'
     * ids go to deleteMarksByIds. doUpdateListNode then rewrites the categories. The target's
     * stored operate time rises only when a moved mark is newer, and the target re-sorts. Null
     * arguments do nothing.
     */
    private void moveNodes2Category(List<BookShelfNode> nodeList, BookShelfBookCategory bookShelfBookCategory,
                                    int fromType) {
        if (nodeList == null || bookShelfBookCategory == null) {
            return;
        }
        Logger.i(TAG,
                "moveNodes2Category nodeList.getsize:" + nodeList.size() + ",bookShelfBookCategory:" + bookShelfBookCategory.getName(),
                true);
        long categoryId = bookShelfBookCategory.getIdLongValue();
        selectMarkTime = 0L;
        StringBuilder movedBookId = new StringBuilder();
        List<Mark> movedBook = new ArrayList<Mark>();
        List<Mark> newMarks = new ArrayList<Mark>();
        List<BookShelfBookCategory> newCategorys = new ArrayList<BookShelfBookCategory>();
        List<Long> longIds = new ArrayList<Long>();
        for (BookShelfNode bookShelfNode : nodeList) {
            if (fromType == BOTTOM_OPERATE_FROM_TYPE_SUB_DIALOG) {
                mAdapter.setMarkChecked(bookShelfNode, false);
            } else {
                mAdapter.setNodeChecked(bookShelfNode, false);
            }
            if (bookShelfNode instanceof Mark) {
                Mark mark = (Mark) bookShelfNode;
                newMarks.add(mark);
                if (mark.isFixedAtTop()) {
                    longIds.add(mark.getBookId());
                }
            } else if (bookShelfNode instanceof BookShelfBookCategory) {
                // A group moved into itself is not merged, but its pinned children are still
                // collected below.
                if (!bookShelfNode.getId().equals(bookShelfBookCategory.getId())) {
                    newCategorys.add((BookShelfBookCategory) bookShelfNode);
                }
                List<Mark> markList = ((BookShelfBookCategory) bookShelfNode).getMarkList();
                for (Mark mark : markList) {
                    if (mark.isFixedAtTop()) {
                        longIds.add(mark.getBookId());
                    }
                }
            }
        }

        if (longIds.size() > 0) {
            BookShelfNodeHandler.getInstance().deleteMarksByIds(longIds);
        }
        doUpdateListNode(newMarks, newCategorys, categoryId, bookShelfBookCategory, movedBook, movedBookId);
        if (selectMarkTime > bookShelfBookCategory.getLatestOperateTime()) {
            BookmarkHandle.getInstance().updateCategoryOperateTime(bookShelfBookCategory.getName(), selectMarkTime);
        }
        bookShelfBookCategory.doSort();

    }

    /**
     * Release steps for app exit: raises the exit flag that quit checks, then releases download
     * delegates, plugins, failed-task tracking and TTS playback.
     */
    private void quitAll() {
        RDM.stat("event_A21", null, ReaderApplication.getApplicationImp());
        CommonConstant.setExitApp(true);
        TaskModuleCenter.releaseDelegates();
        PluginManager.release();
        ReaderTaskFailedManager.getInstance().release();
        XxTtsPlayManager.INSTANCE.release();
    }

    /**
     * The bottom bar is removed first, then the normal header comes back, then the sign-in
     * background replaces the edit-mode surface.
     */
    private void quitEditMode() {
        cancelBottomOperateView();
        switch2NormalMode();
        setupHeaderBackground(false);
    }

    /**
     * Called by the ad LiveData observer registered in initUI.
     */
    private void refreshAdPosition(XXBookShelfAdInfo xXBookShelfAdInfo) {
        mXXAdPosition.setData(xXBookShelfAdInfo, getActivity());
    }

    private void refreshBestSellerBookList(XXBesterListData xXBesterListData) {
        mXXSignInItemView.setBookList(getBaseActivity(), xXBesterListData);
    }

    /**
     * Hides the countdown in younger mode or when the remaining time is unknown. Otherwise it
     * shows the time and starts the view model's countdown only while getCountDown is positive, so
     * a finished timer is not restarted.
     */
    private void refreshNewUserTime(Long l) {
        if (mXXBookTimeItemView == null) {
            XXNewUserLogger.logError(TAG, "refreshNewUserTime mXXBookTimeItemView is null");
            return;
        }
        if (YoungerModeUtil.isYoungerModeOn()) {
            mXXBookTimeItemView.setVisibility(View.GONE);
            XXNewUserLogger.logDebug(TAG, "refreshNewUserTime isYoungerMode return");
            return;
        }
        if (l == null) {
            mXXBookTimeItemView.setVisibility(View.GONE);
            XXNewUserLogger.logDebug(TAG, "refreshNewUserTime remainTime is null");
            return;
        }
        XXNewUserLogger.logDebug(TAG, "refreshNewUserTime remainTime: " + l);
        mXXBookTimeItemView.setData(l, 0);
        if (mNewUserViewModel.getCountDown() <= 0) {
            return;
        }
        mNewUserViewModel.startCountDown();
    }

    /**
     * Younger mode hides the whole sign-in area and stops here. Logged-in users get sign-in data,
     * click listeners and the guide; logged-out users get the login layout plus a runnable that
     * runs after login. A non-empty qurl also becomes the reader's reward center URL.
     */
    private void refreshSignInView(XXSignInInfo xXSignInInfo) {
        if (YoungerModeUtil.isYoungerModeOn()) {
            refreshYoungMode();
            return;
        }
        if (xXSignInInfo == null || mXXSignInItemView == null) {
            return;
        }
        if (!TextUtils.isEmpty(xXSignInInfo.getQurl())) {
            ReaderConfig.INSTANCE.setRewardCenterUrl(xXSignInInfo.getQurl());
        }
        TextView signInRightView = mXXSignInItemView.getSignInRightView();
        if (LoginManager.isLogin()) {
            mXXSignInItemView.setSignInData(xXSignInInfo, getRightListener(xXSignInInfo), getCardListener(xXSignInInfo));
            showGuide(xXSignInInfo);
            if (signInRightView != null) {
                // The label decides the stats: the sign_in string gives did=sign on the button,
                // and any other text gives did=alsign on the right content.
                if (signInRightView.getText().equals(
                        YWResUtil.getString2(getContext(), com.xx.reader.R.string.sign_in))) {
                    bindItemX3(signInRightView, "sign");
                } else {
                    bindItemX3(mXXSignInItemView.getRightContent(), "alsign");
                }
            }
        } else {
            mXXGuideView.setVisibility(View.GONE);

            // After login, signs in only when the status seen at refresh time was 0, then clears
            // the guide flag so the guide stays hidden.
            Runnable loginRunnable = new Runnable() {
                @Override
                public void run() {
                    if (xXSignInInfo.getStatus() == null || xXSignInInfo.getStatus().intValue() != 0) {
                        return;
                    }
                    doSignIn();
                    mXXGuideView.setVisibility(View.GONE);
                    XXBookShelfConfig.setRewardEnterNavigate(false);
                }
            };
            mXXSignInItemView.setLoginData(getBaseActivity(),loginRunnable);
            if (signInRightView != null && signInRightView.getText().equals(
                    YWResUtil.getString2(getContext(), com.xx.reader.R.string.sign_in_login_btn_old_device))) {
                StatisticsBinder.bindStatistical(signInRightView,
                        new AppStaticButtonStat("login_award"));
            }
        }
        mXXSignInItemView.setVisibility(View.VISIBLE);
        StatisticsBinder.collectEventTarget(mXXSignInItemView);
    }

    private void refreshYoungMode() {
        if (YoungerModeUtil.isYoungerModeOn()) {
            mXXSignInItemView.setVisibility(View.GONE);
            mXXGuideView.setVisibility(View.GONE);
        }
    }

    /**
     * Runs one cloud shelf sync at a time; a call during a running sync returns. When checkNeedSyn
     * says no sync is needed, the loader is hidden. onFail sends 300015, then posts the failure
     * toast and hides the loader. onSuccess sends 300043 to hide the loader, then 300015. isSyning
     * is cleared on both paths.
     */
    private void sendBookShelfSyn() {
        if (isSyning) {
            return;
        }

        if (checkNeedSyn()) {
            if (mXXSynLoading != null) {
                mXXSynLoading.setVisibility(View.VISIBLE);
            }
            isSyning = true;
            CloudActionManager.getInstance(ReaderApplication.getApplicationImp())
                    .syncBookShelf(new CloudBookShelfListener() {
                        @Override
                        public void onFail() {
                            Logger.d(TAG, "sendBookShelfSyn error mHandler " + BookShelfFragment.this.mHandler);
                            if (mHandler != null) {
                                mHandler.sendEmptyMessage(300015);
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showPageToast("网络异常，书籍同步失败，请刷新重试");
                                        mXXSynLoading.setVisibility(View.GONE);
                                    }
                                });
                            }
                            isSyning = false;
                        }

                        @Override
                        public void onSuccess() {
                            Logger.d(TAG, "sendBookShelfSyn success mHandler " + BookShelfFragment.this.mHandler);
                            isSyning = false;
                            if (mHandler != null) {
                                mHandler.sendEmptyMessage(300043);
                                mHandler.sendEmptyMessage(300015);
                            }
                        }
                    });
        } else {
            if (mXXSynLoading != null) {
                mXXSynLoading.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Edit mode uses the flat neutral surface colour, and normal mode uses the sign-in background,
     * dark or light by night mode. Does nothing before the view exists.
     */
    private void setupHeaderBackground(boolean isEditModeEnterd) {
        if (getView() == null) {
            return;
        }
        bookshelfBackground = getView().findViewById(com.xx.reader.R.id.book_shelf_header_background);
        Drawable signIn = YWResUtil.getDrawable2(getContext(), com.xx.reader.R.drawable.xx_sign_in_item_background_light);
        if (NightModeUtil.isDarkMode()) {
            signIn = YWResUtil.getDrawable2(getContext(), com.xx.reader.R.drawable.xx_sign_in_item_background_dark);
        }
        if (isEditModeEnterd) {
            bookshelfBackground.setBackgroundColor(YWResUtil.getColor(mContext, R.color.neutral_surface));
        } else {
            bookshelfBackground.setBackground(signIn);
        }
    }

    /**
     * Adds the bar over the activity content and makes the main tab bar invisible. Stats for the
     * bar are bound again each time it appears.
     */
    private void showBottomOperateView() {
        if (!isBottomOperateViewShow && getActivity() != null) {
            bottomOperateView.setNightModeJudgement();
            getActivity().addContentView(bottomOperateView, bottomOperateViewLayoutParams);
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).setTabViewVisibility(View.INVISIBLE);
            }
            isBottomOperateViewShow = true;
            StatisticsBinder.bindStatistical(bottomOperateView, new IComponentData() {
                public void collect(DataSet dataSet) {
                    dataSet.put("pdid", "bookshelf_edit");
                }
            });
        }
    }

    /**
     * Skips the dialog when the activity is gone or finishing, which also keeps createDialog from
     * returning null here.
     */
    private void showDialog(int dialogId, Bundle bundle) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            createDialog(dialogId, bundle).show();
        }
    }

    /**
     * Cancels any running pulse first, so repeated refreshes never stack animations. The guide
     * shows only while the navigate flag is set and younger mode is off. It takes the same click
     * action as the right button and scales between 1.0 and 0.9 on both axes in 1000 ms cycles,
     * repeating until cancelled.
     */
    private void showGuide(XXSignInInfo xXSignInInfo) {
        if (mGuideAnimatorSet != null) {
            mGuideAnimatorSet.cancel();
            mGuideAnimatorSet = null;
        }
        if (!XXBookShelfConfig.isRewardEnterNavigate() || YoungerModeUtil.isYoungerModeOn()) {
            mXXGuideView.setVisibility(View.GONE);
            return;
        }
        mXXSignInItemView.setTipVisibility(View.GONE);
        mXXGuideView.setOnClickListener(getRightListener(xXSignInInfo));
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator ofFloat = ObjectAnimator.ofFloat(mXXGuideView, "scaleX", new float[]{1f, 0.9f, 1f});
        ObjectAnimator ofFloat2 = ObjectAnimator.ofFloat(mXXGuideView, "scaleY", new float[]{1.0f, 0.9f, 1.0f});
        ofFloat.setRepeatCount(-1);
        ofFloat2.setRepeatCount(-1);
        animatorSet.setDuration(1000);
        animatorSet.play(ofFloat).with(ofFloat2);
        mXXGuideView.setVisibility(View.VISIBLE);
        mGuideAnimatorSet = animatorSet;
        animatorSet.start();
    }

    /**
     * Shows at most one import progress dialog; case 10015 dismisses it through
     * cancelImportReadZoneProgress.
     */
    private void showImportReadZoneProgress() {
        if (getActivity() != null) {
            if (mImportReadzoneProgressDlg == null || !mImportReadzoneProgressDlg.isShowing()) {
                mImportReadzoneProgressDlg = ProgressDialog.show(getActivity(), "",
                        "正在导入" + getApplicationContext().getString(R.string.app_name) + "中心书籍到书架，请稍候...", true);
                mImportReadzoneProgressDlg.setCanceledOnTouchOutside(false);
            }
        }
    }

    /**
     * Opens the more-actions menu anchored to the title bar's right button; sort and display
     * choices made there are saved.
     */
    private void showMoreActionMenu() {
        BookshelfMoreActionMenu moreAction = new BookshelfMoreActionMenu(mContext);
        moreAction.setDisplayMode(curDisplayMode);
        moreAction.setSortBy(curSortMode);
        moreAction.setListener(new BookshelfMoreActionMenu.BookshelfMenuClickListener() {
            @Override
            public void onSortChanged(@NonNull SortBy sortBy) {
                changeSortMode(sortBy, true);
            }

            @Override
            public void onDisplayModeChanged(@NonNull DisplayMode mode) {
                changeDisplayMode(mode, true);
            }

            @Override
            public void onEditClick(@NonNull View view) {
                toEditMode();
            }
        });
        moreAction.showAt(mTitleBar_rightbtn);
    }

    /**
     * Hides the normal title bar, the sign-in card and the guide. Shows the selection bar with 全选
     * ("Select all") and an unchecked box, and switches to the flat header.
     */
    private void switch2EditMode() {
        mTitleBarViewEditMode.setVisibility(View.VISIBLE);
        mXXGuideView.setVisibility(View.GONE);
        mXXSignInItemView.setVisibility(View.GONE);
        mTitleBarView.setVisibility(View.GONE);
        mTitleBar_leftbtn_editmode.setText("全选");
        mTitleBar_leftbtn_editmode.setOnClickListener(allSelectListener);
        check_box.setOnClickListener(allSelectListener);
        setCheckBoxStatus(false);
        setupHeaderBackground(true);
    }

    /**
     * Redraws the sign-in card from the last cached info without a new request; refreshYoungMode
     * then hides it again if younger mode is on.
     */
    private void switch2NormalMode() {
        refreshSignInView(mXXSignInViewModel.getSignInInfoData().getValue());
        refreshYoungMode();
        mTitleBarViewEditMode.setVisibility(View.GONE);
        mTitleBarView.setVisibility(View.VISIBLE);
    }

    @UiThread
    private void updateReaderTimeWidget() {
        Logger.i(TAG, "update read time widget , total read: " +
                UserReadTimeData.getInstance().getTotalReadTime(), true);
    }

    /**
     * Undoes IOnResume: drops the resume receivers, clears queued cloud actions tagged with this
     * fragment's hash code and marks the shelf not visible. Also hides ad page 0, saves user
     * config and stops the new-user countdown.
     */
    @Override
    public void IOnPause() {
        try {
            if (getActivity() != null) {
                ReceiverMonitor.unregisterReceiver(getActivity(), myBroadcastReceiver);
                ReceiverMonitor.unregisterReceiver(getActivity(), classCategoryGotoAllReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("BookshelfActivity", e.getMessage());
        }
        CloudActionManager.getInstance(getApplicationContext())
                .clearActionsByTag(this.hashCode());
        isInShelf = false;
        AdvertisementHandle.setPageVisible(0, false);
        Config.UserConfig.saveUserConfig(mContext);
        mNewUserViewModel.stopCountDown();
    }

    /**
     * Registers the shelf broadcast receivers again, then refreshes the list.
     * Constant.needResetShelf forces a full clear first and is consumed here. Otherwise the list
     * rebuilds, and mOnResumeListener fires unless mHoldListView asks to skip once. Then start-up
     * messages are scheduled, the tab dialogs queued, the app badge cleared, the edit title bar
     * sized for the status bar and header data requested again. Without an adapter, everything
     * after the receivers is skipped.
     */
    @Override
    public void IOnResume() {
        super.IOnResume();
        try {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                ReceiverMonitor.registerReceiver(activity, myBroadcastReceiver, new IntentFilter("com.xx.reader.all.adv"));
                ReceiverMonitor.registerReceiver(activity, myBroadcastReceiver, new IntentFilter(Constant.ACTION_BOOKSHELF_REFRESH));
                ReceiverMonitor.registerReceiver(activity, myBroadcastReceiver, new IntentFilter(Constant.ACTION_BOOKSHELF_UPDATE));
                ReceiverMonitor.registerReceiver(activity, myBroadcastReceiver, new IntentFilter(Constant.ACTION_BOOKSHELF_SYNC));
                ReceiverMonitor.registerReceiver(activity, myBroadcastReceiver, new IntentFilter(Constant.ACTION_BOOKSHELF_TAB_CHANGED));
                ReceiverMonitor.registerReceiver(activity, classCategoryGotoAllReceiver, new IntentFilter(Constant.categoryGotoAllAction));
                ReceiverMonitor.registerReceiver(activity, myBroadcastReceiver, new IntentFilter(Constant.addBookshelfSuccessAction));
                ReceiverMonitor.registerReceiver(activity, myBroadcastReceiver, new IntentFilter(Constant.ACTION_BOOKSHELF_RELOAD));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("bookshelfActivity", e.getMessage());
        }
        if (mAdapter == null) {
            return;
        }
        isInShelf = true;
        if (Constant.needResetShelf) {
            if (mAdapter.getNodeSize() > 0) {
                mAdapter.clearNodes();
                mAdapter.refresh();
            }
            refreshTab();
            Constant.needResetShelf = false;
        } else {
            refreshTab();

            if (mAdapter.getNodeSize() > 0) {
                if (mOnResumeListener != null && !mHoldListView) {
                    mOnResumeListener.onResume();
                }
                mHoldListView = false;
            }
        }
        intSendMessage();
        Constant.shelfPendingTag = "";
        // Posted, so the tab dialogs are shown after this resume pass finishes.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                show4TabDialog(getActivity());
            }
        });
        AdvertisementHandle.setPageVisible(0, true);

        try {
            BadgeUtil.clearBadge(getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The edit-mode bar gets top padding equal to the status bar height and a height of status
        // bar plus title bar dimension; -1 is MATCH_PARENT width.
        mTitleBarViewEditMode.setPadding(0, CommonConstant.statusBarHeight, 0, 0);
        int h = CommonConstant.statusBarHeight
                + (int) ReaderApplication.getApplicationImp().getResources().getDimension(R.dimen.bookstore_titlerbar_height);
        mTitleBarViewEditMode.setLayoutParams(new ConstraintLayout.LayoutParams(-1, h));

        if (autoOpenSubDialog) {
            autoOpenSubDialog = false;
        }

        mNewUserViewModel.doRequest();
        mViewModel.requestAdInfo();
        mXXSignInViewModel.requestSignInInfo(getActivity());
        refreshYoungMode();
    }

    /**
     * Returns true only when a showing query dialog was cancelled.
     */
    public boolean cancelQueryDlg() {
        if (mQueryProgressDlg == null || !mQueryProgressDlg.isShowing()) {
            return false;
        }
        mQueryProgressDlg.cancel();
        return true;
    }

    /**
     * Opens the group picker for a selection. fromMainPanel holds only for main-shelf selections
     * made entirely of groups, and then those groups go to the dialog as moved categories. The
     * listener can create or select a target, each first checked against the 1000-book limit,
     * return books from an open group, or dissolve whole groups back to the shelf.
     */
    @Override
    protected void categoryTo(List<BookShelfNode> nodeList, int fromType) {
        boolean fromMainPanel = true;
        if (!(fromType == BOTTOM_OPERATE_FROM_TYPE_DEFAULT && isCheckOnlyGroup(nodeList))) {
            fromMainPanel = false;
        }
        BookCategoryDialog dialog = new BookCategoryDialog(getActivity(), true,
                fromType == BOTTOM_OPERATE_FROM_TYPE_SUB_DIALOG || fromMainPanel);
        dialog.setStatistical(new IStatistical() {
            @Override
            public void collect(DataSet dataSet) {
                dataSet.put("pdid", "group_list");
                dataSet.put("x2", "1");
            }
        });
        if (fromMainPanel) {
            List<BookShelfBookCategory> movedCategories = new ArrayList<>();
            for (BookShelfNode node : nodeList) {
                movedCategories.add((BookShelfBookCategory) node);
            }
            dialog.setMovedCategories(movedCategories);
        }
        dialog.setOperateListener(new BookCategoryDialog.OnBookCategoryOperateListener() {
            public void onCategoryCreated(BookShelfBookCategory newCategory) {
                // A new group has no books yet, so only the selection is counted.
                int categoryCount = getMarkSize(nodeList, null);
                if (!checkMaxAddNumber(categoryCount)) {
                    // The new group takes the newest operate time among the moved books.
                    newCategory.setLatestOperateTime(getSelectMarkTime(nodeList));
                    BookmarkHandle.getInstance().addCategory(newCategory);
                    moveNodes2Category(nodeList, newCategory, fromType);
                    mAdapter.addCategory(newCategory);
                    addNewCategory(newCategory, getBookShelfBookCategory(nodeList));
                    // Inside a group dialog, the source group is reopened while it still has
                    // books. An emptied source group is closed, removed and deleted from the
                    // cloud.
                    if (fromType == BOTTOM_OPERATE_FROM_TYPE_SUB_DIALOG && mAdapter
                            .getCurrentCategory() != null) {
                        if (mAdapter.getCurrentCategory().getSize() > 0) {
                            mAdapter.cancelSubEditMode();
                            mAdapter.getSubAdapter().openSubDialog(mAdapter.indexOfNode(mAdapter.getCurrentCategory()), null);
                            mAdapter.refreshSubDialog();
                            mAdapter.sortNodes();
                            mAdapter.refresh();
                        } else {
                            mAdapter.dismissSubDialog();
                            mAdapter.removeNode(mAdapter.getCurrentCategory());
                            mAdapter.sortNodes();
                            mAdapter.refresh();
                            cloudBookCategoryModuleProxy.deleteBookCategory(String.valueOf(mAdapter.getCurrentCategory().getId()));
                        }
                    } else {
                        mAdapter.refresh();
                    }
                }
            }

            public void onCategorySelected(BookShelfBookCategory selectedCategory) {
                // Counts the selection plus the books already in the selected group.
                int categoryCount = getMarkSize(nodeList, selectedCategory);
                if (!checkMaxAddNumber(categoryCount)) {
                    // Nothing happens when the target is the group already open, or a group the
                    // adapter no longer holds.
                    if (mAdapter.getCurrentCategory() == null || selectedCategory.getIdLongValue() != mAdapter
                            .getCurrentCategory()
                            .getIdLongValue()) {
                        if (mAdapter.indexOfNode(selectedCategory) >= 0) {
                            moveNodes2Category(nodeList, selectedCategory, fromType);
                            addNewCategory(selectedCategory, getBookShelfBookCategory(nodeList));
                            if (fromType == BOTTOM_OPERATE_FROM_TYPE_SUB_DIALOG && mAdapter
                                    .getCurrentCategory() != null) {
                                if (mAdapter.getCurrentCategory().getSize() > 0) {
                                    mAdapter.cancelSubEditMode();
                                    mAdapter.sortNodes();
                                    mAdapter.refresh();
                                    mAdapter.getSubAdapter()
                                            .openSubDialog(mAdapter.indexOfNode(mAdapter.getCurrentCategory()), null);
                                    mAdapter.refreshSubDialog();
                                    return;
                                }
                                mAdapter.dismissSubDialog();
                                mAdapter.removeNode(mAdapter.getCurrentCategory());
                                mAdapter.sortNodes();
                                mAdapter.refresh();
                                cloudBookCategoryModuleProxy.deleteBookCategory(String.valueOf(mAdapter.getCurrentCategory().getId()));
                                return;
                            }
                            mAdapter.sortNodes();
                            mAdapter.refresh();
                        }
                    }
                }
            }

            // Moves selected books out of the open group back to the top level. Each selected mark
            // is matched against the group's children by id and type and moved with
            // moveMarkToShelf; the scan stops after a match because the move changes the group.
            // The database and cloud proxy then record category -100. An emptied group is removed
            // and deleted; otherwise it is reopened.
            @Override
            public void onReturnToBookshelf(BookShelfBookCategory currentCategory) {
                if (currentCategory != null && nodeList != null && nodeList.size() > 0) {
                    StringBuilder movedBookId = new StringBuilder();
                    List<Mark> newMarks = new ArrayList<Mark>();
                    List<Mark> restoredMarks = new ArrayList<Mark>();
                    BookShelfBookCategory newCategory = new BookShelfBookCategory();
                    newCategory.setId(currentCategory.getId());
                    for (BookShelfNode node : nodeList) {
                        int size = currentCategory.getSize();
                        for (int i = 0; i < size; i++) {
                            Mark mark = currentCategory.get(i);
                            if (node instanceof Mark && mark.getId().equals(node.getId())
                                    && mark.getType() == ((Mark) node).getType()) {
                                mAdapter.setMarkChecked(node, false);
                                mAdapter.moveMarkToShelf(i, currentCategory);
                                restoredMarks.add((Mark) node);
                                movedBookId.append(((Mark) node).getBookId());
                                movedBookId.append(",");
                                newMarks.add((Mark) node);
                                break;
                            }
                        }
                    }
                    newCategory.getMarkList().addAll(newMarks);
                    BookmarkHandle.getInstance().updateMarksCategory(restoredMarks, -100L);
                    showPageToast("已移回书架");
                    List<BookShelfBookCategory> newCategorys = new ArrayList<BookShelfBookCategory>();
                    newCategorys.add(newCategory);
                    cloudBookCategoryModuleProxy.transferBookToCategory(-100L, newCategorys);
                    if (currentCategory.getSize() <= 0) {
                        mAdapter.dismissSubDialog();
                        mAdapter.removeNode(currentCategory);
                        mAdapter.sortNodes();
                        mAdapter.refresh();
                        cloudBookCategoryModuleProxy.deleteBookCategory(String.valueOf(currentCategory.getId()));
                        return;
                    }
                    mAdapter.cancelSubEditMode();
                    mAdapter.refresh();
                    mAdapter.sortNodes();
                    mAdapter.getSubAdapter().openSubDialog(mAdapter.indexOfNode(mAdapter.getCurrentCategory()), null);
                    mAdapter.refreshSubDialog();
                }
            }

            // Dissolves whole groups: every child is added back to the shelf, and each group node
            // is removed and deleted in the cloud. All children are then written to category -100
            // in one database call. Every non-null node is cast to a group.
            public void onMovedCategoriesReturned(List<BookShelfBookCategory> movedCategories) {
                if (nodeList != null && nodeList.size() > 0) {
                    StringBuilder builder = new StringBuilder();
                    List<Mark> newMarks = new ArrayList<Mark>();
                    List<Mark> restoredMarks = new ArrayList<Mark>();
                    for (BookShelfNode node : nodeList) {
                        if (node == null) {
                            continue;
                        }
                        int size = ((BookShelfBookCategory)node).getSize();
                        for (int i = 0; i < size; i++) {
                            Mark mark = ((BookShelfBookCategory)node).get(i);
                            restoredMarks.add(mark);
                            builder.append(mark.getBookId());
                            builder.append(",");
                            newMarks.add(mark);
                            mAdapter.addMark(mark);
                        }
                        cloudBookCategoryModuleProxy.transferBookToCategory(-100L, movedCategories);
                        mAdapter.removeNode(node);
                        cloudBookCategoryModuleProxy.deleteBookCategory(String.valueOf(((BookShelfBookCategory)node).getId()));
                    }
                    BookmarkHandle.getInstance().updateMarksCategory(restoredMarks, -100L);
                    showPageToast("已移回书架");
                    mAdapter.sortNodes();
                    mAdapter.refresh();
                    mAdapter.dismissSubDialog();
                }
            }
        });
        dialog.bindCategories(mAdapter.getCategories(), mAdapter.getCurrentCategory());
        dialog.show();
    }

    /**
     * Adds a LocalMark for each importable file whose absolute path is not already a mark id, and
     * saves each one to the database. The list passed in is extended and returned. The name is the
     * text after the last slash, so /sdcard/books/a.txt becomes a.txt. New marks start at the head
     * page with 0.0% read and author 匿名 ("Anonymous"). With no importable files, the list comes
     * back unchanged.
     */
    public List<Mark> composeBooks(List<Mark> list) {
        File[] listImportableFiles = BookImporter.listImportableFiles();
        if (listImportableFiles == null || listImportableFiles.length <= 0) {
            return list;
        }
        boolean exist = false;
        List<Mark> arrayList = new ArrayList();
        for (File file : listImportableFiles) {

            // Linear search for each file; every path out of this loop sets exist, so one file's
            // result never carries over to the next.
            Iterator<Mark> it = list.iterator();
            while (true) {
                if (it.hasNext()) {
                    Mark mark = it.next();
                    if (file != null && file.getAbsolutePath().equals(mark.getId())) {
                        exist = true;
                        break;
                    }
                } else {
                    exist = false;
                    break;
                }
            }

            if (!exist) {
                String absolutePath = file.getAbsolutePath();
                String substring = absolutePath.substring(absolutePath.lastIndexOf("/") + 1, absolutePath.length());
                Mark localMark =
                        new LocalMark(substring, absolutePath, 0, 1, false);
                localMark.setStarPointStr("headpage");
                localMark.setPercentStr("0.0%").setAuthor("匿名");
                arrayList.add(localMark);
                BookmarkHandle.getInstance().addMark(localMark);
            }
        }
        list.addAll(arrayList);
        return list;
    }

    /**
     * Builds the remove-selected dialog. Other ids go to the superclass, and null is returned when
     * detached.
     */
    @Override
    public Dialog createDialog(int dialogId, Bundle bundle) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return null;
        }
        AlertDialog a = null;
        if (dialogId == DIALOG_REMOVE_SELECT_BOOKMARK) {
            View inflate = LayoutInflater.from(activity).inflate(com.xx.reader.R.layout.delete_file, null);
            final CheckBox mConfirmCheck = (CheckBox) inflate.findViewById(com.xx.reader.R.id.confirm_check);
            ((TextView) inflate.findViewById(com.xx.reader.R.id.confirm_text)).setText(com.xx.reader.R.string.bookstand_dialog_select_del);
            mConfirmCheck.setChecked(false);
            a = new AlertDialog.Builder(activity).setIcon(com.xx.reader.R.drawable.alert_dialog_icon)
                    .setTitle(com.xx.reader.R.string.bookstand_menu_remove)
                    .setView(inflate)
                    .setPositiveButton(com.xx.reader.R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            boolean isChecked = mConfirmCheck.isChecked();
                            // Both branches pass each non-null mark in mMarksInCurModel to
                            // delRecordFile; the check box only chooses the isAll flag, false or
                            // true.
                            if (!isChecked) {
                                List<Mark> list = mMarksInCurModel;
                                for (Mark next : list) {
                                    if (next != null) {
                                        delRecordFile(next, isChecked);
                                    }
                                }
                            } else {
                                List<Mark> list2 = mMarksInCurModel;
                                for (Mark next2 : list2) {
                                    if (next2 != null) {
                                        delRecordFile(next2, true);
                                    }
                                }
                                int size = mMarksInCurModel.size();
                                List arrayList = new ArrayList(size);
                                arrayList.addAll(mMarksInCurModel);
                                getActivity();
                            }
                            EventTrackAgent.trackDialogButtonClick(dialogInterface, i);
                        }
                    })
                    .setNegativeButton(com.xx.reader.R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            EventTrackAgent.trackDialogButtonClick(dialogInterface, i);
                        }
                    })
                    .create();
        }
        if (a != null) {
            return a.getMDialog();
        }
        return super.createDialog(dialogId, bundle);
    }

    /**
     * After a theme switch, the title texts are recoloured, the header background is reset for
     * normal mode and the history, more and search icons are loaded again.
     */
    @Override
    protected ISkinnableActivityProcessor.Callback createThemeChangeCallBack() {
        return new ISkinnableActivityProcessor.Callback() {
            @Override
            public void onPreThemeChanged() {
            }

            @Override
            public void onPostThemeChanged() {
                mTitleView.setTextColor(ReaderApplication.getApplicationImp().getResources()
                        .getColor(R.color.common_color_gray900));
                mTitleBar_leftbtn_editmode.setTextColor(getActivity().getResources()
                        .getColor(R.color.common_color_gray900));
                mTitleBar_rightbtn_editmode.setTextColor(getActivity().getResources()
                        .getColor(R.color.common_color_gray900));
                mTitleViewEditMode.setTextColor(getActivity().getResources()
                        .getColor(R.color.common_color_gray900));
                setupHeaderBackground(false);
                if(mTitleBarBrowserHistory != null){
                    Drawable eyeDrawable =
                            YWResUtil.getDrawable2(mContext,com.xx.reader.R.drawable.ic_bookshelf_icon_profile_history);
                    mTitleBarBrowserHistory.setImageDrawable(eyeDrawable);
                }
                if(mTitleBar_rightbtn != null){
                    Drawable moreDrawable =
                            YWResUtil.getDrawable2(mContext,com.xx.reader.R.drawable.ic_bookshelf_more_action);
                    mTitleBar_rightbtn.setImageDrawable(moreDrawable);
                }
                if(mSearchBook != null){
                    Drawable searchDrawable =
                            YWResUtil.getDrawable2(mContext,com.xx.reader.R.drawable.ic_bookshelf_search);
                    mSearchBook.setImageDrawable(searchDrawable);
                }
            }
        };
    }

    @Override
    public void delRecordFile(Mark mark, boolean isAll) {
        super.delRecordFile(mark, isAll);
    }

    /**
     * Posts the read-time widget update before the superclass handles the gift refresh; an
     * exception from posting is caught and printed.
     */
    @Override
    public void doRookieGiftRefresh(final boolean checkGift, boolean doLogin) {
        try {
            getHandler().post(new Runnable() {
                public void run() {
                    updateReaderTimeWidget();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.doRookieGiftRefresh(checkGift, doLogin);
    }

    /**
     * Closes any open group dialog after the superclass handles the account switch.
     */
    @Override
    public void excuteOnSwitchAccount(Context context) {
        super.excuteOnSwitchAccount(context);
        if (mAdapter != null) {
            mAdapter.dismissSubDialog();
        }
    }

    @Override
    public int[] getSupportDialogOrder() {
        return new int[]{131074, 131073};
    }

    /**
     * Empty string when logged out.
     */
    public String getUid() {
        return LoginManager.isLogin() ? LoginManager.getLoginUser().getUin() : "";
    }

    /**
     * Central dispatcher for everything that receivers, listeners and cloud callbacks post to
     * mHandler. Returning true marks the message handled, and unknown codes go to the superclass.
     * Several codes are accepted without action by returning true.
     */
    @Override
    public boolean handleMessageImp(Message message) {
        switch (message.what) {
            case 1:
                // Ads and medal popups refresh only when the network is available.
                if (Utility.isNetworkAvailable(getApplicationContext())) {
                    AdvertisementHandle.getInstance(getApplicationContext()).refreshAdvertisements();

                    MedalPopupController.getPopupMedal();
                }
                Logger.d(TAG, "handleMessageImp MsgType.MESSAGE_ALL_ADV_GET:");
                return true;
            case 12:
                // Shows obj as a toast only when it is a non-null String.
                if (!(message.obj == null || !(message.obj instanceof String))) {
                    ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(), (String) message.obj, 0)
                            .show();
                }
                return true;
            case 111:
                // When an auto refresh is due, the user is logged out, with the data-logout
                // message if a login was pending. Otherwise an automatic login starts, unless one
                // is already running.
                if (LoginManager.shouldAutoRefresh()) {
                    if (!LoginManager.isLoginPending()) {
                        LoginManager.logoutWithResource(true, -1);
                    } else {
                        LoginManager.logoutWithResource(true, com.xx.reader.R.string.logout_of_data);
                    }
                } else {
                    if (LoginManager.isAutoRefreshing()) {
                        return true;
                    }
                    LoginService.autoLogin(ReaderApplication.getApplicationImp(), LoginManager.getLoginType(), true, false, true);
                }
                return true;
            case 1124:
                // Sets the cloud state to failed through 10007, then asks the user to log in.
                mHandler.sendEmptyMessage(10007);
                ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(), "请先登录", 0).show();
                return true;
            case 1251:
                return true;
            case 1256:
                Logger.i(TAG, "MESSAGE_READERTIME_WIDGET_REFRESH", true);
                updateReaderTimeWidget();
                return true;
            case 1257:
                mHandler.sendEmptyMessage(1251);
                return true;
            case 8001:
                mAdapter.refresh();
                if (mOnAdapterChangedListener != null) {
                    mOnAdapterChangedListener.onAdapterChanged();
                }
                return true;
            case 3006:
                return true;
            case 8003:
                try {
                    Bundle msgObj = message.getData();
                    if (msgObj != null) {
                        // Replaces the shelf entry only when both the local mark and its download
                        // task are present; the list is redrawn either way.
                        LocalMark localMark = (LocalMark) msgObj.getSerializable("tag_ml");
                        DownloadBookTask downloadBookTask = (DownloadBookTask) msgObj.getSerializable("tag_dt");
                        if (!(localMark == null || downloadBookTask == null)) {
                            mAdapter.replaceMark(localMark);
                        }
                    }
                    mAdapter.refresh();
                    if (this.mOnAdapterChangedListener != null) {
                        this.mOnAdapterChangedListener.onAdapterChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            // Result of a followed-content query relayed by onQueryNewResult. arg2 holds the
            // update count, and a positive count rebuilds the list. arg1 is overwritten with 1 or
            // 0 from isInShelf. A null tag array ends handling here.
            case 8007: {
                OnlineTag[] onlineTags = (OnlineTag[]) message.obj;
                message.arg1 = 1;
                if (!isInShelf) {
                    message.arg1 = 0;
                }

                if (onlineTags == null) {
                    return true;
                }

                if (message.arg2 > 0) {
                    refreshTab();
                }
                return true;
            }
            // After a transfer from store history completes, the query dialog is closed and the
            // list is rebuilt for all books.
            case 8009:
                Logger.d(TAG, "handleMessageImp MsgType.MESSAGE_TRANSFER_ONLINE_OK:");
                cancelQueryDlg();
                initListView(-100);
                mAdapter.refresh();
                if (mOnAdapterChangedListener != null) {
                    mOnAdapterChangedListener.onAdapterChanged();
                }
                ReaderToast.makeTextWithMessage(mContext, "已经将书城历史添加到书架", 0).show();
                return true;
            case 8012:
                show4TabDialog(getActivity(), 16);
                return true;
            // Reloads one mark by id after an add-to-shelf broadcast and replaces it in the
            // adapter.
            case 8015: {
                Bundle bundle2 = (Bundle) message.obj;
                if (bundle2 != null) {
                    String bookId = bundle2.getString("bookId");
                    bundle2.getBoolean("isTts");
                    Mark markById = BookmarkHandle.getInstance().getMarkById(bookId);
                    mAdapter.replaceMark(markById);
                    mAdapter.refresh();
                }
                return true;
            }
            case 8014:
                return true;
            case 8016:
                Message.obtain().what = 300009;
                return true;
            case 8017:
                refreshTab();
                return true;
            case 8020:
                refreshTab();
                return true;
            case 8025: {
                Logger.i(TAG, "MESSAGE_BOOKSHELF_TO_BOOK_DETAIL", true);
                Mark bookmark = (Mark) message.obj;
                JumpActivityParameter jumpActivityParameter = new JumpActivityParameter().setRequestCode(60013);
                toBookDetail(bookmark, jumpActivityParameter);
                return true;
            }
            case 8026:
                Logger.i(TAG, "MESSAGE_BOOKSHELF_TO_SIMILAR_BOOK", true);
                JumpActivityUtil.toRecommendedBookList(getActivity(), String.valueOf(((Mark) message.obj).getBookId()), "相似书推荐", new JumpActivityParameter().setRequestCode(60013));
                return true;
            case 8027:
                Logger.i(TAG, "MESSAGE_BOOKSHELF_SHARE_BOOK", true);
                onShareBook((Mark) message.obj);
                return true;
            // Pins the selection. Nodes already pinned are skipped, each other node gets sort
            // index 100 in the database, and only successful writes are collected. Book ids split
            // two ways: internal books go through CloudModuleInternalBookProxy, and the rest are
            // queued as one cloud sync action. Pinned groups go to the category proxy as a comma
            // list with a trailing comma, e.g. 5,9,.
            case 8028: {
                Logger.i(TAG, "MESSAGE_BOOKSHELF_SET_FIX_TOP", true);
                List<BookShelfNode> selectedNodeList = new ArrayList();
                selectedNodeList.addAll((List) message.obj);
                int selectedNodeCount = selectedNodeList.size();
                if (selectedNodeCount > 0) {
                    List<Long> longIds = new ArrayList<Long>();
                    StringBuilder categoryId = new StringBuilder();
                    List<Mark> selectedMarks = new ArrayList<Mark>();
                    for (BookShelfNode bookShelfNode : selectedNodeList) {
                        Mark bm;
                        if (!bookShelfNode.isFixedAtTop()) {
                            if (BookShelfNodeHandler.getInstance().updateNodeSortIndex(bookShelfNode, 100)) {
                                if (bookShelfNode instanceof Mark) {
                                    bm = (Mark) bookShelfNode;
                                    longIds.add(bm.getBookId());
                                    selectedMarks.add(bm);
                                } else if (bookShelfNode instanceof BookShelfBookCategory) {
                                    categoryId.append(bookShelfNode.getId());
                                    categoryId.append(",");
                                }
                            }
                        }
                    }
                    mAdapter.sortNodes();
                    mAdapter.refresh();
                    showPageToast("已置顶");
                    onRefreshBook();

                    List<Long> cloudBookIds = new ArrayList<Long>();
                    List<Long> userBookIds = new ArrayList<Long>();

                    if (longIds.size() > 0) {
                        for (Long longId : longIds) {

                            if (InternalBookHandler.isInternalBookId(String.valueOf(longId))) {
                                userBookIds.add(longId);
                            } else {
                                cloudBookIds.add(longId);
                            }
                        }
                    }

                    if (userBookIds.size() > 0) {
                        CloudModuleInternalBookProxy cloudModuleInternalBookProxy = new CloudModuleInternalBookProxy(getApplicationContext(), 1);
                        cloudModuleInternalBookProxy.addBooks(cloudModuleInternalBookProxy.buildBookInfoFromIds(userBookIds), false);
                    }
                    if (cloudBookIds.size() > 0) {
                        CloudActionManager.getInstance(ReaderApplication.getApplicationImp())
                                .addCloudSyncTask(new CloudUpdateBookFixTopStausAction(cloudBookIds, 100, selectedMarks), false, null);
                    }
                    cloudBookCategoryModuleProxy.updateFixTopStatus(categoryId.toString(), 100);
                }
                RDM.stat("event_A17", null, ReaderApplication.getApplicationImp());
                ServerLog.report(16, 0);
                return true;
            }
            // Unpins every selected node to sort index 0, including nodes that were not pinned.
            // All successfully written book ids go into one cloud sync action, and groups go to
            // the category proxy as a comma list.
            case 8029: {
                Logger.i(TAG, "MESSAGE_BOOKSHELF_CANCEL_FIX_TOP", true);
                List<BookShelfNode> newArrayList = new ArrayList<BookShelfNode>();
                newArrayList.addAll((List) message.obj);
                List<Mark> selectedMarks = new ArrayList<Mark>();
                int size = newArrayList.size();
                if (size > 0) {
                    StringBuilder stringBuilder = new StringBuilder();
                    List<Long> arrayList2 = new ArrayList();
                    for (BookShelfNode bookShelfNode : newArrayList) {
                        if (BookShelfNodeHandler.getInstance().updateNodeSortIndex(bookShelfNode, 0)) {
                            if (bookShelfNode instanceof Mark) {
                                Mark mark = (Mark) bookShelfNode;
                                arrayList2.add(mark.getBookId());
                                selectedMarks.add(mark);
                            } else if (bookShelfNode instanceof BookShelfBookCategory) {
                                stringBuilder.append(bookShelfNode.getId());
                                stringBuilder.append(",");
                            }
                        }
                    }
                    mAdapter.sortNodes();
                    mAdapter.refresh();
                    showPageToast("已取消置顶");
                    onRefreshBook();

                    if (arrayList2.size() > 0) {
                        CloudActionManager.getInstance(ReaderApplication.getApplicationImp())
                                .addCloudSyncTask(new CloudUpdateBookFixTopStausAction(arrayList2, 0, selectedMarks), false, null);
                    }
                    cloudBookCategoryModuleProxy.updateFixTopStatus(stringBuilder.toString(), 0);
                }
                return true;
            }
            // arg1 is the fromType; messages from the bottom bar carry 0.
            case 8030:
                setPrivate((List) message.obj, message.arg1);
                return true;
            case 8031:
                cancelPrivate((List) message.obj, message.arg1);
                return true;
            // The list is copied before use, so later changes to the bottom bar's selection do not
            // affect this operation.
            case 8032: {
                int fromType = message.arg1;
                Logger.i(TAG, "MESSAGE_BOOKSHELF_CATEGORY_TO fromType:" + fromType, true);
                List<BookShelfNode> bookShelfNodeList = new ArrayList<BookShelfNode>();
                bookShelfNodeList.addAll((List) message.obj);
                categoryTo(bookShelfNodeList, fromType);
                return true;
            }
            // Stores a copy of the nodes in pendingDeleteNodeList and opens the delete dialog with
            // arg1 as the in-group flag plus the open group. Case 70001 reads the same two bundle
            // keys when deletion succeeds.
            case 8033: {
                Logger.i(TAG, "MESSAGE_BOOKSHELF_DELETE_BOOK msg.arg1:" + message.arg1, true);
                pendingDeleteNodeList.clear();
                pendingDeleteNodeList.addAll((List) message.obj);
                Bundle bundle = new Bundle();
                bundle.putInt("delete_in_category", message.arg1);
                bundle.putSerializable("current_category", mAdapter.getCurrentCategory());
                showFragmentDialog(DIALOG_DELETE_NODES, bundle);
                RDM.stat("event_A10", null, ReaderApplication.getApplicationImp());
                ServerLog.report(9, 0);
                return true;
            }
            case 8034:
                ((Boolean) message.obj).booleanValue();
                return true;
            // Negative counts clamp to 0, and the list is rebuilt only when the cloud reports at
            // least one book. A logged-in user with a user id gets cloud state 2.
            case 10006: {
                if (LoginManager.isLogin() && !TextUtils.isEmpty(LoginManager.getLoginUser().getUserId())) {
                    mAdapter.setCloudState(2);
                }
                int cloudCount = message.arg1;
                cloudBookCount = Math.max(cloudCount, 0);
                Logger.i("bookshelf_internalbook",
                        Logger.formatLogMsg("handleMessageImp", "MSG_CLOUD_UPDATE_LIST_OK CloudCount:" + cloudCount, ""),
                        true);
                Logger.i(TAG, "MSG_CLOUD_UPDATE_LIST_OK cloudBookCount=" + cloudBookCount, true);
                if (cloudBookCount > 0) {
                    doUpdateListOK(message);
                }
                return true;
            }
            // Sets cloud state 0 when the cloud list fails.
            case 10007:
                mAdapter.setCloudState(0);
                Logger.i("bookshelf_internalbook",
                        Logger.formatLogMsg("handleMessageImp", "MSG_CLOUD_UPDATE_LIST_ERROR", ""), true);
                return true;
            case 10013:
                showDialog(DIALOG_IMPORTBOOKS_FROM_READERZONE, (Bundle) message.obj);
                return true;
            // The list is always rebuilt, but the success toast appears only when an import
            // progress dialog was open and got cancelled.
            case 10015:
                refreshTab();
                if (cancelImportReadZoneProgress()) {
                    showPageToast("导入书籍成功");
                }
                return true;
            case 10014:
                return true;
            // Moves to the recommendation tab; the host activity is cast to MainActivity.
            case 10016:
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).goOtherTabWithOutUser("bookweb_recommend_tab");
                }
                return true;
            // With cloud books present, internal books load from the cloud and the list rebuild
            // waits for that result. With none, cloud internal books are cleared and the list is
            // rebuilt now. Either way the cloud load is marked done.
            case 10022: {
                if (LoginManager.isLogin() && !TextUtils.isEmpty(LoginManager.getLoginUser().getUserId())) {
                    mAdapter.setCloudState(2);
                }
                int cloudCount = message.arg1;
                cloudBookCount = Math.max(cloudCount, 0);
                Logger.i("bookshelf_internalbook",
                        Logger.formatLogMsg("handleMessageImp",
                                "MESSAGE_LOGIN_CLOUD_NOTE_GET_OK CloudCount:" + cloudCount, ""), true);
                Logger.i(TAG, "MESSAGE_LOGIN_CLOUD_NOTE_GET_OK cloudBookCount=" + cloudBookCount, true);
                if (cloudBookCount > 0) {
                    InternalBookHandler.getInstance().loadCloudInternalBooks(mHandler);
                } else {
                    InternalBookHandler.getInstance().clearCloudInternalBooks();
                    doUpdateListOK(message);
                }
                InternalBookHandler.getInstance().markCloudLoaded();
                return true;
            }
            case 10023:
                doUpdateListOK(message);
                return true;
            case 11001:
                mHandler.sendEmptyMessageDelayed(11002, 1000);
                return true;
            // Starts a followed-content check; its results come back through onQueryNewResult.
            case 30000: {
                Logger.d(TAG, "handleMessageImp MsgType.MESSAGE_UPDATE_BOOK:");
                FollowNewContent followNewContent = new FollowNewContent(mContext.getApplicationContext());
                followNewContent.setListener(this);
                followNewContent.start();
                return true;
            }
            case 20002:
                return true;
            // After deletion succeeds inside a group, only the books are removed and the group is
            // refreshed, or the dialog closes when the group is now empty. On the main shelf the
            // nodes themselves are removed. Edit mode ends when nothing is left, and any error is
            // logged instead of thrown.
            case 70001:
                Logger.d(TAG, "handleMessageImp MsgType.MESSAGE_DEL_MARK_SUCCESS:");
                try {
                    List<BookShelfNode> list = (List) message.obj;
                    Bundle b = message.getData();
                    boolean deleteInCategory = b.getInt("delete_in_category") == 1;
                    BookShelfBookCategory curCategory = (BookShelfBookCategory) b.getSerializable("current_category");
                    if (deleteInCategory) {
                        mAdapter.removeMarks(getMarkListFromNodeList(list));
                        if (curCategory != null && curCategory.getSize() > 0) {
                            mAdapter.cancelEditMode();
                            mAdapter.refreshSubDialog();
                            mAdapter.refreshItem(mAdapter.indexOfNode(curCategory));
                        } else {
                            mAdapter.dismissSubDialog();
                            mAdapter.clearSubNodes();
                            mAdapter.refresh();
                        }
                    } else {
                        mAdapter.removeNodes(list);
                        mAdapter.refresh();
                    }
                    if (mOnAdapterChangedListener != null) {
                        mOnAdapterChangedListener.onAdapterChanged();
                    }

                    if (mAdapter.getNodeCount() == 0) {
                        quitEditMode();
                    }
                    ReaderToast.makeTextWithMessage(mContext.getApplicationContext(), "已删除", 0).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.d(TAG,
                            "handleMessageImp MESSAGE_DEL_MARK_SUCCESS.error : " + Log.getStackTraceString(e));
                }
                return true;
            case 70002: {
                String errorMessage = (String) message.obj;
                ReaderToast.makeTextWithMessage(mContext.getApplicationContext(), errorMessage, 0).show();
                return true;
            }
            // Full refresh: header data, last refresh time, update check, cloud sync, bestseller
            // list and younger-mode hiding.
            case 300004:
                mHandler.sendEmptyMessage(300015);
                Config.UserConfig.setLastRefreshTime(mContext, System.currentTimeMillis());
                checkBookUpdate();
                sendBookShelfSyn();
                if(mNewUserViewModel != null) {
                    mNewUserViewModel.doRequest();
                }
                if(mXXSignInViewModel != null) {
                    mXXSignInViewModel.requestSignInInfo(getActivity());
                }
                if(mXXBesterBookListViewModel != null) {
                    mXXBesterBookListViewModel.requestBesterBookListData(getActivity(),Utility.getRequestSource(mContext));
                }
                refreshYoungMode();
                return true;
            case 300005:
                onClickBook((Mark) message.obj, message.arg1);
                return true;
            case 300006:
                // The long-click result becomes the handler's return value.
                return onLongClickBook(message.arg1);
            case 300012:
                refreshTab();
                return true;
            case 300011:
                return true;
            // Requests a cloud update only when automatic cloud updates are on; onViewCreated
            // sends this once.
            case 300013: {
                boolean needCloudSync = Utility.isAutoCloudUpdate(mContext);
                Logger.i("bookshelf_cloud_update",
                        Logger.formatLogMsg("handleMessageImp",
                                "MESSAGE_BOOKSHELF_AUTO_CLOUD_UPDATE",
                                "auto update is " + needCloudSync), true);
                if (needCloudSync) {
                    Config.UserConfig.requestCloudUpdate(mContext);
                }
                return true;
            }
            case 300014:
                Logger.i("bookshelf_cloud_update",
                        Logger.formatLogMsg("handleMessageImp",
                                "MESSAGE_BOOKSHELF_TRUN_CLOUD_UPDATE",
                                "auto update is " + Utility.isAutoCloudUpdate(mContext) + ",all book count is " + BookmarkHandle.getInstance()
                                        .getBookCount() + ",cloud version is " + CloudVersionFileUtil.readCloudVersion()), true);
                return true;
            // Light header refresh: new-user and sign-in requests, then younger-mode hiding. Sent
            // after login, sync and younger-mode changes.
            case 300015:
                Logger.d(TAG, "handleMessageImp MsgType.MESSAGE_BOOKSHELF_AUTO_UPDATE_IMMEDIATELY:", true);
                if (mNewUserViewModel != null) {
                    mNewUserViewModel.doRequest();
                }
                if (mXXSignInViewModel != null) {
                    mXXSignInViewModel.requestSignInInfo(getActivity());
                }
                refreshYoungMode();
                return true;
            // Runs the book update check only when automatic checks are on and the shelf has
            // nodes.
            case 300018:
                if (Utility.isAutoCheckUpdate(mContext) && mAdapter != null && mAdapter.getNodeCount() > 0) {
                    checkBookUpdate();
                }
                return true;
            case 300041: {
                int position = message.arg1;
                View view = (View) message.obj;
                Logger.i(TAG,
                        "MESSAGE_BOOKSHELF_ITEMCLICKED position:" + position + ",msg.arg2:" + message.arg2, true);
                return true;
            }
            // Hides the sync loader after a successful sync.
            case 300043:
                mXXSynLoading.setVisibility(View.GONE);
                return true;
            case 300042:
                return true;
            case 8000007:
                refreshYoungMode();
                return true;
            case 40000003:
                Logger.d(TAG, "handleMessageImp MsgType.MSG_BOOKSHELF_TYR_LOAD_INTERNALBOOK:");
                refreshTab();
                return true;
            // After logout, internal books are reloaded and the whole list is rebuilt.
            case 80000019:
                if (mNewUserViewModel != null) {
                    mNewUserViewModel.doRequest();
                }
                InternalBookHandler.getInstance().loadInternalBooks();
                initListView(-100);
                return true;
            default:
                return super.handleMessageImp(message);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Opens a tapped book. Local types 1 and 3 need storage permission first. A downloaded book
     * that is not a hard-cover edition never opens here: a tap only clears its icon-only flag when
     * the task is paused or failed. A hard-cover download opens in the reader, directly when
     * logged in, otherwise through mLoginNextTask after a successful login. Any other mark records
     * a stat when the activation shower matches and the book is limited-free, then goes to the
     * superclass.
     */
    @Override
    public void onClickBook(final Mark mark, int index) {
        if (mark != null && getActivity() != null) {
            if ((mark.getType() == 1 || mark.getType() == 3) && !checkLocalSDPermission(mark)) {
                return;
            }

            Logger.i(TAG, "onClickBook bm.getId():" + mark.getId(), true);
            if (mark instanceof DownloadMark) {
                if (!mark.isHardCoverBook()) {
                    DownloadBookTask downloadBookTask = ((DownloadMark) mark).getDownloadTask();
                    if (downloadBookTask != null) {
                        switch (downloadBookTask.getState()) {
                            case Paused:
                            case Failed:
                                if (downloadBookTask.isOnlyDownLoadIcon()) {
                                    downloadBookTask.setIsOnlyDownLoadIcon(false);
                                }
                                if (mark.isHardCoverBook() && !LoginManager.isLogin()) {
                                    startLogin();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    return;
                }
                if (!LoginManager.isLogin()) {
                    mLoginNextTask = new ILoginNextTask() {
                        public void onNextStep(int loginResult) {
                            if (loginResult == 1) {
                                gotoDownloadMark((DownloadMark) mark);
                            }
                        }
                    };
                    startLogin();
                } else {
                    gotoDownloadMark((DownloadMark) mark);
                }
            } else {

                ActivateShelfShower lastOnline = ActivateShelfHandler.getInstance().getShower();
                if(lastOnline != null && (lastOnline.getStartTime() == mark.getBookId() && mark.isLimitFree())) {
                    RDM.stat("event_F314", null, getContext());
                }

                super.onClickBook(mark, index);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        return onContextMenuSelected(menuItem.getItemId(), null);
    }

    /**
     * Handles the long-press menu for currentSelectMark and does nothing without one. Pinning is
     * capped: when more than 2 books already have sort index 100, the request is refused. So 2
     * pinned books allow a third, and 3 show the limit toast. Reading from the menu first clears a
     * download's icon-only flag.
     */
    @Override
    public boolean onContextMenuSelected(int menuId, Bundle bundle) {
        if (currentSelectMark == null) {
            return false;
        }
        switch (menuId) {
            case 0:
                showFragmentDialog(301);
                return true;
            case MENU_ID_DELETE:
                showFragmentDialog(DIALOG_DELETE_NODES);
                RDM.stat("event_A10", null, ReaderApplication.getApplicationImp());
                ServerLog.report(9, 0);
                if (currentSelectMark.getType() == 8) {
                    RDM.stat("event_C212", null, getApplicationContext());
                    return true;
                }
                return true;
            case MENU_ID_READ:
                if (currentSelectMark instanceof DownloadMark) {
                    ((DownloadMark)currentSelectMark).getDownloadTask().setIsOnlyDownLoadIcon(false);
                }
                return super.onContextMenuSelected(menuId, bundle);
            case MENU_ID_SOFR_WITHTIME:
                if (currentSelectMark instanceof DownloadMark) {
                    ((DownloadMark)currentSelectMark).getDownloadTask().setIsOnlyDownLoadIcon(false);
                }
                return super.onContextMenuSelected(menuId, bundle);
            case MENU_FIX_TOP:
                if (BookmarkHandle.getInstance()
                        .getMarkCountBySortIndex(100) > 2) {
                    showPageToast("最多可置顶3本书");
                } else {
                    currentSelectMark.setSortIndex(100);
                    BookmarkHandle.getInstance()
                            .updateSortIndex(currentSelectMark.getId(), 100,
                            Mark.isTts(currentSelectMark.getType()));
                    mAdapter.sortNodes();
                    mAdapter.refresh();
                    showPageToast("已置顶");
                }
                RDM.stat("event_A17", null, ReaderApplication.getApplicationImp());
                ServerLog.report(16, 0);
                return true;
            case MENU_FIX_TOP_CANCEL:
                currentSelectMark.setSortIndex(0);
                BookmarkHandle.getInstance()
                        .updateSortIndex(currentSelectMark.getId(), 0, Mark.isTts(currentSelectMark.getType()));
                mAdapter.sortNodes();
                mAdapter.refresh();
                showPageToast("已取消置顶");
                return true;
            default:
                return super.onContextMenuSelected(menuId, bundle);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tracks storage permission requests across the explanation dialog and the system prompt,
        // for checkLocalSDPermission and onRequestPermissionsResult.
        permissionRecord = new ReqPermissionRecord();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        ReaderApplication.timeLog.addSplit("BookShelfFragement onCreateView");
        // The root view is inflated once and reused when the view is rebuilt, so fields bound to
        // its children keep pointing at live views. It is inflated without a parent, so root
        // layout params from the XML are not applied.
        if (mRootView == null) {
            mRootView = layoutInflater.inflate(com.xx.reader.R.layout.bookshelf,null);
        }
        ReaderApplication.timeLog.addSplit("BookShelfFragement inflate");
        return mRootView;
    }

    @Override
    public void onDestroy() {
        ReaderTaskHandler.getInstance().addTask(new ReaderIOTask() {
            @Override
            public void run() {
                super.run();
            }
        });
        // Clears the online tag cache and closes the cloud service before the superclass tears
        // down.
        BookOnlineTagCacheHandle.getInstance().clearTags();
        closeCloudService();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Receivers from doRegisterReceiver are removed with the view, and the infinite guide
        // animation is cancelled so it no longer runs on a detached view.
        doUnregisterReceiver();
        if (mGuideAnimatorSet != null) {
            mGuideAnimatorSet.cancel();
            mGuideAnimatorSet = null;
        }
    }

    /**
     * Back first cancels a showing query dialog and returns false, so the event is not consumed.
     * Next it leaves edit mode. Otherwise it shows the exit dialog.
     */
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (mQueryProgressDlg != null && mQueryProgressDlg.isShowing()) {
                    mQueryProgressDlg.cancel();
                    return false;
                } else if (mAdapter != null && mAdapter.isEditMode()) {
                    quitEditMode();
                    return true;
                } else {
                    // The exit dialog is shown only while the activity is running; the back press
                    // is consumed either way.
                    AlertDialog dialog = getBackCancelDialog();
                    if (!(dialog == null || getActivity() == null || getActivity().isFinishing())) {
                        dialog.show();
                    }
                    RDM.stat("event_D116", null, getApplicationContext());
                    ServerLog.report(20, 0);
                    return true;
                }
            // The menu key is consumed without action; other keys are left unhandled.
            case KeyEvent.KEYCODE_MENU:
                return true;
            default:
                return false;
        }
    }

    /**
     * Builds the per-book context menu before the superclass shows it, casting the node straight
     * to Mark. Local marks get pin or unpin by sort index, where 0 or less means not pinned. They
     * also get similar-book recommendation when the book id is positive and the type is neither 8
     * nor 9.
     */
    @Override
    public boolean onLongClickBook(int index) {
        if (getActivity() == null) {
            return false;
        }
        Mark bm = (Mark)mAdapter.getNodeAt(index);
        if (bm != null) {
            contextMenu = new LinearMenuOfOneBook(getActivity());
            if (bm instanceof LocalMark) {
                if (bm.getSortIndex() <= 0) {
                    contextMenu.addMenuItem(MENU_FIX_TOP, "置顶", null);
                } else {
                    contextMenu.addMenuItem(MENU_FIX_TOP_CANCEL, "取消置顶", null);
                }
                int type = bm.getType();
                if (bm.getBookId() > 0 && type != 9 && type != 8) {
                    contextMenu.addMenuItem(MENU_SIMILAR_RECOMMEND, "相似书推荐", null);
                }
            }
            contextMenu.setOnDismissListener(new OnNightModeDialogDismissListener() {
                public NightModeUtil getNightModeUtil() {
                    return contextMenu.getNightModeUtil();
                }

                public void onDismiss(DialogInterface dialogInterface) {
                    super.onDismiss(dialogInterface);
                    ServerLog.report(12, 0);
                }
            });
        }
        RDM.stat("event_A9", null, ReaderApplication.getApplicationImp());
        return super.onLongClickBook(index);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Forwards the followed-content result to the handler, with the result code as what and the
     * update count in arg2.
     */
    @Override
    public void onQueryNewResult(int what, Object obj, int count) {
        Message obtain = new Message();
        obtain.what = what;
        obtain.obj = obj;
        obtain.arg2 = count;
        mHandler.sendMessage(obtain);
    }

    /**
     * Also refreshes the bottom bar's buttons after the base refresh.
     */
    @Override
    protected void onRefreshBook() {
        super.onRefreshBook();
        if (bottomOperateView != null) {
            bottomOperateView.refreshButtons();
        }
    }

    /**
     * Handles the storage request from checkLocalSDPermission (code 112). A denial, meaning a
     * first result other than 0 (PERMISSION_GRANTED), opens system settings when the record says
     * so. Otherwise it shows a tip dialog whose action asks again while the record allows, and
     * opens settings after that.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 112) {
            permissionRecord.markResult();
            if (permissions.length > 0 && grantResults.length > 0 && grantResults[0] != 0) {
                if (permissionRecord.shouldJumpSettings()) {
                    new PermissionJumpCompat(getActivity()).jumpPermissionPage();
                } else {
                    PermissionUtil.showPermissionTipDialog(new String[]{getString(R.string.permission_write_sdcard)},
                            getActivity(), new Runnable() {
                                public void run() {
                                    if (permissionRecord.canRequestAgain()) {
                                        requestPermissions(Permission.STORAGE_PERMISSIONS, 112);
                                    } else {
                                        new PermissionJumpCompat(getActivity()).jumpPermissionPage();
                                    }
                                }
                            });
                }
            }
        }
    }

    /**
     * Leaving edit mode on stop means the tab comes back in normal mode; mAdapter must exist by
     * then.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mAdapter.isEditMode()) {
            quitEditMode();
        }
    }

    /**
     * Order matters: mContext must be set before initUI, which uses it for the bottom bar and
     * menus. initUI must run before the sync and the bestseller request, so that mXXSynLoading and
     * the view models exist. The bestseller list is requested first and observed after.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        ReaderApplication.timeLog.addSplit("BookShelfFragement onViewCreated");
        Logger.i("bookshelf_cloud_update",
                Logger.formatLogMsg("onViewCreated", "start", ""), true);
        super.onViewCreated(view, savedInstanceState);

        StatisticsBinder.bindPageStatistical(mRootView, new AppStaticPageStat("bookshelf"));

        CommonConstant.setExitApp(false);
        mContext = getApplicationContext();
        isReady2Show = false;
        resetScrollType = RESET_LAST_READED;
        // The saved display and sort choices are read here, and initUI restores them again without
        // saving.
        curDisplayMode = DisplayMode.Companion.fromValue(Config.BookShelfDisplayModeConfig.getDisplayMode());
        curSortMode = SortBy.Companion.typeOf(Config.BookShelfDisplayModeConfig.getSortMode());
        initUI();

        sendBookShelfSyn();
        mHandler.sendEmptyMessage(300013);
        Logger.i("bookshelf_cloud_update",
                Logger.formatLogMsg("onViewCreated", "sendEmptyMessage ", ""), true);
        setIsShowNightMask(false);
        setStatPageName("bookshelfpage");
        doRegisterReceiver();
        ReaderApplication.timeLog.addSplit("BookShelfFragement onViewCreated end");
        setupHeaderBackground(false);
        mXXBesterBookListViewModel.requestBesterBookListData(getActivity(),Utility.getRequestSource(mContext));
        mXXBesterBookListViewModel.getListData().observe(getViewLifecycleOwner(), listData -> refreshBestSellerBookList(listData));

    }

    /**
     * The fragment counts as ready to show once its window gains or loses focus.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        isReady2Show = true;
    }

    /**
     * Finishes the activity only when the exit flag raised by quitAll is on.
     */
    @Override
    protected void quit() {
        if (CommonConstant.isExitApp() && getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Rebuilds the list for all books unless edit or sub-edit mode is active, so a selection in
     * progress is never wiped. Runtime errors during the rebuild are printed and swallowed.
     */
    public void refreshTab() {
        if (mAdapter == null || (!mAdapter.isEditMode() && !mAdapter.isSubEditMode())) {
            try {
                initListView(-100);
                handlerCurTab();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        } else {
            Logger.i(TAG, "refreshTab failed. view is in edit mode.");
        }
    }

    public void setAdapterChangedListener(BookShelfScroll.OnAdapterChangedListener onAdapterChangedListener) {
        this.mOnAdapterChangedListener = onAdapterChangedListener;
    }

    /**
     * Switches between the checked and unchecked box drawables; the check box is a TextView drawn
     * through its background.
     */
    public void setCheckBoxStatus(boolean isChecked) {
        if (isChecked) {
            check_box.setBackground(
                    ContextCompat.getDrawable(check_box.getContext(), com.xx.reader.R.drawable.xx_bookshelf_ic_checked_new));
        } else {
            check_box.setBackgroundResource(com.xx.reader.R.drawable.xx_bookshelf_check_edit);
        }
    }

    public void setOnResumeListener(BookShelfScroll.onResumeListener onResumeListener) {
        mOnResumeListener = onResumeListener;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Reuses one toast instance, created on first use, and only changes its message.
     */
    public void showPageToast(String message) {
        if (pageToast == null) {
            pageToast = ReaderToast.makeTextWithMessage(getApplicationContext(), "", 0);
        }
        pageToast.setMessage(message);
        pageToast.show();
    }

    /** Grid mode: the shelf's classify view (three cells a row) shows the adapter's books. */
    private void change2GridMode() {
        showClassifyView();
    }

    /**
     * List mode takes the same path as grid mode: both only make sure the classify view is
     * attached.
     */
    private void change2ListMode() {
        showClassifyView();
    }

    /** Places the shelf's classify view in the container once and gives it the adapter. */
    private void showClassifyView() {
        if (mRootView == null || mAdapter == null) {
            return;
        }
        FrameLayout container = mRootView.findViewById(com.xx.reader.R.id.bookshelf_container);
        // Checking for the view by id means repeated mode changes attach it only once.
        if (container == null || container.findViewById(com.xx.reader.R.id.bookshelf_classify_view) != null) {
            return;
        }
        QRClassifyView classifyView = new QRClassifyView(getActivity());
        classifyView.setId(com.xx.reader.R.id.bookshelf_classify_view);
        classifyView.setAdapter(mAdapter);
        container.addView(classifyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void toEditMode() {
    }

    @Override
    protected void doChooseCategory(MetroItem metroItem) {
    }

    @Override
    protected void setListViewDataByCateId(int catecoryId) {
    }

    @Override
    public int getSupportDialogType() {
        return 131075;
    }

    @Override
    public void onFragmentDialogCancel(DialogInterface dialog) {

    }

    /**
     * Tab events go to MainTabContainerUtil: switching to this tab maps to onResume, tapping the
     * current tab again maps to onPause, and a tab click maps to onCreate with the saved state.
     */
    @Override
    public void onNoInitSwitchCurrentMainTab() {
        MainTabContainerUtil.onResume(this);
    }

    @Override
    public void onSameMainTabTabClick() {
        MainTabContainerUtil.onPause(this);
    }

    @Override
    public void onTabClicked(Bundle savedInstanceState) {
        MainTabContainerUtil.onCreate(this, savedInstanceState);
    }

    /**
     * Shows the queued tab dialogs; IOnResume calls this from a post.
     */
    @Override
    public void show4TabDialog(Activity activity) {
        MainTabDialogHelper.showTabDialogs(this, activity);
    }

    /**
     * Shows one tab dialog by type; case 8012 asks for type 16.
     */
    @Override
    public void show4TabDialog(Activity activity, int dialogId) {
        MainTabDialogHelper.showTabDialogOfType(this, activity, dialogId);
    }

    /**
     * Shows a progress dialog through ProgressDialogHelper with the given string resource.
     */
    @Override
    public void showProgress(@StringRes int stringRes) {
        ProgressDialogHelper.show(this, stringRes);
    }

}

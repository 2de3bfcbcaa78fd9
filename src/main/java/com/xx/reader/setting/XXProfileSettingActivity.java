/*
 * Shows the settings screen. buildSettingList makes a list of SettingInfo rows, which are group
 * dividers and setting rows, and the inner SettingAdapter draws them in a ListView that has a
 * logout footer. A tap is routed by the row's action value to help, update check, cache cleaning,
 * phone binding, push settings, teen mode, privacy and web pages, some of which ask for a login
 * first. Each row's tip text and red point are worked out in getView from shared state. That state
 * includes cacheSize, filled by a background task on every onResume through a handler message, and
 * the push-enabled LiveData in PushViewModel; each change calls notifyDataSetChanged. Teen mode
 * results come back through YoungerModeCallback, whose mode code picks which refresh or logout
 * step runs.
 */
package com.xx.reader.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.activity.UserProtocolActivity;
import com.qq.reader.activity.readerbase.CheckUpdateHelper;
import com.qq.reader.appconfig.Config;
import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.common.protocol.Update;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.reddot.RedDotManager;
import com.qq.reader.common.stat.spider.AppStaticButtonStat;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.NotificationsUtils;
import com.qq.reader.common.utils.ReaderDiskCacheManager;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.cservice.adv.Advertisement;
import com.qq.reader.cservice.adv.AdvertisementHandle;
import com.qq.reader.cservice.protocol.UserProtocolRedPointManger;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.data.IStatistical;
import com.qq.reader.utils.IReturnYoungerModeCallback;
import com.qq.reader.utils.YoungerModeUtil;
import com.qq.reader.view.AlertDialog;
import com.qq.reader.view.ProgressDialogHelper;
import com.qq.reader.view.ReaderToast;
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.xx.reader.MainBridge;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.xx.reader.app.TrailModeHandler;
import com.xx.reader.appconfig.Debug;
import com.xx.reader.appconfig.ServerUrl;
import com.xx.reader.common.stat.ServerLog;
import com.qq.reader.common.utils.ReaderFileUtils;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderIOTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the list's item click listener in onCreate, so every row tap arrives in
 * onItemClick.
 */
public class XXProfileSettingActivity extends ReaderBaseActivity implements AdapterView.OnItemClickListener {

    private SettingInfo notificationSetting;
    private ListView settingList = null;
    private SettingAdapter adapter = null;

    private ImageView backButton = null;
    private TextView titleView = null;
    private Context context;
    private RelativeLayout titleBar = null;
    private RelativeLayout rootLayout = null;
    private AlertDialog dialog = null;
    /**
     * Points to the same list that buildSettingList returns. The adapter copies it with addAll, so
     * refreshYoungerModeWithLogin can later reset the adapter's copy from this list.
     */
    private List<SettingInfo> settingInfos;
    private View footerView;

    /**
     * Each row's getValue is one of these action codes, and both onItemClick and getView switch on
     * it to choose behaviour and tip text.
     */
    public static final int SETTING_ACTION_PLUGIN = 1;
    public static final int SETTING_ACTION_UPDATE = 2;
    public static final int SETTING_ACTION_HELP = 3;
    public static final int SETTING_ACTION_FEEDBACK = 4;
    public static final int SETTING_ACTION_COPYRIGHT = 5;
    public static final int SETTING_ACTION_CLEAN_CACHE = 6;
    public static final int SETTING_ACTION_BIND_PHONE = 7;
    public static final int SETTING_ACTION_OPEN_PUSH = 8;
    public static final int SETTING_ACTION_YOUNGER_MODE = 9;
    public static final int SETTING_ACTION_ACCOUNT_DELETE = 10;
    public static final int SETTING_ACTION_PRIVACY = 11;
    public static final int SETTING_THIRD_SDK_LIST = 12;
    public static final int SETTING_PERSONAL_INFO_COLLECT_LIST = 13;
    /**
     * The only id that showLogoutDialog builds a dialog for.
     */
    public static final int DIALOG_LOGOUT = 1000;
    /**
     * Stays -1 until the background task started in onResume reports a size, which
     * handleMessageImp stores here; getView formats it for the clear cache row.
     */
    private long cacheSize = -1;
    /**
     * Tap counter and the time of the first tap in the current run, used together by
     * onTitleTapped.
     */
    private int versionCount = 0;

    private long firstTime = 0;
    /**
     * Created on the first update tap and reused by later taps.
     */
    private CheckUpdateHelper updateHelper;
    /**
     * Obtained in onCreate. Its LiveData drives the push row's tip, and getView reads it, so
     * getView needs it to be non-null.
     */
    private PushViewModel pushViewModel;

    /**
     * 条目类型: 0 为设置项, 2 为分组间隔; 背景标记: 0 普通, 1 分组顶部圆角, 2 分组底部圆角
     */
    private List<SettingInfo> buildSettingList() {
        // Reassigns the field on each call. Layout: divider, a group of feedback, update and clear
        // cache marked top, plain and bottom, then a divider, the account group, the about row
        // marked bottom, and a final divider.
        settingInfos = new ArrayList();

        settingInfos.add(new SettingInfo(2));

        settingInfos.add(new SettingInfo(0, getString(R.string.feedback), SETTING_ACTION_FEEDBACK, 1));
        settingInfos.add(new SettingInfo(0, getString(R.string.app_update), SETTING_ACTION_UPDATE, true,  0));
        settingInfos.add(new SettingInfo(0, getString(R.string.clear_cache), SETTING_ACTION_CLEAN_CACHE, 2));

        settingInfos.add(new SettingInfo(2));

        // Login type 51 is treated as not eligible for phone binding. Example: logged in with type
        // 51 gives logins false, so the bind phone row is skipped and teen mode becomes the
        // group's top row with flag 1.
        boolean logins = (LoginManager.isLogin() && LoginManager.getLoginType() != 51);
        if (logins) {
            settingInfos.add(new SettingInfo(0, getString(R.string.bind_phone), SETTING_ACTION_BIND_PHONE, 1));
        }
        settingInfos.add(new SettingInfo(0, getString(R.string.younger_mode), SETTING_ACTION_YOUNGER_MODE, logins ? 0 : 1));
        settingInfos.add(new SettingInfo(0, getString(R.string.msg_push), SETTING_ACTION_OPEN_PUSH, 0));
        // Account deletion only needs a login, so a type 51 user still gets this row even without
        // the bind phone row.
        if(LoginManager.isLogin()) {
            settingInfos.add(new SettingInfo(0, getString(R.string.account_delete), SETTING_ACTION_ACCOUNT_DELETE, 0));
        }
        settingInfos.add(new SettingInfo(0, getString(R.string.xx_third_sdk_list), SETTING_THIRD_SDK_LIST, 0));
        settingInfos.add(new SettingInfo(0, getString(R.string.xx_personal_info_collect_list), SETTING_PERSONAL_INFO_COLLECT_LIST, 0));
        settingInfos.add(new SettingInfo(0, getString(R.string.privacy_settings), SETTING_ACTION_PRIVACY, 0));

        settingInfos.add(new SettingInfo(0, String.format(getString(R.string.about), "书香"), SETTING_ACTION_COPYRIGHT, true, 2));

        settingInfos.add(new SettingInfo(2));


        return settingInfos;
    }

    /**
     * Holds the activity weakly, so a result that arrives after the activity is gone returns
     * without doing anything. Mode 1 is the logged-in refresh, 2 is the refresh after a fresh
     * login, 3 is the close-then-logout step; any other mode does nothing.
     */
    private static class YoungerModeCallback implements IReturnYoungerModeCallback {
        private WeakReference<XXProfileSettingActivity> mActivity;
        private int mMode;

        YoungerModeCallback(XXProfileSettingActivity activity, int mode) {
            mActivity = new WeakReference<>(activity);
            mMode = mode;
        }

        @Override
        public void onResult(int errorCode) {
            XXProfileSettingActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            if (mMode == 1) {
                activity.refreshYoungerModeWithLogin();
            } else if (mMode == 2) {
                activity.refreshYoungerModeWithNotLogin();
            } else if (mMode == 3) {
                activity.closeYoungerModeCallback(errorCode);
            }

        }
    }

    /**
     * When logged in, the teen mode settings open at once with mode 1. Otherwise the next task is
     * set before startLogin so it is in place when login finishes. Only result 1 goes on: it
     * fetches teen status and then opens settings with mode 2. A fetch error and any other login
     * result are dropped silently.
     */
    private void onYoungerModeClick() {
        if (LoginManager.isLogin()) {
            YoungerModeUtil.showYoungerModeSettings(XXProfileSettingActivity.this, new YoungerModeCallback(XXProfileSettingActivity.this, 1));
        } else {
            setLoginNextTask(new ILoginNextTask() {
                @Override
                public void onNextStep(int loginResult) {
                    if (loginResult == 1) {
                        YoungerModeUtil.fetchTeenagerStatus(new YoungerModeUtil.GetYoungerModeCallback() {
                            @Override
                            public void onSuccess() {
                                YoungerModeUtil.showYoungerModeSettings(XXProfileSettingActivity.this, new YoungerModeCallback(XXProfileSettingActivity.this, 2));
                            }

                            @Override
                            public void onError2(String error) {

                            }
                        });
                    }
                }
            });
            startLogin();
        }
    }


    /**
     * Same login gate as onYoungerModeClick. A logged-in user goes straight to the page; otherwise
     * the page opens only if the login result is 1.
     */
    private void openUrlAfterLogin(String url){
        if (LoginManager.isLogin()) {
            JumpActivityUtil.openWebPage(this, url, null);
        } else {
            setLoginNextTask(new ILoginNextTask() {
                @Override
                public void onNextStep(int loginResult) {
                    if (loginResult == 1) {
                        JumpActivityUtil.openWebPage(XXProfileSettingActivity.this, url, null);
                    }
                }
            });
            startLogin();
        }
    }

    /**
     * 标题点击, 2 秒内连续点击 7 次打开应用信息页
     */
    private void onTitleTapped(){
        // The window starts at the first tap of a run and does not slide. Example: if the seventh
        // tap lands 1800 ms after the first, the info page opens; at 2500 ms nothing opens. Either
        // way the counter resets to 0, so the next tap starts a new run.
        if (versionCount == 0) {
            firstTime = System.currentTimeMillis();
        }
        versionCount++;
        if (versionCount >= 7) {
            if ((System.currentTimeMillis() - firstTime) <= 2000) {
                ShowAppInfoActivity.launch(this);
            }
            versionCount = 0;
        }
    }

    /**
     * 显示退出登陆的对话框
     */
    private void showLogoutDialog(int id, String error) {
        // For any id other than DIALOG_LOGOUT nothing is built, and because dialog is a field, the
        // show below uses whatever dialog was built earlier, if any.
        switch (id) {
            case DIALOG_LOGOUT:
                View view = getLayoutInflater().inflate(R.layout.message_dialog_normal, null);
                TextView message = (TextView) view.findViewById(R.id.message_dialog_message);
                message.setText(error);

                dialog = new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setView(view)
                        .setPositiveButton("确认退出", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Logs the logout and sends the stat, then logs out before
                                // finishing, so the screen closes only after the logout call is
                                // made.
                                ServerLog.i(0, 3);
                                RDM.stat("event_D1", null, ReaderApplication.getApplicationImp());
                                LoginManager.logout(-1);
                                finish();
                                EventTrackAgent.trackDialogButtonClick(dialogInterface, i);
                            }
                        }).setNegativeButton("暂不退出", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                EventTrackAgent.trackDialogButtonClick(dialogInterface, i);
                            }
                        }).create();
                // A tap outside the dialog dismisses it with no logout, like the negative button.
                dialog.setCanceledOnTouchOutside(true);
                break;
            default:
                break;
        }
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * 打开版权声明页
     */
    private void openUserProtocol() {
        // Clears the about red point flag first and re-renders, so the about row, which checks
        // isAboutRedPointShow in getView, loses its dot right away.
        Config.SysConfig.setAboutRedPointShow(this, false);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        Intent intent = new Intent();
        intent.setClass(context, UserProtocolActivity.class);
        intent.putExtra("com.xx.reader.WebContent", ServerUrl.H5.aboutUrl);
        // With CLEAR_TOP, if a UserProtocolActivity is already in the task, the activities above
        // it are closed rather than a new copy being stacked on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void openHelp() {
        MainBridge.jumpToWebContents(this);
    }

    private void openPrivacyPage() {
        Intent privacyIntent = new Intent();
        privacyIntent.setClass(context, XXPrivacyActivity.class);
        startActivity(privacyIntent);
    }

    private void checkForUpdate() {
        if (updateHelper == null) {
            updateHelper = new CheckUpdateHelper(this);
        }
        // Reuses the helper kept in updateHelper, so repeated taps go through one instance.
        updateHelper.checkUpdate(false, true);
    }

    @Override
    protected void bindStatPageId(){
        // Uses the same page id and x2 values as the root layout binding in onCreate.
        StatisticsBinder.bindActivityPage(XXProfileSettingActivity.this, new IStatistical() {
            @Override
            public void collect(DataSet data) {
                data.put("pdid","setting_page");
                data.put("x2","0");
            }
        });
    }

    /**
     * Called through YoungerModeCallback mode 3 after the footer asks to close teen mode. Only
     * errorCode 0 goes on to re-render and show the logout dialog; any other code leaves the user
     * logged in and shows nothing.
     */
    public void closeYoungerModeCallback(int errorCode) {
        if (errorCode == 0) {
            adapter.notifyDataSetChanged();
            showLogoutDialog(DIALOG_LOGOUT, "退出当前账号?");
        }
    }

    /**
     * What the onResume task sets as the message what; handleMessageImp matches it below.
     */
    private static final int SET_CACHE_SIZE = 10000200;

    @Override
    protected boolean handleMessageImp(Message msg) {
        // Both handled cases cast msg.obj to Long, so senders must put a Long there. The first
        // case also dismisses the progress dialog and shows a toast before storing the size.
        // Anything unmatched goes to the base class.
        switch (msg.what) {
            case 10000201: {
                progressCancel();
                ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(), "缓存已清理", Toast.LENGTH_SHORT).show();
                cacheSize = (Long) msg.obj;
                adapter.notifyDataSetChanged();
                return true;
            }
            case SET_CACHE_SIZE: {
                cacheSize = (Long) msg.obj;
                adapter.notifyDataSetChanged();
                return true;
            }
            default:
                return super.handleMessageImp(msg);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is kept and used for intents, config reads and the adapter;
        // activity-bound work passes this instead.
        context = this.getApplicationContext();
        setContentView(R.layout.xx_profile_setting_layout);

        rootLayout = (RelativeLayout) findViewById(R.id.profile_setting_root);
        StatisticsBinder.bindPageStatistical(rootLayout, new IStatistical() {
            @Override
            public void collect(DataSet data) {
                data.put("pdid","setting_page");
                data.put("x2","0");
            }
        });
        settingList = (ListView) findViewById(R.id.profile_setting_list);

        // The footer is added before setAdapter, which older Android versions require. It sits
        // past the adapter's rows, so onItemClick's range check sends its taps to the else branch.
        footerView = getLayoutInflater().inflate(R.layout.xx_profile_setting_footer, null);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When logged out the footer only tracks the click. With teen mode on, teen mode
                // must close first; the logout dialog appears only once closeYoungerModeCallback
                // gets errorCode 0.
                if (LoginManager.isLogin()) {

                    if (!YoungerModeUtil.isYoungerModeOn()) {
                        showLogoutDialog(DIALOG_LOGOUT, "退出当前账号?");
                    } else {
                        YoungerModeUtil.closeYoungerMode(XXProfileSettingActivity.this, new XXProfileSettingActivity.YoungerModeCallback(XXProfileSettingActivity.this, 3));
                    }
                }
                EventTrackAgent.onClick(v);
            }
        });
        StatisticsBinder.bindStatistical(footerView, new AppStaticButtonStat("quit_logining"));
        settingList.addFooterView(footerView);

        // buildSettingList also fills settingInfos here, which the teen mode refresh depends on
        // later.
        adapter = new SettingAdapter(context, buildSettingList());
        settingList.setAdapter(adapter);
        settingList.setOnItemClickListener(this);

        titleBar = (RelativeLayout) findViewById(R.id.common_titler);
        titleBar.setBackgroundDrawable(null);
        backButton = (ImageView) findViewById(com.qq.reader.ad.R.id.profile_header_left_back);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                EventTrackAgent.onClick(v);
            }

        });

        titleView = (TextView) findViewById(R.id.profile_header_title);
        titleView.setText("设置");
        titleView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onTitleTapped();
                EventTrackAgent.onClick(v);
            }
        });
        // Clears the teen mode changed flag on entry, so the refresh methods react only to changes
        // made while this screen is open.
        Config.UserConfig.setYoungerModeChanged(ReaderApplication.getApplicationImp(), false);

        // The state is refreshed before the observer is attached. Every later value, including the
        // refresh in onResume after returning from system settings, re-renders the rows so the
        // push tip stays current.
        pushViewModel = new ViewModelProvider(this).get(PushViewModel.class);
        pushViewModel.refreshNotificationState();
        pushViewModel.getNotificationsEnabled().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean enabled) {
                if(adapter != null){
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows with no click action fall through to default. A tap on the footer gives an index
        // equal to getCount, fails the range check and is only tracked. Example: a logged-in user
        // of a type other than 51 has 14 rows, so the footer's position 14 is not below 14.
        int index = position - settingList.getHeaderViewsCount();
        if (index >= 0 && index < adapter.getCount()) {
            switch (adapter.getItem(position).getValue()) {
                case SETTING_ACTION_FEEDBACK:
                    openHelp();
                    ServerLog.i(2, 3);
                    break;
                case SETTING_ACTION_UPDATE:
                    // Clears the update red point only when server config is present, then
                    // re-renders, so getView, which needs showUpdateRedPoint, hides the dot and
                    // version tip.
                    if (Update.isServerConfigSet(context) && Config.showUpdateRedPoint) {
                        Config.showUpdateRedPoint = false;
                    }
                    checkForUpdate();
                    ServerLog.i(55, 3);
                    RDM.stat("event_D56", null, context);
                    adapter.notifyDataSetChanged();
                    break;
                case SETTING_ACTION_HELP:
                    openHelp();
                    ServerLog.i(56, 3);
                    RDM.stat("event_D57", null, context);
                    break;
                case SETTING_ACTION_COPYRIGHT:
                    openUserProtocol();
                    ServerLog.i(58, 3);
                    RDM.stat("event_D59", null, context);
                    break;
                case SETTING_ACTION_CLEAN_CACHE:
                    //清除缓存
                    Intent clearCacheIntent = new Intent(XXProfileSettingActivity.this, XXClearCacheActivity.class);
                    startActivity(clearCacheIntent);
                    RDM.stat("event_Z39", null, context);
                    break;
                case SETTING_ACTION_BIND_PHONE:
                    // The first tap while slot 204094 has an ad records the setting_bind_phone dot
                    // and re-renders. getView checks hasDot, so from then on the red point and ad
                    // text are hidden.
                    List<Advertisement> ads = AdvertisementHandle.getInstance(getContext()).getAdvertisements("204094");
                    if (ads != null && ads.size() > 0) {
                        Advertisement ad = ads.get(0);
                        if (ad != null && !RedDotManager.getInstance().hasDot("setting_bind_phone")) {
                            RedDotManager.getInstance().addDefaultDot("setting_bind_phone");
                            adapter.notifyDataSetChanged();
                        }
                    }
                    // The bind phone URL carries a return link in its surl parameter. Any
                    // exception while running the URL is printed and swallowed, so the tap does
                    // nothing more.
                    try {
                        String encode = "unitexxreader://nativepage/client/bindphonesuccess?";
                        URLCenter.excuteURL(this, ServerUrl.bindPhoneUrl + "surl=" + encode);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case SETTING_ACTION_OPEN_PUSH:
                    TrailModeHandler trailModeHandler = TrailModeHandler.INSTANCE;
                    // In trail mode the system notification page is not opened here; the break
                    // below skips it, and the dialog callback decides what follows.
                    if (trailModeHandler.isTrailMode()) {
                        trailModeHandler.showTrailDialogA(this, new TrailModeHandler.Callback() {
                            @Override
                            public void onResult(boolean isAgreeGrant) {
                                // 同意授权
                                if (isAgreeGrant) {
                                    // NO OP;
                                } else {
                                    // 不同意授权
                                    if (notificationSetting != null) {
                                        // On refusal, the row's stored enabled flag is flipped
                                        // only while it matches the current system state, followed
                                        // by a re-render.
                                        boolean pushEnabled = notificationSetting.isEnabled();
                                        boolean isNotificationEnabled = NotificationsUtils.isNotificationEnabled(XXProfileSettingActivity.this);
                                        if (pushEnabled == isNotificationEnabled) {
                                            notificationSetting.setEnabled(!isNotificationEnabled);
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                            }
                        });
                        break;
                    }
                    // Opens the system notification settings; the state is refreshed in onResume
                    // when the user comes back.
                    NotificationsUtils.openNotificationSettings(this);
                    break;
                case SETTING_ACTION_YOUNGER_MODE:
                    onYoungerModeClick();
                    break;
                case SETTING_ACTION_ACCOUNT_DELETE:
                    //账号注销
                    String accountDeleteUrl = "https://aq.reader.example/mobile/usercancel";
                    // Opened directly with no login gate, since buildSettingList adds this row
                    // only for logged-in users.
                    JumpActivityUtil.openWebPage(this, accountDeleteUrl, null);
                    break;
                case SETTING_ACTION_PRIVACY:
                    openPrivacyPage();
                    break;
                case SETTING_THIRD_SDK_LIST:
                    openUrlAfterLogin(ServerUrl.H5.sdkAgreementUrl);
                    break;

                case SETTING_PERSONAL_INFO_COLLECT_LIST:
                    // Picks the page by build type: release, then pre-release, and every other
                    // build gets the third address.
                    if (Debug.isRelease()) {
                        openUrlAfterLogin("https://act.reader.example/noah/202212053");
                    } else if (Debug.isPreRelease()) {
                        openUrlAfterLogin("https://preact.reader.example/noah/202212053");
                    } else {
                        openUrlAfterLogin("https://oaact.reader.example/noah/202212052");
                    }
                    break;
                default:
                    break;
            }
            // Both branches track the click, so taps on the footer and outside the rows are
            // counted too.
            EventTrackAgent.trackAdapterItemClickWith(this, parent, view, position, id);
        } else {
            EventTrackAgent.trackAdapterItemClickWith(this, parent, view, position, id);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the screen directly and consumes the event, so the base class
        // never sees it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Runs on every return to the screen, so push state, footer visibility and cache size
        // reflect changes made on other pages, such as the clear cache screen.
        super.onResume();
        if (pushViewModel != null) {
            pushViewModel.refreshNotificationState();
        }
        if (LoginManager.isLogin()) {
            footerView.setVisibility(View.VISIBLE);
        } else {
            footerView.setVisibility(View.GONE);
        }
        // The size is measured off the main thread, and the result comes back as a SET_CACHE_SIZE
        // message, so cacheSize is only written in handleMessageImp.
        ReaderIOTask task = new ReaderIOTask() {
            @Override
            public void run() {
                super.run();
                Message msg = mHandler.obtainMessage();
                msg.what = SET_CACHE_SIZE;
                try {
                    msg.obj = ReaderDiskCacheManager.getTotalCacheSize(false);
                } catch (Exception e) {
                    // Any failure reports 0, so the row shows an empty cache instead of keeping
                    // its -1 start value.
                    msg.obj = 0L;
                }
                mHandler.sendMessage(msg);
            }
        };
        ReaderTaskHandler.getInstance().addTask(task);
    }

    /**
     * Acts only when teen mode changed during this screen. It resets the adapter's copy to the
     * rows from buildSettingList, re-renders and clears the flag, so a repeat callback does
     * nothing.
     */
    public void refreshYoungerModeWithLogin() {
        if (Config.UserConfig.isYoungerModeChanged(ReaderApplication.getApplicationImp())) {
            adapter.replaceItems(settingInfos);
            adapter.notifyDataSetChanged();
            Config.UserConfig.setYoungerModeChanged(ReaderApplication.getApplicationImp(), false);
        }
    }

    /**
     * Same flag check as the logged-in variant, but it keeps the adapter's rows and only
     * re-renders.
     */
    public void refreshYoungerModeWithNotLogin() {
        if (Config.UserConfig.isYoungerModeChanged(ReaderApplication.getApplicationImp())) {
            adapter.notifyDataSetChanged();
            Config.UserConfig.setYoungerModeChanged(ReaderApplication.getApplicationImp(), false);
        }
    }

    @Override
    public void onUserInteraction() {
        // SilentCallMonitor is told about each interaction before the base handling runs.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }

    @Override
    public void showProgress(@StringRes int resId) {
        ProgressDialogHelper.show(this, resId);
    }

    /**
     * Keeps its own copy of the rows, so changes to settingInfos show only after replaceItems.
     * Rows use view type 0 for settings and 2 for dividers.
     */
    public class SettingAdapter extends BaseAdapter {
        private List<SettingInfo> items = new ArrayList();
        private Context context;
        /**
         * Read from the first setting layout inflated and shared by all setting rows as the base
         * padding that getView restores.
         */
        private int itemPaddingTop;
        private int itemPaddingBottom;

        public SettingAdapter(Context context, List<SettingInfo> itemList) {
            this.context = context;
            items.addAll(itemList);
        }

        @Override
        public SettingInfo getItem(int position) {
            return items.get(position);
        }

        public void replaceItems(List<SettingInfo> newItems) {
            items.clear();
            items.addAll(newItems);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Android requires every type from getItemViewType to be below this count; the types
            // used, 0 and 2, both are, and the recycler only passes a convertView of the matching
            // type.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position).getType();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // top and bottom hold the item layout's own padding, recorded when a row is first
            // inflated, and a setting row's padding is reset to it before the extra 4 dp is added.
            int top = 0;
            int bottom = 0;
            // Only rows with no recycled view are inflated; a recycled view keeps the padding and
            // background from its last row until it is reset below.
            if (v == null) {
                switch (getItemViewType(position)) {
                    case 0:
                        v = getLayoutInflater().inflate(R.layout.xx_profile_setting_item, parent, false);
                        itemPaddingTop = v.getPaddingTop();
                        itemPaddingBottom = v.getPaddingBottom();
                        break;
                    case 2:
                        v = getLayoutInflater().inflate(R.layout.xx_profile_setting_group_divider, parent, false);
                        break;
                }
            }
            // Resets a setting row to the layout padding before flags add 4 dp. Example: with 10
            // px layout padding, a flag 1 row gets 10 px plus 4 dp on top, and the same view
            // reused for a flag 0 row goes back to 10 px.
            if (getItemViewType(position) == 0) {
                top = itemPaddingTop;
                bottom = itemPaddingBottom;
                v.setPadding(v.getPaddingLeft(), top, v.getPaddingRight(), bottom);
            }

            // Divider layouts may lack this view, hence the null check. The line is shown by
            // default and hidden below only for flag 1 rows that open a group.
            View divider = ViewHolder.findCachedView(v, R.id.divider);
            if (divider != null) {
                divider.setVisibility(View.VISIBLE);
            }

            SettingInfo item = getItem(position);
            // Flag 1 adds 4 dp above the stored top padding and flag 2 adds 4 dp below the stored
            // bottom padding. For divider rows top and bottom are still 0, so any extra padding is
            // just the 4 dp.
            switch (item.getFlags()) {
                case 0:
                    v.setBackgroundResource(R.drawable.skin_neutral_surface);
                    break;
                case 1:
                    v.setBackgroundResource(R.drawable.shape_round_solid_top_r16_neutral_surface);
                    v.setPadding(v.getPaddingLeft(), top + YWCommonUtil.dpToPx(4f),
                            v.getPaddingRight(), v.getPaddingBottom());
                    if (divider != null) {
                        divider.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    v.setBackgroundResource(R.drawable.shape_round_solid_bottom_r16_neutral_surface);
                    v.setPadding(v.getPaddingLeft(), v.getPaddingTop(),
                            v.getPaddingRight(), bottom + YWCommonUtil.dpToPx(4f));
                    break;
            }

            // Only setting rows have text and tip views. The tip is cleared first so a recycled
            // view never keeps another row's text.
            if (getItemViewType(position) == 0) {
                TextView text = (TextView) ViewHolder.findCachedView(v, R.id.profile_setting_list_item_text);
                text.setText(item.getTitle());

                View redPointView = ViewHolder.findCachedView(v, R.id.profile_setting_list_redtip);
                TextView tipTv = (TextView) ViewHolder.findCachedView(v, R.id.profile_setting_list_tip_text);
                tipTv.setText("");

                // Hides the red point for rows that are not checkable; the cases below can still
                // show or hide it for their own rows.
                if (!item.isCheckable()) {
                    redPointView.setVisibility(View.GONE);
                }
                switch (item.getValue()) {
                    case SETTING_ACTION_PLUGIN:
                        if (Config.showPluginRedPoint) {
                            redPointView.setVisibility(View.VISIBLE);
                        } else {
                            redPointView.setVisibility(View.GONE);
                        }
                        tipTv.setText("");
                        break;
                    case SETTING_ACTION_UPDATE:
                        if (Config.ServerConfig.updateType != 0 && Config.showUpdateRedPoint) {
                            boolean major = false;
                            String serverVer = Config.ServerConfig.newVersionName;
                            String shortVer = null;
                            redPointView.setVisibility(View.VISIBLE);
                            // 版本名形如 "xxx_1.2.3", 修订号为 0 时只显示主次版本号
                            if (serverVer != null) {
                                String[] parts = serverVer.split("_");
                                if (parts == null || parts.length < 2) {
                                    shortVer = "新版本";
                                } else {
                                    serverVer = parts[1];
                                    if (serverVer != null) {
                                        // Worked cases: xxx_1.2.0 gives 新版V1.2 because the third
                                        // part is 0, xxx_1.2.3 gives 新版V1.2.3, xxx_1.2 gives
                                        // 新版V1.2, xxx_1.2.b hits NumberFormatException and gives
                                        // 新版V1.2, and a name with no underscore gives 新版本.
                                        String[] nums = serverVer.split("\\.");
                                        try {
                                            if (!(nums.length >= 3 && (Integer.valueOf(nums[2])) != 0)) {
                                                major = true;
                                            }
                                        } catch (NumberFormatException e) {
                                            major = true;
                                        }
                                        if (nums.length >= 3) {
                                            if (major) {
                                                shortVer = "新版V" + nums[0] + "." + nums[1];
                                            } else {
                                                shortVer = "新版V" + nums[0] + "." + nums[1] + "." + nums[2];
                                            }
                                        } else if (nums.length == 2) {
                                            shortVer = "新版V" + nums[0] + "." + nums[1];
                                        } else {
                                            shortVer = "新版本";
                                        }
                                    } else {
                                        shortVer = "新版本";
                                    }
                                }
                            } else {
                                shortVer = "新版本";
                            }
                            tipTv.setText(shortVer);
                        } else {
                            redPointView.setVisibility(View.GONE);
                            tipTv.setText("");
                        }
                        // Each row binds its own button stat, so clicks on a recycled view are
                        // reported under the row it currently shows.
                        StatisticsBinder.bindStatistical(v, new AppStaticButtonStat("check_and_update"));
                        break;
                    case SETTING_ACTION_FEEDBACK:
                        StatisticsBinder.bindStatistical(v, new AppStaticButtonStat("help"));
                        break;
                    case SETTING_ACTION_COPYRIGHT:
                        // The dot shows only while the protocol manager wants it and the about
                        // flag is still set; openUserProtocol clears that flag.
                        boolean isFirstShow = Config.SysConfig.isAboutRedPointShow(context);
                        if (UserProtocolRedPointManger.getInstance(context.getApplicationContext()).needShowRedPoint() && isFirstShow) {
                            redPointView.setVisibility(View.VISIBLE);
                        } else {
                            redPointView.setVisibility(View.GONE);
                        }
                        tipTv.setText("");
                        StatisticsBinder.bindStatistical(v, new AppStaticButtonStat("about_xx"));
                        break;
                    case SETTING_ACTION_CLEAN_CACHE:
                        String sizeStr = ReaderFileUtils.formatSize(cacheSize);
                        tipTv.setText(sizeStr);
                        StatisticsBinder.bindStatistical(v, new AppStaticButtonStat("clear_cache"));
                        break;
                    case SETTING_ACTION_BIND_PHONE:
                        // When the phone is already bound, or the slot has no ad, nothing is set
                        // here, so the tip stays empty from the reset above.
                        if (!Config.UserConfig.isPhoneBound()) {
                            List<Advertisement> ads = AdvertisementHandle.getInstance(getContext()).getAdvertisements("204094");
                            if (ads != null && ads.size() > 0) {
                                Advertisement ad = ads.get(0);
                                if (ad != null) {
                                    if (!RedDotManager.getInstance().hasDot("setting_bind_phone")) {
                                        redPointView.setVisibility(View.VISIBLE);
                                        tipTv.setText(ad.getDescription());
                                    } else {
                                        redPointView.setVisibility(View.GONE);
                                        tipTv.setText("");
                                    }
                                }
                            }
                        }
                        break;
                    case SETTING_ACTION_OPEN_PUSH:
                        // Reads the current LiveData value; null, as before the first refresh
                        // finishes, counts as not enabled.
                        Boolean enabled = pushViewModel.getNotificationsEnabled().getValue();
                        if(enabled != null && enabled){
                            tipTv.setText("系统设置已开启");
                        }else{
                            tipTv.setText("系统设置未开启");
                        }
                        StatisticsBinder.bindStatistical(v, new AppStaticButtonStat("push_settings"));
                        break;
                    case SETTING_ACTION_YOUNGER_MODE:
                        // Shows the enabled tip only when logged in with teen mode on; every other
                        // case clears the tip.
                        if (LoginManager.isLogin()) {
                            if (YoungerModeUtil.isYoungerModeOn()) {
                                tipTv.setText("已开启");
                            } else {
                                tipTv.setText("");
                            }
                        } else {
                            tipTv.setText("");
                        }
                        StatisticsBinder.bindStatistical(v, new AppStaticButtonStat("teen_mode"));
                        break;
                    case SETTING_ACTION_ACCOUNT_DELETE:
                        StatisticsBinder.bindStatistical(v, new AppStaticButtonStat("logout"));
                        break;
                    case SETTING_ACTION_PRIVACY:
                        StatisticsBinder.bindStatistical(v, new AppStaticButtonStat("privacy"));
                        break;
                    case SETTING_THIRD_SDK_LIST:
                        StatisticsBinder.bindStatistical(v, new AppStaticButtonStat("sdk_information_list"));
                        break;
                    case SETTING_PERSONAL_INFO_COLLECT_LIST:
                        StatisticsBinder.bindStatistical(v, new AppStaticButtonStat("personal_information_list"));
                        break;
                    default:
                        break;
                }
            }

            return v;
        }
    }


}

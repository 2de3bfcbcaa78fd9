/*
 * Decides which single popup to show over the main tabs, builds it, waits for its resources, shows
 * it, and after it is dismissed runs the checks again for the next one. A caller passes a bit mask
 * and an ordered list of type codes to showDialogs. dispatchByTypes walks the list, skips types
 * that share no bit with the mask, and calls the matching tryShow method; the first one that
 * succeeds leaves its dialog in currentDialog. loadAndShowDialog then attaches listeners, sets
 * state to 1 and asks the dialog to load, and on success shows it on the UI thread, where the
 * dialog is expected to set state 2 itself. Failure, cancel and dismiss all go through
 * releaseDialog, which resets state to 0 so isBusy stops blocking the next showDialogs call.
 */
package com.qq.reader.view.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.reader.activity.MainActivity;
import com.qq.reader.appconfig.Config;
import com.qq.reader.common.config.CommonConfig;
import com.qq.reader.common.mission.NewUserOptimizeUtil;
import com.qq.reader.common.utils.NightModeUtil;
import com.qq.reader.common.utils.NotificationsUtils;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.cservice.adv.Advertisement;
import com.qq.reader.cservice.adv.AdvertisementHandle;
import com.qq.reader.deeplink.ClipboardChecker;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.module.bookstore.qnative.view.MainTabFreePopDialog;
import com.qq.reader.module.medal.MedalPopupDataManager;
import com.qq.reader.module.rookie.model.RookieGift;
import com.qq.reader.module.rookie.presenter.RookieGiftHelper;
import com.qq.reader.utils.YoungerModeUtil;
import com.qq.reader.view.OnNightModeDialogDismissListener;
import com.xx.reader.ReaderApplication;
import com.xx.reader.newuser.manger.XXRequestNewUserGiftManger;
import com.ixlefen.component.rdm.RDM;

import java.util.HashMap;
import java.util.List;

/**
 * 4个tab可能展示的弹窗的管理类，状态有：空闲，正在加载图，已经展示。
 */
public class Dialog4TabManager {
    // 排除部分弹窗后的mask
    public static int EXCLUDED_MASK = 0xFFFFFF & ~0xBAC;
    private static Dialog4TabManager instance;
    // 默认的弹窗检查顺序
    public static int[] DEFAULT_TYPES = new int[]{4096, 4, 8, 32, 1, 16, 2, 512, 16384};
    /**
     * 状态，0：未在显示；非0：展示中
     */
    private int state = 0;
    /**
     * Bound to the main looper; it is handed to each dialog's loadAdImage and used to post shows
     * and releases onto the UI thread.
     */
    private Handler handler;
    /**
     * The one dialog picked by the last dispatch; the tryShow methods set it, the load and
     * listener code read it, and releaseDialog clears it.
     */
    private Base4TabDialog currentDialog;
    /**
     * As a mask this lets every listed type through dispatchByTypes, since each type code is below
     * 0x1000000 and shares a bit with it; EXCLUDED_MASK is this value with the bits of 0xBAC
     * cleared, which for example skips types 4, 8 and 512 but keeps 1, 2, 16 and 4096.
     */
    public static int ALL_MASK = 0xFFFFFF;
    /**
     * Cleared whenever a rookie gift dialog is chosen; otherwise written only through setAutoShow.
     */
    private boolean autoShow = false;

    private Dialog4TabManager() {
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Called from the dismiss listener: frees the finished dialog, stores now under the channel
     * close-time key, then reruns the same mask and type list. Every advertisement-based check
     * requires more than three minutes since that time, so the rerun right after a dismiss can
     * only pick popups such as rookie gift, login, upgrade, medal, push permission or clipboard.
     */
    private void resetAndShowNext(final Activity activity, final int mask, final int[] typeSet) {
        releaseDialog();
        Advertisement.saveTime(ReaderApplication.getApplicationImp(), "CHANNEL_ADV_CLOSE_TIME");
        showDialogs(activity, mask, typeSet);
    }

    /**
     * 4个tab可能展示的弹窗的管理类
     *
     * @return {@link Dialog4TabManager}
     */
    public synchronized static Dialog4TabManager getInstance() {
        // Created lazily on first call; the method is synchronized so concurrent first calls still
        // get one shared instance.
        if (instance == null) {
            instance = new Dialog4TabManager();
        }
        return instance;
    }

    /**
     * Returns the eligible advertisement with the highest priority, or null for a null or empty
     * list or when none qualifies. Show type 0 is skipped if its id was already shown today or if
     * finalSpecialCheck is set; show type 2 is skipped only when finalSpecialCheck is set; other
     * show types always qualify. Example: A has type 1 and priority 3, B has type 0, priority 5
     * and was not shown today; false picks B, true picks A.
     */
    private Advertisement pickBestAdvertisement(List<Advertisement> advertisements, boolean finalSpecialCheck) {
        if (advertisements == null) {
            return null;
        } else if (advertisements.size() == 0) {
            return null;
        }
        Advertisement handleAdv = null;
        for (Advertisement adv : advertisements) {
            switch (adv.getShowType()) {
                case 0:
                    if (Advertisement.isShownToday(ReaderApplication.getApplicationImp(), String.valueOf(adv.getId()))) {
                        continue;
                    }
                    if (finalSpecialCheck) {
                        continue;
                    }
                    break;
                // When finalSpecialCheck is false this case falls through to default and the
                // advertisement stays eligible.
                case 2:
                    if (finalSpecialCheck) {
                        continue;
                    }
                default:
                    break;
            }
            // The strict comparison keeps the earlier entry when priorities are equal.
            if (handleAdv == null || handleAdv.getPriority() < adv.getPriority()) {
                handleAdv = adv;
            }
        }
        return handleAdv;
    }

    /**
     * Synchronized on the manager; returns at once when dispatch left no dialog or the dialog is
     * already visible.
     */
    private synchronized void loadAndShowDialog(final Activity activity, final int mask, final int[] typeSet) {
        // 如果当前弹窗不存在或正在显示中，无需后续操作
        if (currentDialog == null || currentDialog.isShowing()) {
            return;
        }
        // 设置弹窗的监听器
        setDialogListeners(activity, mask, typeSet);
        // State 1 marks loading, so isBusy blocks further showDialogs calls until the dialog is
        // released.
        setState(1);
        // 开始进行资源下载
        currentDialog.loadAdImage(new Base4TabDialog.onDataFinishListener() {
            @Override
            public void onSuccess() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The activity may have finished, or the dialog may have been released,
                        // while loading; in that case the slot is freed instead of showing.
                        if (currentDialog == null || activity == null || activity.isFinishing()) {
                            releaseDialog();
                            return;
                        }
                        Logger.i("Dialog4TabManager", "[loadAndShowDialog] onDataReady m4TabDialog.show", true);
                        // 资源下载完成，展示弹窗
                        currentDialog.show();
                        // A dialog that really appears sets state 2 in its show override, as
                        // HorizontalListDialog does. If state is still 1 here, the show did not
                        // take effect, and the slot is freed so the manager does not stay busy.
                        if (getState() != 2) {
                            releaseDialog();
                        }
                    }
                });
            }

            @Override
            public void onFailure() {
                Logger.e("Dialog4TabManager", "[loadAndShowDialog] onDataError", true);
                // A failed load frees the slot and does not chain to another type; nothing more is
                // tried until the next showDialogs call.
                releaseDialog();
            }
        }, handler);
    }

    /**
     * 检查频道运营位广告，有可展示的广告时创建弹窗
     */
    private boolean tryShowChannelAdv(final Activity activity) {
        // Any exception during the lookup is logged and treated as no popup.
        try {
            long closeTime2 = Advertisement.getTime(ReaderApplication
                    .getApplicationImp(), "CHANNEL_ADV_CLOSE_TIME");
            long duration = System.currentTimeMillis() - closeTime2;
            Logger.d("adv", "duration = " + duration);
            // Three minutes is 180000 ms; within that gap after the last popup closed, no channel
            // advertisement is offered.
            if (duration > 1000 * 60 * 3) {
                RDM.stat("event_A275",
                        null, ReaderApplication.getApplicationImp());
                List<Advertisement> resultList = AdvertisementHandle.getInstance(
                        ReaderApplication.getApplicationImp()).getAdvertisements("100126");
                Logger.d("adv", "showChannelAdv " + resultList.size());
                if (resultList.size() > 0) {
                    Advertisement advertisement = pickBestAdvertisement(resultList, Config.channelAdvSpecialCheck);
                    if (advertisement == null) {
                        return false;
                    }
                    HashMap<String, String> statMap = new HashMap<>();
                    statMap.put("origin", String
                            .valueOf(advertisement.getId()));
                    RDM.stat("event_A182",
                            statMap, ReaderApplication.getApplicationImp());

                    // A repeatable advertisement may show again. A non-repeatable one is limited
                    // by a single daily flag under the fixed key ADV_SHOW_DATE, not by its own id.
                    if (advertisement.isRepeatable() || !Advertisement.isShownToday(ReaderApplication.getApplicationImp(),
                            "ADV_SHOW_DATE")) {
                        // Resource type 2 needs its resource ready first; otherwise a download is
                        // started and false is returned, so a later check can show it.
                        if (advertisement.getResourceType() == 2) {
                            if (!AdvertisementHandle.isResourceReady(advertisement)) {
                                AdvertisementHandle.downloadResource(advertisement);
                                return false;
                            }
                        }
                        if (activity != null) {
                            currentDialog = new ChannelAdvDialog(activity, advertisement);
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.d("Exception", e.toString());
        }
        return false;
    }


    /**
     * Delegates to the clipboard checker and creates no dialog here; a true result still ends
     * dispatch for this round.
     */
    private boolean tryShowClipboard(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            return ClipboardChecker.checkAndOpenClipboardUrl(activity);
        }
        return false;
    }

    /**
     * Applies the same three-minute gap, then turns the best advertisement fetched for 204912
     * under Config.commonAdvSpecialCheck into an XXCommonAdvDialog.
     */
    private boolean tryShowXXCommonAdv(final Activity activity) {
        long closeTime = Advertisement.getTime(ReaderApplication
                .getApplicationImp(), "CHANNEL_ADV_CLOSE_TIME");
        long duration = System.currentTimeMillis() - closeTime;
        if (duration <= 1000 * 60 * 3) {
            return false;
        }
        List<Advertisement> resultList = AdvertisementHandle.getInstance(
                ReaderApplication.getApplicationImp()).getAdvertisements("204912");
        if (resultList.size() > 0) {
            Advertisement advertisement = pickBestAdvertisement(resultList, Config.commonAdvSpecialCheck);
            if (advertisement == null) {
                return false;
            }
            currentDialog = new XXCommonAdvDialog(activity, advertisement);
            if (currentDialog != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tries each type in order and stops at the first tryShow method that returns true. A type is
     * tried only when mask & type is non-zero, so a mask of 1 with the default list reaches only
     * type 1. Null or empty lists fall back to DEFAULT_TYPES, and exceptions are printed and
     * reported as false.
     */
    private boolean dispatchByTypes(final Activity activity, final int mask, int[] typeSet) {
        if (typeSet == null || typeSet.length == 0) {
            typeSet = DEFAULT_TYPES;
        }
        try {
            for (int type : typeSet) {
                // mask和type取交计算
                final int activityResult = mask & type;
                // 若交集为空，直接进入下一次循环
                if (activityResult == 0) {
                    continue;
                }
                // The switch compares the full type code, not the masked bits, so the mask only
                // decides whether a listed type is tried.
                switch (type) {
                    case 1:
                        if (tryShowRookieGift(activity, null, false)) {
                            return true;
                        }
                        break;
                    case 2:
                        if (tryShowNeedLogin(activity)) {
                            return true;
                        }
                        break;
                    case 4:
                        if (tryShowUserUpgrade(activity)) {
                            return true;
                        }
                        break;
                    case 8:
                        if (tryShowMedal(activity)) {
                            return true;
                        }
                        break;
                    case 16:
                        if (tryShowChannelAdv(activity)) {
                            return true;
                        }
                        break;
                    case 512:
                        if (tryShowPushPermission(activity)) {
                            return true;
                        }
                        break;
                    case 4096:
                        if (tryShowClipboard(activity)) {
                            return true;
                        }
                        break;
                    case 65536:
                        if (tryShowMainTabPop(activity)) {
                            return true;
                        }
                        break;
                    case 131072:
                        if (tryShowYoungerMode(activity)) {
                            return true;
                        }
                        break;
                    case 131073:
                        if (tryShowXXCommonAdv(activity)) {
                            return true;
                        }
                        break;
                    case 131074:
                        if (tryShowWelfareEntrance(activity)) {
                            return true;
                        }
                        break;
                    case 131076:
                        // 先检查新人礼包，没有时再检查通用广告
                        if (tryShowNewUserGift(activity)) {
                            return true;
                        }
                        if (tryShowXXCommonAdv(activity)) {
                            return true;
                        }
                        break;
                    default:
                        break;
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Acts only when a login refresh is needed: a logged-in user just has the login state reset
     * and sees no popup, while a logged-out user gets a NeedLoginDialog.
     */
    private boolean tryShowNeedLogin(Activity activity) {
        boolean isNeedLogin = LoginManager.needsLoginRefresh();
        if (isNeedLogin) {
            if (LoginManager.isLogin()) {
                LoginManager.resetLoginState();
            } else {
                currentDialog = new NeedLoginDialog(activity);
                return true;
            }
        }
        return false;
    }

    /**
     * Needs a live activity and the three-minute gap. The dialog is kept only if canShow accepts
     * the chosen advertisement's show type; otherwise nothing is assigned and the next type is
     * tried.
     */
    private boolean tryShowMainTabPop(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        long closeTime2 = Advertisement.getTime(ReaderApplication
                .getApplicationImp(), "CHANNEL_ADV_CLOSE_TIME");
        long duration = System.currentTimeMillis() - closeTime2;
        Logger.d("adv", "duration = " + duration);
        if (duration > 1000 * 60 * 3) {
            List<Advertisement> advertisements = AdvertisementHandle.getInstance(activity).getAdvertisements("204675");
            Advertisement advertisement = pickBestAdvertisement(advertisements, Config.mainTabPopSpecialCheck);
            if (advertisement == null) {
                return false;
            }
            MainTabFreePopDialog mainTabFreePopDialog = new MainTabFreePopDialog(activity, 1, advertisement);
            mainTabFreePopDialog.setPageId("204675");
            if (mainTabFreePopDialog.canShow(advertisement.getShowType())) {
                currentDialog = mainTabFreePopDialog;
                return true;
            }
        }
        return false;
    }

    /**
     * A pending first medal is the only condition.
     */
    private boolean tryShowMedal(Activity activity) {
        if (MedalPopupDataManager.getInstance().getFirstMedal() != null) {
            currentDialog = new MedalHomepageDialog(activity, 1, 0);
            return true;
        }
        return false;
    }

    /**
     * After the gap check, currentDialog is overwritten with the factory result even when it is
     * null, and the result tells dispatch whether a dialog was made.
     */
    private boolean tryShowNewUserGift(Activity activity) {
        long closeTime2 = Advertisement.getTime(ReaderApplication
                .getApplicationImp(), "CHANNEL_ADV_CLOSE_TIME");
        long duration = System.currentTimeMillis() - closeTime2;
        if (duration <= 1000 * 60 * 3) {
            return false;
        }
        Base4TabDialog welcomeBackDialog = XXRequestNewUserGiftManger.Companion.getInstanceHolder().createWelcomeBackDialog(activity);
        boolean hasDialog = welcomeBackDialog != null;
        currentDialog = welcomeBackDialog;
        return hasDialog;
    }

    /**
     * Runs only when notifications are off and trial mode is off. Install days pick a bucket:
     * under 3, 3 to 6, 7 to 14 and 15 to 29 map to 3, 7, 15 and 30, and each bucket shows once
     * while the stored last value differs. From 30 days on, and for negative counts, it shows
     * again once 15 days have passed since the stored value: days 44 after 30 gives 14 and no
     * dialog, while days 45 gives 15 and a dialog with 45.
     */
    private boolean tryShowPushPermission(Activity activity) {
        int days = (int) Config.UserConfig.getInstallDays();
        if (!NotificationsUtils.isNotificationEnabled(activity) && !CommonConfig.isTrialMode()) {
            int lastShowDays = Config.UserConfig.getPushPermissionShownDays(activity);
            if (days >= 0 && days < 3) {
                if (lastShowDays != 3) {
                    currentDialog = new PushPermissionDialog(activity, 3);
                    return true;
                }
            } else if (days >= 3 && days < 7) {
                if (lastShowDays != 7) {
                    currentDialog = new PushPermissionDialog(activity, 7);
                    return true;
                }
            } else if (days >= 7 && days < 15) {
                if (lastShowDays != 15) {
                    currentDialog = new PushPermissionDialog(activity, 15);
                    return true;
                }
            } else if (days >= 15 && days < 30) {
                if (lastShowDays != 30) {
                    currentDialog = new PushPermissionDialog(activity, 30);
                    return true;
                }
            } else {
                if (days - lastShowDays >= 15) {
                    currentDialog = new PushPermissionDialog(activity, days);
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Returns false while the gift helper is busy. With no gift passed in, it asks for the p1
     * gift. If there is none and the user is logged in, it falls back to gift type 21 for p4,
     * except when optimisation is on and the top activity is a MainActivity whose current tab
     * index is -1.
     */
    private boolean tryShowRookieGift(Activity activity, RookieGift rookieGift, boolean isShowNow) {
        if (RookieGiftHelper.getInstance().isBusy()) {
            Logger.i("adv", "show channel adv busy return ");
            return false;
        }
        if (rookieGift == null) {
            rookieGift = RookieGiftHelper.getInstance().getRookieGift("p1", 0L);
        }
        if (rookieGift == null && LoginManager.isLogin()) {
            if (NewUserOptimizeUtil.isOptimizeEnabled()) {
                Activity main = ReaderApplication.getInstance().getTopAct();
                if (main instanceof MainActivity) {
                    // 主页tab索引为-1时不取礼包
                    if (((MainActivity) main).getmCurrentTabIndex() == -1) {
                        rookieGift = null;
                    } else {
                        rookieGift = RookieGiftHelper.getInstance().getGiftByType(21, "p4");
                    }
                } else {
                    rookieGift = RookieGiftHelper.getInstance().getGiftByType(21, "p4");
                }
            } else {
                rookieGift = RookieGiftHelper.getInstance().getGiftByType(21, "p4");
            }
        }
        if (rookieGift == null) {
            return false;
        }
        if (rookieGift.type != 0) { // type不为0时使用全屏弹窗
            this.currentDialog = RookieBenefitFullScreenDialog.create(activity, rookieGift);
        } else {
            this.currentDialog = RookieBenefitDialog.create(activity, rookieGift, isShowNow);
        }
        if (this.currentDialog == null) {
            return false;
        }
        this.autoShow = false;
        return true;
    }

    /**
     * A non-empty stored upgrade package URL is the only condition.
     */
    private boolean tryShowUserUpgrade(Activity activity) {
        String packageUrl = Config.UserConfig.getUpgradePackageUrl();
        if (!TextUtils.isEmpty(packageUrl)) {
            currentDialog = new UserUpgradeDialog(activity, packageUrl,
                    Config.UserConfig.getUpgradeInfo());
            return true;
        } else {
            return false;
        }
    }

    /**
     * After the gap check, takes the first advertisement as returned, with no priority or
     * once-per-day filtering.
     */
    private boolean tryShowWelfareEntrance(Activity activity) {
        long closeTime2 = Advertisement.getTime(ReaderApplication
                .getApplicationImp(), "CHANNEL_ADV_CLOSE_TIME");
        long duration = System.currentTimeMillis() - closeTime2;
        if (duration <= 1000 * 60 * 3) {
            return false;
        }
        List<Advertisement> resultList = AdvertisementHandle.getInstance(
                ReaderApplication.getApplicationImp()).getAdvertisements("204902");

        if (resultList == null || resultList.size() == 0) {
            return false;
        }
        Advertisement ad = resultList.get(0);
        currentDialog = new XXWelfareEntranceDialog(activity, ad);
        if (currentDialog != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * After the three-minute gap, whatever the tip factory returns is used; null means no popup.
     */
    private boolean tryShowYoungerMode(Activity activity) {
        long closeTime2 = Advertisement.getTime(ReaderApplication
                .getApplicationImp(), "CHANNEL_ADV_CLOSE_TIME");
        long duration = System.currentTimeMillis() - closeTime2;
        if (duration <= 1000 * 60 * 3) {
            return false;
        }
        currentDialog = YoungerModeUtil.createTipDialog(activity, null);
        if (currentDialog != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 设置弹窗的监听器
     */
    private void setDialogListeners(final Activity activity, final int mask, final int[] types) {
        // The listeners capture this activity, mask and type list so the dismiss path can rerun
        // the same check.
        currentDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // A cancel runs the dialog's onShowHook before releasing.
                if (currentDialog != null) {
                    currentDialog.onShowHook();
                }
                releaseDialog();
            }
        });

        // A user cancel releases without calling the hook.
        currentDialog.setUserCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                releaseDialog();
            }
        });

        currentDialog.setOnDismissListener(new OnNightModeDialogDismissListener() {
            @Override
            public NightModeUtil getNightModeUtil() {
                // Returns null once the dialog has been released.
                if (currentDialog == null) {
                    return null;
                }
                return currentDialog.getNightModeUtil();
            }

            @Override
            public void onDismiss(DialogInterface dialog) {
                // super handles the night-mode part; then the chain continues by releasing,
                // recording the close time and dispatching again.
                super.onDismiss(dialog);
                resetAndShowNext(activity, mask, types);
            }
        });
    }

    /**
     * 检测并展示该mask对应的弹窗
     *
     * @param activity 调用活跃的activity
     * @param mask     弹窗的标识
     * @param typeSet  弹窗的顺序
     */
    public void showDialogs(final Activity activity, final int mask, final int[] typeSet) {
        // 如果当前弹窗正在加载中或者正在显示中，不处理后续逻辑
        if (isBusy() || RookieGiftHelper.getInstance().isBusy()) {
            return;
        }
        // 如果当前activity为空或正处于finishing，不处理后续逻辑
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // 调用对应弹窗的调用方法，有弹窗需要展示时会设置currentDialog
        dispatchByTypes(activity, mask, typeSet);

        // 当前有弹窗时，开始进行加载图片资源并展示
        loadAndShowDialog(activity, mask, typeSet);
    }

    /**
     * Shows a given rookie gift outside the normal type list, with the same busy and activity
     * guards plus the helper's canShow. Listeners get mask 1 and an empty list, so after a dismiss
     * the rerun uses DEFAULT_TYPES masked down to type 1, which means only another rookie gift
     * check.
     */
    public void showRookieGift(final Activity activity, RookieGift rookieGift, boolean isShowNow) {
        if (isBusy() || RookieGiftHelper.getInstance().isBusy()) {
            return;
        }
        // 如果当前activity为空或正处于finishing，不处理后续逻辑
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (!RookieGiftHelper.getInstance().canShow(activity)) {
            return;
        }
        // 调用对应弹窗的调用方法，有弹窗需要展示时会设置currentDialog
        tryShowRookieGift(activity, rookieGift, isShowNow);

        // 当前有弹窗时，开始进行加载图片资源并展示
        if (currentDialog != null) {
            setDialogListeners(activity, 1, new int[]{});
            setState(1);
            // 开始进行资源下载
            currentDialog.loadAdImage(new Base4TabDialog.onDataFinishListener() {
                @Override
                public void onSuccess() {
                    // Posted on the main-looper handler rather than through runOnUiThread; the
                    // same state-2 release rule as in loadAndShowDialog follows the show.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (currentDialog == null || activity == null || activity.isFinishing()) {
                                releaseDialog();
                                return;
                            }
                            // 资源下载完成，展示弹窗
                            currentDialog.show();
                            if (getState() != 2) {
                                releaseDialog();
                            }
                        }
                    });
                }

                @Override
                public void onFailure() {
                    releaseDialog();
                }
            }, handler);
        }

    }

    /**
     * Public so that dialogs can mark themselves shown with 2; 0 frees the manager.
     */
    public void setState(int state) {
        this.state = state;
    }

    /**
     * Runs releaseDialog later on the main thread instead of inside the current call.
     */
    public void releaseDialogAsync() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                releaseDialog();
            }
        });
    }

    /**
     * 获取弹窗的状态
     *
     * @return 0：未在显示；非0：展示中，1：正在加载图
     */
    public int getState() {
        return state;
    }

    /**
     * 当前是否正在加载或显示弹窗
     *
     * @return 有弹窗返回true，无弹窗返回false
     */
    public boolean isBusy() {
        return getState() != 0;
    }

    /**
     * Dismisses a visible dialog, frees its ad view and clears the slot. State returns to 0 even
     * when there was no dialog, which ends the busy guard.
     */
    public void releaseDialog() {
        if (currentDialog != null) {
            if (currentDialog.isShowing()) {
                currentDialog.dismiss();
            }
            currentDialog.releaseAdView();
            currentDialog = null;
        }
        setState(0);
        Logger.i("ADV", "release dialog set all null");
        Logger.i("Dialog4TabManager", "releaseDialog | BabyQ unblock because 4TabDialog hide", true);
    }

    /**
     * 设置是否自动展示弹窗
     *
     * @param r 是否自动展示弹窗
     */
    public void setAutoShow(boolean r) {
        autoShow = r;
    }
}

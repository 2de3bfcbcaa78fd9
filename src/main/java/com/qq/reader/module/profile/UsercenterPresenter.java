/*
 * Drives the user-centre screen: it creates the page through PageManager, asks PageDataLoader to
 * fill it, and gets results back as handler messages in handleMessage, which copies them into the
 * single page field and pushes them to the view. A profile request runs alongside, storing the
 * profile in the logged-in user or posting 6000001 to start the logout/login path. While resumed,
 * it listens for local background/avatar broadcasts and for the app's login broadcasts. init
 * registers the receivers once, destroy removes them and drops pending messages. The four report
 * methods forward statistics to the first HostUserCenterInfoCard.
 */
package com.qq.reader.module.profile;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qq.reader.appconfig.Config;
import com.qq.reader.common.define.Constant;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.login.LoginService;
import com.qq.reader.common.login.UnityLogin;
import com.qq.reader.common.login.model.LoginUser;
import com.qq.reader.common.protocol.Update;
import com.qq.reader.common.readertask.protocol.ProfileNetTask;
import com.qq.reader.common.reddot.RedDotManager;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.cservice.adv.Advertisement;
import com.qq.reader.cservice.adv.AdvertisementHandle;
import com.qq.reader.cservice.adv.AdvertisementRedPointHandler;
import com.qq.reader.cservice.protocol.UserProtocolRedPointManger;
import com.qq.reader.login.client.api.LoginClientConstant;
import com.qq.reader.module.bookstore.qnative.PageDataLoader;
import com.qq.reader.module.bookstore.qnative.PageManager;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.impl.AdBarCard;
import com.qq.reader.module.bookstore.qnative.card.impl.HostUserCenterInfoCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeHostUserCenterPage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeLocalGuestUserCenterPage;
import com.tencent.util.WeakReferenceHandler;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.task.ReaderTaskHandler;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UsercenterPresenter implements UserCenterContract.IPresenter,
        Handler.Callback {
    private static final String LOG_TAG = UsercenterPresenter.class.getSimpleName();

    /**
     * The one page all methods and receivers share; createPage and loadDefaultPage replace it, and
     * later loads are copied into it.
     */
    public NativeBasePage page = null;
    private UserCenterContract.IView view;

    /**
     * Set by onResume and cleared by onPause; results that arrive while paused update the page but
     * are not shown.
     */
    private boolean isResumed = false;
    // 头像挂件或背景更新后是否已触发刷新
    private boolean hasPendingRefresh = false;

    /**
     * Public so it can be given to PageDataLoader; messages sent to it reach handleMessage on this
     * presenter.
     */
    public WeakReferenceHandler handler;

    public UsercenterPresenter(UserCenterContract.IView view) {
        this.view = view;
        this.handler = new WeakReferenceHandler(this);
    }
    /**
     * Reloads only when the page is a NativeLocalGuestUserCenterPage whose refreshType is 1; any
     * other page ignores these broadcasts.
     */
    private BroadcastReceiver bgUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("BROADCAST_USER_CENTER_BG_UPDATE".equals(action)
                    || "BROADCAST_AVATAR_DECO_UPDATE".equals(action)) {
                NativeBasePage page1 = UsercenterPresenter.this.page;
                if (page1 != null) {
                    if (page1 instanceof NativeLocalGuestUserCenterPage) {
                        boolean isForceRefresh;
                        if (((NativeLocalGuestUserCenterPage) page1).refreshType == 1) {
                            isForceRefresh = true;
                        } else {
                            isForceRefresh = false;
                        }
                        if (isForceRefresh) {
                            // The result comes back through the handler like any other load.
                            PageDataLoader.getInstance().loadPage(ReaderApplication.getApplicationImp(),
                                    page, handler, true);
                            // Later passed to showData as smoothReloadImage.
                            hasPendingRefresh = true;
                        }
                    }
                }
            }
        }
    };

    /**
     * Handles four app-wide actions: logout, profile update, avatar change and login result.
     */
    BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            if (!TextUtils.isEmpty(intent.getAction())) {
                String action = intent.getAction();
                Logger.d(LOG_TAG, "action " + action);

                if ("com.xx.reader.login.out".equals(action)) {
                    view.loadAndshowDefault();
                    view.updateView();
                } else if (LoginClientConstant.profileAction.equals(action)) {
                    // Profile updates are only drawn while the screen is resumed.
                    if (isResumed && view != null) {
                        showPageData();
                        view.notifyData();
                    }
                } else if (Constant.actionAvatar.equals(action)) {
                    if (page != null) {
                        // showPageData casts the page to NativeHostUserCenterPage, so this check
                        // keeps that cast from failing.
                        if (page instanceof NativeHostUserCenterPage) {
                            showPageData();
                            view.notifyData(page);
                        }
                    }
                } else if ("com.xx.reader.loginok".equals(action)) {
                    // A missing extra reads as false and does nothing.
                    boolean isLoginSuccess = intent.getBooleanExtra("loginSuccess", false);
                    if (isLoginSuccess) {
                        view.updateView();
                    }
                }
            }
        }
    };

    private void registerLoginReceiver( ) {
        // Without an activity nothing is registered; unregisterLoginReceiver checks the same
        // condition.
        if (view.getFromActivity() == null) {
            return; }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.xx.reader.login.out");
        filter.addAction(LoginClientConstant.profileAction);
        filter.addAction(Constant.actionAvatar);
        filter.addAction("com.xx.reader.loginok");

        Context activity = view.getFromActivity();
        // RECEIVER_NOT_EXPORTED delivers only broadcasts sent from this app.
        activity.registerReceiver(this.loginReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    private void unregisterLoginReceiver( ) {
        if (view.getFromActivity() == null) {
            return;
        }
        Context activity = view.getFromActivity();
        // Throws IllegalArgumentException if the receiver isn't registered; destroy catches what
        // onPause throws.
        activity.unregisterReceiver(this.loginReceiver);
    }
    /**
     * True as soon as one non-null card reports isDataReady; a null page or card list gives false.
     * Example: cards [null, not ready, ready] return true at the third.
     */
    private boolean hasReadyCard(NativeBasePage page) {
        boolean isReady = false;
        if (page == null) {
            return false;
        }
        List<BaseCard> cards = page.getCards();
        if (cards != null) {
            for (BaseCard card : cards) {
                if (card != null && card.isDataReady()) {
                    isReady = true;
                    break;
                }
            }
        }
        return isReady;
    }
    public static void saveUserProfile(JSONObject json) throws JSONException {
        // The request time is recorded on every call, even when nobody is logged in.
        Config.UserConfig.setProfileRequestTime(null, System.currentTimeMillis());

        if (LoginManager.isLoggedIn()) {
            // 将个人信息的json写入user对象里面， 供外面使用
            LoginUser user = LoginManager.getLoginUser();
            LoginUser.parseUserData(user, json);
        }
    }

    /**
     * Reached through message 6000001, when the server says the user is signed out but the app
     * still holds a login.
     */
    private void handleLoginState() {
        if (LoginManager.checkAutoRefresh()) {
            if (isResumed) {
                view.loadAndshowDefault();
            }
            // Both branches log out; only the message resource differs, -1 when no login is in
            // progress.
            if (!LoginManager.isLoginInProgress()) {
                LoginManager.logoutWithResource(true, -1);
            } else {
                LoginManager.logoutWithResource(true, R.string.logout_of_data);
            }

        } else if (!LoginManager.isAutoRefreshing()) {
            // Without auto refresh, a fresh login starts unless an auto refresh is already
            // running.
            LoginService.startLogin(ReaderApplication.getApplicationImp(), LoginManager.getClientLoginType(), true,
                    false, true);
        }

    }
    private void registerBroadcastReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BROADCAST_AVATAR_DECO_UPDATE");
        intentFilter.addAction("BROADCAST_USER_CENTER_BG_UPDATE");
        // getFromActivity must not be null here; init only calls onResume once it has an activity.
        LocalBroadcastManager.getInstance(view.getFromActivity()).registerReceiver(bgUpdateReceiver, intentFilter);

        registerLoginReceiver();

    }

    /**
     * Forwards to the first HostUserCenterInfoCard and stops; any exception, such as a null card
     * list, is printed and swallowed.
     */
    @Override
    public void reportCardClick(String pageId, String cardId,
                                String action2, int action3, HashMap<String, String> hashMap) {

        try {
            if (page == null) {
                return;
            }
            List<BaseCard> list = page.getCards();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) instanceof HostUserCenterInfoCard) {
                    list.get(i).statItemClick(pageId,cardId,action2,action3,hashMap);
                    return;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    public void onResume() {
        isResumed = true;
        // Called with no guard of its own; init makes the call once, guarded by
        // receiversRegistered.
        registerBroadcastReceivers();
    }

    @Override
    public void refreshAdBar() {
        List<BaseCard> baseCards = getCards();
        if (baseCards == null) {
            return;
        }
        for (BaseCard card: baseCards) {
            if (card instanceof AdBarCard) {
                // Each ad bar card is refilled from an empty JSON object.
                card.fillData(new JSONObject());
            }
        }
    }
    /**
     * Both branches return page.getCards(); signed out, the page must be a
     * NativeHostUserCenterPage or the cast throws.
     */
    public List<BaseCard> getCards() {
        if (page == null || page.getCards() == null) {
            return null;
        }
        List<BaseCard> list;
        if (LoginManager.isLoggedIn()) {
            list = page.getCards();
        } else {
            list = ((NativeHostUserCenterPage) page).getCards();
        }
        return list;
    }
    public void requestProfile() {
        // The task is queued on ReaderTaskHandler and answers through the listener below.
        ProfileNetTask readerJSONNetTask = new ProfileNetTask(new ReaderJSONNetTaskListener() {

            @Override
            public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception exc) {
                // A failed request still records the request time.
                Config.UserConfig.setProfileRequestTime(view.getFromActivity(), System.currentTimeMillis());
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String str, long durationMillis) {
                try {
                    JSONObject json = new JSONObject(str);
                    // An expired login records the time and stops without touching the profile.
                    if (UnityLogin.handleLoginExpired(json)) {
                        Config.UserConfig.setProfileRequestTime(
                                view.getFromActivity(), System.currentTimeMillis());
                        return;
                    }
                    // This is true when isLogin is false or absent, because optBoolean defaults to
                    // false.
                    // isLogin comes as a number (1 signed in), as UnityLogin reads it
                    boolean hasValidPersonInfo = json.optInt("isLogin") != 1;


                    // optInt gives 0 for a missing field. Examples: isLogin 1 and code 0 give
                    // needLogout false, so the profile is saved; no isLogin gives true; isLogin 1
                    // with code -100 also gives true.
                    int errorCode = json.optInt("code", 0);
                    // 此处判断code 未登陆 或 非法登陆
                    boolean needLogout = hasValidPersonInfo || errorCode == -100;
                    boolean validLogin = needLogout;

                    // A signed-out answer only posts 6000001 when the app still thinks it is
                    // logged in; otherwise nothing happens.
                    if (validLogin) {
                        if (LoginManager.isLoggedIn()) {
                            handler.sendEmptyMessage(6000001);
                        }
                    } else {
                        saveUserProfile(json);
                    }
                } catch (Exception e) {
                    // Bad JSON or a failure while saving is printed, and no request time is
                    // recorded.
                    e.printStackTrace();
                }
            }

        });
        ReaderTaskHandler.getInstance().addTask(readerJSONNetTask);
    }

    @Override
    public NativeBasePage createPage(Bundle bundle) {
        // If creation throws, page keeps its earlier value and that is what is returned.
        try {
            page = PageManager.getInstance().createPage(bundle, view);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Signed out or without a view, the page is returned without loading or a profile request.
        if (page == null || view == null || !LoginManager.isLoggedIn()) {
            return page;
        }
        loadPageData(true, true);
        requestProfile();
        return page;
    }

    /**
     * loadPage's result is only used when reload is false: success shows the page at once if
     * resumed, failure clears the view. With reload true, display waits for the handler messages.
     */
    protected void loadPageData(final boolean isCache, final boolean reload) {
        PageDataLoader pageDataLoader = PageDataLoader.getInstance();
        Application application = ReaderApplication.getApplicationImp();
        boolean loadSuccess = pageDataLoader.loadPage(application, page, handler, isCache);

        if (!reload) {
            if (loadSuccess) {
                if (isResumed) {
                    showPageData();
                    view.notifyData(page);
                }

            } else {
                view.clearData();
            }
        }
    }
    @Override
    public void updateRedTip() {
        if (this.page != null && this.view != null) {
            if (LoginManager.isLoggedIn()) {
                // Refresh mode 1000 is set before a non-cache load.
                this.page.setRefreshMode(1000);
                loadPageData(false, true);
            } else {
                this.view.reFreshAdv();
            }
        }

        // The settings badge shows when any of the skin-list red point, the setting flag, an
        // update tip or the user-protocol red point applies; otherwise it is turned off.
        if (AdvertisementRedPointHandler.hasRedPoint("TYPE_SKIN_LIST_UPDATE") || Config.showSettingRedPoint
                || (Update.isServerConfigSet(this.view.getFromActivity()) && Config.enableUpdateTip)
                || UserProtocolRedPointManger.getInstance(ReaderApplication.getApplicationImp()).needShowRedPoint()) {
            if (this.view != null) {
                this.view.showSettingRedTip(true);
                return;
            }
        }
        this.view.showSettingRedTip(false);
    }

    @Override
    public void reportCardExposure(String pageId, String cardId, int action3) {
        try {
            if (page == null) {
                return;
            }
            List<BaseCard> list = page.getCards();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) instanceof HostUserCenterInfoCard) {
                    list.get(i).statItemExposure(pageId, cardId, action3);
                    return;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void reportCardClickAt(String pageId, String cardId, int action3) {
        try {
            if (page == null) {
                return;
            }
            List<BaseCard> list = page.getCards();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) instanceof HostUserCenterInfoCard) {
                    list.get(i).statItemClick(pageId,cardId,action3);
                    return;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void resaveCard(String cardId ) {
        try {
            if (page == null) {
                return;
            }
            List<BaseCard> list = page.getCards();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) instanceof HostUserCenterInfoCard) {
                    list.get(i).doReSave();
                    return;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void reportCardExposureWithMap(String pageId, String cardId,
                                          String action2, int action3, HashMap<String, String> hashMap) {
        try {
            if (page == null) {
                return;
            }
            List<BaseCard> list = page.getCards();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) instanceof HostUserCenterInfoCard) {
                    list.get(i).statItemExposure(pageId,cardId,action2,action3,hashMap);
                    return;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

/**
 * 500000 and 500001 carry loaded pages, 500003 asks for a redraw, 500004 carries a page to check
 * for code 100, and 6000001 comes from requestProfile.
 */
@Override
public boolean handleMessage(Message msg) {
    switch (msg.what) {
        // 刷新
        case 500000:
        case 500001:
            try {
                // The cache's answer comes back in this very page; only another page is copied in.
                if (msg.obj != null && msg.obj != page) {
                    NativeBasePage newpage = (NativeBasePage)msg.obj;
                    // Copied into the existing page, so the view keeps the same object.
                    page.copyFrom(newpage);
                }
                // The page is drawn only when it is the host page, the user is logged in, the
                // screen is resumed and at least one card is ready.
                if (page != null && page instanceof NativeHostUserCenterPage && LoginManager.isLoggedIn() && this.isResumed
                        && hasReadyCard(this.page)) {
                    List<Advertisement> ads = AdvertisementHandle.getInstance(this.view.getFromActivity()).getAdvertisements("204094");
                    // The badge turns on when the ad list for that id has a first entry, the login
                    // type is not 2, the bind-phone tip has not been shown and there is no
                    // setting_bind_phone dot.
                    if (ads != null && ads.size() > 0 && ads.get(0) != null
                            && LoginManager.isLoggedIn() && LoginManager.getClientLoginType() != 2
                            && !Config.UserConfig.isBindPhoneTipShown()
                            && !RedDotManager.getInstance().hasDot("setting_bind_phone")) {
                        this.view.showSettingRedTip(true);
                    }
                    showPageData();
                    this.view.showData((NativeHostUserCenterPage) this.page, this.hasPendingRefresh);
                }
            } catch (Exception e) {
                // Failures are logged and the message still counts as handled.
                Logger.e("DetailActivity", e.getMessage());
            }
            return true;
        case 500003:
            // Only redrawn while resumed; the page itself is unchanged.
            if (this.isResumed) {
                showPageData();
                this.view.notifyData(this.page);
            }
            return true;
        case 500004:
            // 服务端返回 code 100 时退出登录
            if (msg.obj != null && (msg.obj instanceof NativeBasePage)) {
                NativeBasePage tmpPage = (NativeBasePage) msg.obj;
                // Logs out only while resumed and when the page's JSON code is 100.
                if(this.isResumed && tmpPage != null && tmpPage.getJsonData() != null && tmpPage.getJsonData().optInt("code") == 100) {
                    LoginManager.logoutWithResource(true, R.string.logout_of_data);
                }
            }
            return true;
        case 6000001:
            handleLoginState();
            return true;
        default:
            // Returning false lets the Handler handle the message itself.
            return false;
    }
}

@Override
public void onPause() {
    isResumed = false;
    // Both receivers come off here; getFromActivity must be non-null for the local manager.
    LocalBroadcastManager.getInstance(this.view.getFromActivity()).unregisterReceiver(this.bgUpdateReceiver);
    unregisterLoginReceiver();
}
    @Override
    public void showPageData() {

        // The page must be a NativeHostUserCenterPage or this cast throws.
        this.view.showUsercenterData((NativeHostUserCenterPage) page);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** The name PageManager makes the host user's centre page by. */
    public static final String PAGE_NAME = "pn_mine";

    /**
     * Makes init and destroy register and unregister at most once each.
     */
    private boolean receiversRegistered;

    /** Called when the screen is created: the receivers are registered while the screen lives. */
    @Override
    public void init() {
        onCreate();
        // Without an activity no receivers are registered, and destroy then skips onPause.
        if (view.getFromActivity() != null && !receiversRegistered) {
            onResume();
            receiversRegistered = true;
        }
    }

    /** Called when the screen goes: the receivers come off and nothing more is posted. */
    @Override
    public void destroy() {
        if (receiversRegistered) {
            try {
                // Failures are logged and the flag is reset anyway, so a second destroy doesn't
                // try again.
                onPause();
            } catch (Exception e) {
                Logger.w(LOG_TAG, "unregister " + e);
            }
            receiversRegistered = false;
        }
        // Removes every pending loader and profile message, so none reach handleMessage
        // afterwards.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * The page the screen shows first: the host user's centre made by its name from the screen's
     * arguments; signed out, it shows its default cards.
     */
    @Override
    public NativeBasePage loadDefaultPage(Bundle bundle) {
        // A copy, so the caller's bundle never gets the page name key.
        Bundle args = bundle != null ? new Bundle(bundle) : new Bundle();
        // Overrides any page name already in the arguments.
        args.putString("KEY_JUMP_PAGENAME", PAGE_NAME);
        try {
            page = PageManager.getInstance().createPage(args, view);
        } catch (Exception e) {
            Logger.w(LOG_TAG, "create page " + e);
        }
        return page;
    }

    /** The first load: signed in, the cached answer (if any) and then the server's, and the profile. */
    @Override
    public void loadInitData() {
        // Signed out or without a page, nothing is loaded.
        if (page == null || !LoginManager.isLoggedIn()) {
            return;
        }
        loadPageData(true, true);
        requestProfile();
    }

    /** Loads the page again from the server (signed in), else refreshes the default cards' ads. */
    @Override
    public void loadData() {
        if (page == null) {
            return;
        }
        if (LoginManager.isLoggedIn()) {
            loadPageData(false, true);
        } else {
            view.reFreshAdv();
        }
        // updateRedTip recomputes the settings badge; signed in, it also starts its own load with
        // refresh mode 1000.
        updateRedTip();
    }

    @Override
    public void stopAdvFlipping() {
        // Stops the flipping of each ad bar card; no cards means nothing to stop.
        List<BaseCard> baseCards = getCards();
        if (baseCards == null) {
            return;
        }
        for (BaseCard card : baseCards) {
            if (card instanceof AdBarCard) {
                ((AdBarCard) card).stopFlipping();
            }
        }
    }

    @Override
    public void statAdClick(String dataType, String did, int pos) {
        // dataType is passed as the page id, did as the card id and pos as action3.
        reportCardClickAt(dataType, did, pos);
    }

    @Override
    public void statAdExposure(String dataType, String did, int pos) {
        reportCardExposure(dataType, did, pos);
    }

    @Override
    public void statButtonClick(String uiName, String dataType, String did, int pos, java.util.Map<String, String> map) {
        // The map is copied into the HashMap the report takes, and null stays null; uiName,
        // dataType, did and pos fill pageId, cardId, action2 and action3.
        reportCardClick(uiName, dataType, did, pos, map == null ? null : new HashMap<>(map));
    }

    @Override
    public void statButtonExposure(String uiName, String dataType, String did, int pos, java.util.Map<String, String> map) {
        reportCardExposureWithMap(uiName, dataType, did, pos, map == null ? null : new HashMap<>(map));
    }

    /** The name (or signature) changed on the editor: the header card keeps the new values in the page's saved answer. */
    @Override
    public void onNickNameChanged(String sign) {
        // sign is not used; the card re-saves without a card id.
        resaveCard(null);
    }

    /** After a change of theme the cards are bound again in the new colours. */
    @Override
    public void onThemeChanged() {
        // Redraws with the no-argument notifyData.
        if (view != null) {
            view.notifyData();
        }
    }

    /**
     * Does nothing; init calls it before registering the receivers.
     */
    @Override
    public void onCreate() {
    }


}

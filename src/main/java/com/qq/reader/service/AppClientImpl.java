package com.qq.reader.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.qq.reader.api.IAppClientApi;
import com.qq.reader.appconfig.Config;
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.receiver.EventReceiver;
import com.qq.reader.common.utils.ReaderDiskCacheManager;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragment;
import com.qq.reader.module.rookie.model.RookieGift;
import com.qq.reader.module.rookie.presenter.GiftEventReceiver;
import com.qq.reader.module.rookie.presenter.RookieGiftHelper;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.IStatistical;
import com.tencent.theme.ISkinnableActivityProcessor;
import com.xx.reader.ReaderApplication;
import com.xx.reader.appconfig.Version;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's side of the services that the login and page modules only see as IAppClientApi: the
 * agreement state, the default uin, qurl jumps, the account-change check and the new-user gift
 * refresh of native pages.
 */
@Route(path = "/app/api")
public class AppClientImpl implements IAppClientApi {

    private static final String TAG = "AppClientImpl";

    /** The uin the app signs requests with while no account is signed in. */
    private static final String DEFAULT_UIN = "0";

    @Override
    public void init(Context context) {
    }

    @Override
    public ISkinnableActivityProcessor getSkinnableActivityProcessor(Activity activity) {
        return activity instanceof ISkinnableActivityProcessor ? (ISkinnableActivityProcessor) activity : null;
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Logger.d(TAG, "onActivityResult " + activity + " requestCode=" + requestCode + " resultCode=" + resultCode);
    }

    /** The login screen ticks its agreement box when the user has already agreed to the protocol. */
    @Override
    public boolean isInitialized() {
        return Config.isProtocolAgreed();
    }

    /**
     * A fragment's new-user gift refresh: after a new sign-up or sign-in the gift list is asked for
     * again; its answer reaches the receivers that the pages registered.
     */
    @Override
    public void initFragmentHandler(boolean actionEnable, boolean isPadCanUseFragment, Handler handler, Fragment wrapper) {
        if (!actionEnable && !isPadCanUseFragment) {
            return;
        }
        if (handler != null) {
            handler.post(() -> RookieGiftHelper.getInstance().loadGifts());
        } else {
            RookieGiftHelper.getInstance().loadGifts();
        }
    }

    /** Runs a qurl or opens a web address (the agreement links of the login screen). */
    @Override
    public void jumpToActivity(Activity activity, String uri, String host, JumpActivityParameter parameter) {
        try {
            URLCenter.excuteURL(activity, uri, parameter);
        } catch (Exception e) {
            Logger.e(TAG, "jumpToActivity " + uri + ": " + e.getMessage());
        }
    }

    /**
     * The login screen's account check: true when the uid that just signed in is not the one
     * signed in last (the app then drops what it cached for the previous account).
     */
    @Override
    public boolean checkPermission(Context context, String permission, String tips) {
        return !TextUtils.equals(permission, tips);
    }

    @Override
    public void registerEventReceiver(EventReceiver eventReceiver) {
        if (eventReceiver instanceof GiftEventReceiver) {
            RookieGiftHelper.getInstance().addReceiver((GiftEventReceiver) eventReceiver);
        }
    }

    /** The user data that a sign-in or profile request answered, handed on with the user's key. */
    @Override
    public void handleJsonCommand(String jsonCommand, JSONObject result) throws JSONException {
        Logger.i(TAG, "user data for " + jsonCommand + ": " + (result == null ? null : result.length() + " fields"));
    }

    @Override
    public void clearCache() {
        ReaderDiskCacheManager.getTotalCacheSize(true);
    }

    /** The app has no drawing of its own: null lets the caller draw the drawable itself. */
    @Override
    public Bitmap drawableToBitmap(Drawable drawable) {
        return null;
    }

    @Override
    public void attachViewToFragment(View rootView, Fragment wrapper) {
        if (rootView != null && wrapper instanceof IStatistical) {
            StatisticsBinder.bindPageStat(rootView, (IStatistical) wrapper);
        }
    }

    @Override
    public String getAppVersion() {
        return Version.getVersionName(ReaderApplication.getApplicationImp());
    }

    @Override
    public String getDefaultUin() {
        return DEFAULT_UIN;
    }

    /** A gift claimed by the user reloads the page that showed it. */
    @Override
    public EventReceiver getEventReceiver(Fragment wrapper) {
        return new GiftEventReceiver() {
            @Override
            public void onEvent(int eventCode, @Nullable RookieGift gift) {
                if (eventCode == RookieGiftHelper.EVENT_RECEIVED && wrapper instanceof NativePageFragment && wrapper.isAdded()) {
                    ((NativePageFragment) wrapper).refresh();
                }
            }
        };
    }

    @Override
    public void onActivityCreated(Activity activity) {
        Logger.d(TAG, "onActivityCreated " + activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Logger.d(TAG, "onActivityDestroyed " + activity);
    }
}

/*
 * Runs the user-center tab: a header shows either the signed-in user's profile and membership area
 * or a set of login buttons, and below it sits a list of cards fed by a UserCenterAdapter. A
 * UsercenterPresenter created in onCreate loads the data and calls back into showData,
 * showUsercenterData, notifyData and the other view methods. Fields filled from the server answer
 * are kept on the fragment and turned into views by attachView. A ScrollableLayout wraps header
 * and list, and its scroll offset fades the title bar in. Handler message 1, sent 1.5 s after each
 * resume, reloads ads and data, while message 8012 comes from an ad broadcast and only refreshes
 * the cards.
 */
package com.qq.reader.activity;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.qq.reader.appconfig.Config;
import com.qq.reader.common.config.CommonConstant;
import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.log.QRLogger;
import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.login.client.api.model.LoginUser;
import com.qq.reader.common.monitor.Log;
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.common.qurl.URLCenter;
import com.xx.reader.common.stat.ServerLog;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.common.stat.newstat.StatManager;
import com.qq.reader.common.stat.newstat.model.CardStatInfo;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.NightModeUtil;
import com.qq.reader.common.utils.SpecialScreenUtils;
import com.qq.reader.common.utils.StringFormatUtil;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.common.view.nightmode.NightModeConfig;
import com.qq.reader.common.web.js.JSPay;
import com.qq.reader.common.widget.SwipeRefreshLayout;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.cservice.adv.AdvertisementHandle;
import com.qq.reader.cservice.adv.AdvertisementRedPointHandler;
import com.qq.reader.login.client.impl.XXLoginActivity;
import com.qq.reader.module.bookstore.qnative.adapter.NativeBookStroeAdapter;
import com.qq.reader.module.bookstore.qnative.adapter.UserCenterAdapter;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.impl.HostUserCenterInfoCard;
import com.qq.reader.module.bookstore.qnative.listener.IEventListener;
import com.qq.reader.module.bookstore.qnative.listener.INoDoubleOnClickListener;
import com.qq.reader.module.bookstore.qnative.model.TitlerControlModel;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeHostUserCenterPage;
import com.qq.reader.module.medal.MedalPopupController;
import com.qq.reader.module.profile.UserCenterContract;
import com.qq.reader.module.profile.UsercenterPresenter;
import com.qq.reader.module.usercenter.model.UserEditorInfo;
import com.qq.reader.plugin.SkinManager;
import com.qq.reader.common.utils.BookCoverUtil;
import com.qq.reader.module.rookie.presenter.GiftEventReceiver;
import com.qq.reader.module.rookie.presenter.RookieGiftHelper;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.data.IStatistical;
import com.qq.reader.statistics.data.model.DefaultItemStat;
import com.qq.reader.view.dialog.handler.MainTabDialogControl;
import com.qq.reader.view.dialog.handler.MainTabDialogHelper;
import com.qq.reader.view.ProgressDialogHelper;
import com.qq.reader.view.sticky.CanScrollVerticallyDelegate;
import com.qq.reader.view.sticky.OnFlingOverListener;
import com.qq.reader.view.sticky.OnScrollChangedListener;
import com.qq.reader.view.sticky.ScrollableLayout;
import com.tencent.theme.ISkinnableActivityProcesser;
import com.xx.reader.main.usercenter.decorate.XXDecorateSpaceTabsActivity;
import com.xx.reader.ReaderApplication;
import com.xx.reader.setting.XXProfileSettingActivity;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.baseutil.YWDeviceUtil;
import com.ixlefen.component.imageloader.RequestOptionsConfig;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.rdm.RDM;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Serves as the presenter's view, as the pull-to-refresh listener for swipe and touch events, and
 * as a tab-dialog host whose order and type lists go to MainTabDialogHelper.
 */
public class UserCenterFragment extends ReaderBaseFragment implements IEventListener, UserCenterContract.IView, SwipeRefreshLayout.OnSwipeListener, SwipeRefreshLayout.OnDispatchEventListener, MainTabDialogControl {
    private static final String TAG = "UserCenterFragment";
    /**
     * Static, so every instance shares it; showUsercenterData sets it from the answer's isAuthor
     * flag, and the static getUserType reads it to pick the stat page type.
     */
    private static boolean isAuthor = false;
    /**
     * Tag values stored on outFrame so that updateHeaderBg and setDefaultHeaderBG can tell which
     * background is showing; a custom background is tagged with its URL instead.
     */
    private static final String USERBG_DEFAULT_TAG = "default";
    private static final String USERBG_UNLOGIN_TAG = "un_longin";
    /**
     * Ad id from the monthUser block; it is sent with both the exposure stat and the click stat of
     * the privilege text.
     */
    private int adid;
    private View headerView;
    private ImageView headerView_shadow;
    private RelativeLayout headerView_userinfo;
    private RelativeLayout headerView_userinfo_nologin;
    private View mRootView;
    private ImageView img_avatar_deco = (ImageView) ViewHolder.get(mRootView, com.xx.reader.R.id.img_avatar_deco);
    private ImageView ivUserLevelMark;
    protected UserCenterAdapter mAdapter;
    private String mAdurl;
    private String mAvatarDecoUrl;
    private String mButtonName;
    /**
     * Built from the monthUser position each time user data is parsed.
     */
    private CardStatInfo mCardStatInfo;
    ImageView mDressGiftIv;
    private int mGender;
    private int mGrowLevel;
    private ImageView mLoginTypeIv;
    private String mMonthAdtext;
    private String mMonthEndTime;
    private ImageView mMonthIv;
    private String mMonthTitle;
    ImageView mNightModeBtn;
    protected ListView mCardListView;
    private String mPraiseNum;
    private TextView mPraiseNumTv;
    private UserCenterContract.IPresenter mPresenter;
    private SwipeRefreshLayout mPullToRefreshView;
    private String mReadTime;
    private TextView mReadTimeTv;
    ImageView mSettingBtn;
    private String mSign;
    private TextView mTitleView;
    private String mUserIconUrl;
    private String mUserNickName;
    private TextView mUserNameTv;
    private int mVipLevel;
    private int mVipType;
    private int monthState;
    private TextView openVipBtn;
    private TextView openViptipTv;
    private ImageView outFrame;
    private int position;
    private TextView privilegeTv;
    private TextView readBookCountTV;
    private String readBookNum;
    private View readTimeView;
    private RelativeLayout userinfoCard;
    protected String nickName;
    private View vipArea;
    private TextView vip_end_date;
    private TextView vip_message;
    NightModeUtil nit;
    private String checkingUserIcon;
    private int checkStatus;
    private int mTitleBarEndColor;
    private int mTitleBarIconStartColor;
    private ImageView mTitleBarLineView;
    private int mTitleBarStartColor;
    private ImageView mTitleBgView;
    private ScrollableLayout mScrollLayout;
    /**
     * True while the title bar is in its transparent start look; changeTopBarUI flips it when
     * alpha crosses 0.5, so the colours are only reset on a crossing and not on every scroll step.
     */
    private boolean isDarkMode = true;
    private Runnable mScrollRunnable;
    private int renameRemainDay;
    /**
     * Scroll distance over which the title background fades from 0 to 1; init sets it to 48 dp
     * plus the status bar height.
     */
    private int animationHeight;
    private int mTitletextEndColor;
    private int mTitletextStartColor;
    private View userArea;
    private ImageView mUserIcon;
    private String mUserId;
    private Bundle enterBundle;
    private View shadowImage;
    SkinManager switchThemeTask;
    ImageView settingBtnRedDot;
    private TextView unloginTip;
    private String userCenterBg;
    /**
     * Once showUsercenterData has parsed an answer, attachView keeps the parsed values and no
     * longer rebuilds month state, level and read time from the LoginUser.
     */
    private boolean dataFromJson = false;
    /**
     * 1000 means not ready and 1001 means user data parsed; isDataReady only checks for 1001.
     */
    private int mDataState = 1000;
    /**
     * Starts at -1, so isExpired reports true until setExpiredTime is called.
     */
    private long mExpiredTime = -1;
    /**
     * Set when loadAndshowDefault scrolls the list to its top; the list's scroll listener then
     * keeps pulling the scroll layout to 0 until it reports 0.
     */
    private boolean isSmoothToTop = false;
    /**
     * Lets the first resume skip a direct loadData, because loadAndshowDefault has just asked for
     * the initial data.
     */
    private boolean isFirstResume = true;
    /**
     * Only reacts to the ad action; it posts message 8012 so that reFreshAdv runs inside
     * handleMessageImp rather than in the receiver.
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.xx.reader.all.adv")) {
                UserCenterFragment.this.mHandler.sendEmptyMessage(8012);
            }
        }
    };
    private Bitmap mGaussBitmap = null;
    /**
     * Dialog type values, returned unchanged by getSupportDialogOrder for the tab dialog helper.
     */
    private int[] supportDialogOrder = {4096, 512, 131072, 4, 8, 64, 1, 16, 2, 16384};
    /**
     * Given to the activity as its next login task by the not-logged-in click handlers of
     * attachView; a state of 1 sends action 3017 through doFunction, which only redraws the
     * adapter.
     */
    private ILoginNextTask nextTask = new ILoginNextTask() {
        @Override
        public void onNextStep(int loginState) {
            if (1 == loginState) {
                Bundle bundle = new Bundle();
                bundle.putInt("KEY_ACTION", 3017);
                UserCenterFragment.this.doFunction(bundle);
            }
        }
    };

    /**
     * After a theme change, setting the adapter again makes the list build all its rows anew with
     * the new resources; the scroll layout goes back to the top and updateView reloads colours.
     */
    @Override
    protected ISkinnableActivityProcesser.Callback createThemeChangeCallBack() {
        return new ISkinnableActivityProcesser.Callback() {

            @Override
            public void onPreThemeChanged() {
            }

            @Override
            public void onPostThemeChanged() {
                if (UserCenterFragment.this.mAdapter != null) {
                    UserCenterFragment.this.mCardListView.setAdapter(UserCenterFragment.this.mAdapter);
                    UserCenterFragment.this.mScrollLayout.scrollTo(0, 0);
                }
                UserCenterFragment.this.updateView();
            }
        };
    }

    /**
     * Marks the ad page as hidden, the same slot IOnResume marks visible, and refreshes the tab's
     * red point.
     */
    @Override
    public void IOnPause() {
        super.IOnPause();
        AdvertisementHandle.setPageVisible(4, false);
        AdvertisementRedPointHandler.refreshRedPoint("usercenter_tab");
    }

    /**
     * Each resume copies the current login user's id, nickname and avatar into enterBundle,
     * reloads data unless this is the first resume, schedules message 1 after 1500 ms, reports a
     * page view, and posts the tab dialogs.
     */
    @Override
    public void IOnResume() {
        super.IOnResume();
        // Any error while reading the login user is swallowed, so the bundle may keep older
        // values.
        try {
            if (LoginManager.getLoginUser() != null) {
                this.enterBundle.putString("userId", LoginManager.getLoginUser().getUserId());
                this.enterBundle.putString("userNickName", LoginManager.getLoginUser().getNickname());
                this.enterBundle.putString("userIconUrl", LoginManager.getLoginUser().getAvatarUrl());
            }
        } catch (Exception e) {
        }
        // Skipped on the first resume and when no presenter exists; on later resumes data loads
        // here and again when message 1 fires.
        if (!(this.mPresenter == null || this.isFirstResume)) {
            this.mPresenter.loadData();
        }
        if (this.isFirstResume) {
            this.isFirstResume = false;
        }
        // The status bar only goes dark while the title bar is still in its start look.
        if (this.isDarkMode) {
            SpecialScreenUtils.setStatusBarDark(getActivity());
        }
        this.mHandler.sendEmptyMessageDelayed(1, 1500);
        StatManager.reportShowSimple("pn_mine", getUserType(), null);
        this.headerView_shadow.setColorFilter(ReaderApplication.getApplicationImp().getResources().getColor(com.xx.pay.R.color.common_color_gray100), PorterDuff.Mode.SRC_ATOP);
        AdvertisementRedPointHandler.refreshRedPoint("usercenter_tab");
        // Posted rather than called, so the dialogs are shown after the rest of this resume work
        // has run.
        this.mHandler.post(new Runnable() {
            @Override
            public void run() {
                UserCenterFragment.this.show4TabDialog(UserCenterFragment.this.getActivity());
            }
        });
        AdvertisementHandle.setPageVisible(4, true);
    }

    /**
     * Loads a custom header background only when outFrame's tag differs, ignoring case, from the
     * URL or when no tag is set yet; a non-String tag also skips the load. With hasAnim the new
     * image crossfades in over 600 ms.
     */
    private void loadCustomHeaderBg(String url, final boolean hasAnim) {
        Object diffTag = this.outFrame.getTag();
        if (diffTag == null || ((diffTag instanceof String) && !((String) diffTag).equalsIgnoreCase(url))) {
            Application mContext = ReaderApplication.getApplicationImp();
            RequestOptionsConfig.RequestConfig.Builder builder = RequestOptionsConfig.getRequestConfig().newBuilder();
            builder.setPlaceholder(com.xx.reader.R.drawable.icon);
            builder.setErrorResId(0);
            // The image is preloaded, not bound to a view, so the listener below places it on
            // outFrame itself.
            YWImageLoader.preloadImage(mContext, url, builder.build(), new RequestListener<Drawable>() {
                @Override
                public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                    // If the user signed out while the image was loading, the result is dropped;
                    // returning true tells Glide the result has been handled.
                    if (!LoginManager.isLogin()) {
                        return true;
                    }
                    if (drawable instanceof BitmapDrawable) {
                        BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                        try {
                            if (UserCenterFragment.this.outFrame != null) {
                                if (!hasAnim) {
                                    UserCenterFragment.this.outFrame.setImageDrawable(bitmapDrawable);
                                } else if (UserCenterFragment.this.outFrame.getDrawable() == null) {
                                    TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{new BitmapDrawable(UserCenterFragment.this.outFrame.getDrawingCache()), bitmapDrawable});
                                    UserCenterFragment.this.outFrame.setImageDrawable(transitionDrawable);
                                    transitionDrawable.startTransition(600);
                                } else {
                                    TransitionDrawable transitionDrawable2 = new TransitionDrawable(new Drawable[]{UserCenterFragment.this.outFrame.getDrawable(), bitmapDrawable});
                                    UserCenterFragment.this.outFrame.setImageDrawable(transitionDrawable2);
                                    transitionDrawable2.startTransition(600);
                                }
                                // The URL is stored as the tag only after the image has been set,
                                // so a failed load is tried again on the next update.
                                UserCenterFragment.this.outFrame.setTag(url);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return true;
                }

                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
                    // A failed load falls back to the default background without animation.
                    UserCenterFragment.this.setDefaultHeaderBG(false);
                    return true;
                }
            });
        }
    }

    @Override
    protected boolean handleMessageImp(Message msg) {
        // Every message, handled here or not, first stops the pull-to-refresh spinner.
        if (this.mPullToRefreshView != null) {
            this.mPullToRefreshView.setRefreshing(false);
        }
        switch (msg.what) {
            case 1:
                // Ads and the medal popup are only fetched with a network, but data is reloaded in
                // either case.
                if (Utility.isNetworkAvailable(getApplicationContext())) {
                    AdvertisementHandle.getInstance(getApplicationContext()).refreshAdvertisements();
                    MedalPopupController.getPopupMedal();
                }
                if (this.mPresenter != null) {
                    this.mPresenter.loadData();
                }
                return true;
            // Sent by broadcastReceiver when an ad broadcast arrives.
            case 8012:
                reFreshAdv();
                return true;
            default:
                return super.handleMessageImp(msg);
        }
    }

    /**
     * Registered in onCreateView and removed in onDestroyView; RECEIVER_NOT_EXPORTED keeps
     * broadcasts from other apps out. Failures are only printed.
     */
    private void rigisterBroadcastReceiver() {
        try {
            if (getActivity() != null) {
                IntentFilter filter = new IntentFilter();
                filter.addAction("com.xx.reader.all.adv");
                getActivity().registerReceiver(this.broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregistering a receiver that is not registered throws, and that exception is only printed
     * here.
     */
    private void unRigisterBroadcastReceiver() {
        try {
            if (getActivity() != null) {
                getActivity().unregisterReceiver(this.broadcastReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the spinner, then updates the header background before handing the page to the
     * adapter.
     */
    @Override
    public void showData(NativeHostUserCenterPage bookStorePage, boolean hasAni) {
        if (this.mPullToRefreshView != null) {
            this.mPullToRefreshView.setRefreshing(false);
        }
        updateHeaderBg(bookStorePage, hasAni);
        notifyData(bookStorePage);
    }

    /**
     * Copies the personalInfo JSON into fields, updates the login user's VIP flag and level and
     * the bind-phone config, then redraws the header through attachView. A null page returns at
     * once.
     */
    @Override
    public void showUsercenterData(NativeHostUserCenterPage bookstorePage) {
        if (bookstorePage == null) {
            return;
        }
        try {
            if (bookstorePage.personalInfo != null) {
                JSONObject userInfo = bookstorePage.personalInfo.optJSONObject("userInfo");
                this.mVipLevel = userInfo.optInt("vipLevel");
                this.userCenterBg = userInfo.optString("background");
                isAuthor = userInfo.optInt("isAuthor") == 1;
                this.monthState = userInfo.optInt("monthStatus");
                this.mGrowLevel = userInfo.optInt("normalUserLevel");
                this.readBookNum = userInfo.optString("readBook");
                this.mReadTime = userInfo.optString("readTime");
                this.mPraiseNum = userInfo.optString("agree");
                this.mSign = userInfo.optString("sign");
                this.mGender = userInfo.optInt("sex");
                // Defaults to -1 when absent; only 1 stores the phone as bound, any other value
                // stores it as not bound.
                int isBindPhone = userInfo.optInt("bindMobile", -1);
                this.mAvatarDecoUrl = userInfo.optString("gift");
                this.checkingUserIcon = userInfo.optString("checkingUserIcon");
                // When no avatar is waiting for review, the current login avatar is passed on to
                // the profile editor instead.
                if (TextUtils.isEmpty(this.checkingUserIcon)) {
                    this.checkingUserIcon = LoginManager.getLoginUser().getAvatarUrl();
                }
                this.checkStatus = userInfo.optInt("checkStatus");
                this.renameRemainDay = userInfo.optInt("renameRemainDay");
                JSONObject monthUser = bookstorePage.personalInfo.optJSONObject("monthUser");
                this.mVipType = monthUser.optInt("mVipType");
                this.mMonthAdtext = monthUser.optString("label");
                this.position = monthUser.optInt("position");
                this.adid = monthUser.optInt("adid");
                this.mMonthTitle = monthUser.optString("title");
                this.mButtonName = monthUser.optString("buttonName");
                this.mAdurl = monthUser.optString("adQurl");
                this.mMonthEndTime = monthUser.optString("endTime");
                this.dataFromJson = true;
                if (LoginManager.isLogin()) {
                    LoginUser user = LoginManager.getLoginUser();
                    // Month status 1 and 2 both count as VIP here and in attachView.
                    user.isVip = this.monthState == 1 || this.monthState == 2;
                    user.userLevel = this.mGrowLevel;
                }
                Config.UserConfig.setBindPhoneState(isBindPhone == 1);
                Logger.d("user_bind_phone_state", "isBindPhone:" + isBindPhone, true);
                this.mCardStatInfo = new CardStatInfo(String.valueOf(this.position));
                // Only reached when personalInfo is present; without it the state stays as it was,
                // but attachView still redraws from the current fields.
                this.mDataState = 1001;
            }
            attachView();
        } catch (Exception e) {
            // Any failure while parsing or drawing marks the data as not ready; attachView is
            // skipped if the failure came before it.
            this.mDataState = 1000;
            e.fillInStackTrace();
        }
    }

    public void setInvalidData() {
        this.mDataState = 1000;
    }

    public boolean isDataReady() {
        return this.mDataState == 1001;
    }

    /**
     * Logged in with a user-center page: a non-empty background URL loads with animation; an empty
     * one resets to the default, animated, unless the default tag is already set. Logged out
     * always resets without animation.
     */
    private void updateHeaderBg(NativeBasePage bookStorePage, boolean hasAni) {
        if (LoginManager.isLogin()) {
            if (bookStorePage != null && (bookStorePage instanceof NativeHostUserCenterPage)) {
                String imgUrl = ((NativeHostUserCenterPage) bookStorePage).background;
                if (!TextUtils.isEmpty(imgUrl)) {
                    loadCustomHeaderBg(imgUrl, true);
                } else {
                    Object diffTag = this.outFrame.getTag();
                    // Only a String tag other than the default qualifies, so the unlogin tag or a
                    // URL tag leads to the default image.
                    if (diffTag instanceof String && !TextUtils.equals((String) diffTag, USERBG_DEFAULT_TAG)) {
                        setDefaultHeaderBG(true);
                    }
                }
            }
        } else {
            setDefaultHeaderBG(false);
        }
    }

    /**
     * Logged in, the default image is shown and tagged; logged out, only the tag changes and the
     * current image is left as it is.
     */
    private void setDefaultHeaderBG(boolean hasAni) {
        if (this.outFrame == null) {
            return;
        }
        if (LoginManager.isLogin()) {
            if (hasAni) {
                Drawable uploadDrawable = this.outFrame.getDrawable();
                Drawable src = ReaderApplication.getApplicationImp().getResources().getDrawable(com.xx.reader.R.drawable.icon);
                // Crossfades from whatever outFrame shows now to the default image; with nothing
                // showing it just sets the image.
                if (uploadDrawable != null) {
                    TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{uploadDrawable, src});
                    this.outFrame.setImageDrawable(transitionDrawable);
                    transitionDrawable.startTransition(600);
                } else {
                    this.outFrame.setImageResource(com.xx.reader.R.drawable.icon);
                }
            } else {
                this.outFrame.setImageResource(com.xx.reader.R.drawable.icon);
            }
            this.outFrame.setTag(USERBG_DEFAULT_TAG);
            return;
        }
        this.outFrame.setTag(USERBG_UNLOGIN_TAG);
    }

    private void changeUserGender(ImageView userIcon) {
    }

    private void showNightMode() {
    }

    /**
     * Returns the writer page type only when a user is logged in and the last parsed answer marked
     * them as an author.
     */
    public static String getUserType() {
        return (!LoginManager.isLogin() || !isAuthor) ? "pn_mine_user" : "pn_mine_writer";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The presenter receives every result, including request 1008 from the profile editor.
        if (this.mPresenter != null) {
            this.mPresenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Recycles the bitmap only if one is held and not yet recycled, then drops the reference.
        if (!(this.mGaussBitmap == null || this.mGaussBitmap.isRecycled())) {
            this.mGaussBitmap.recycle();
            this.mGaussBitmap = null;
        }
        this.mPresenter.destroy();
        // Removes the gift receiver added in onCreate so the helper no longer holds this fragment.
        if (this.rookieGiftReceiver != null) {
            RookieGiftHelper.getInstance().removeReceiver(this.rookieGiftReceiver);
        }
    }

    private GiftEventReceiver rookieGiftReceiver;

    /**
     * A new user's gift that is received changes his account (balance, tickets): the page loads
     * again.
     */
    private void addRookieUpdateListener() {
        this.rookieGiftReceiver = new GiftEventReceiver() {
            @Override
            public void onEvent(int eventCode, @Nullable com.qq.reader.module.rookie.model.RookieGift gift) {
                if (eventCode == RookieGiftHelper.EVENT_RECEIVED && UserCenterFragment.this.mPresenter != null) {
                    UserCenterFragment.this.mPresenter.loadData();
                }
            }
        };
        // Added in onCreate and removed in onDestroy.
        RookieGiftHelper.getInstance().addReceiver(this.rookieGiftReceiver);
    }

    /**
     * The presenter must exist before onCreateView, because loadAndshowDefault calls it straight
     * after init.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mPresenter = new UsercenterPresenter(this);
        this.mPresenter.init();
        addRookieUpdateListener();
    }

    /**
     * Order matters: the arguments go into enterBundle before init reads them, init finds the
     * views that loadAndshowDefault uses, and the receiver is registered last.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.mRootView = inflater.inflate(com.xx.reader.R.layout.host_user_center_page_layout, null);
        // Missing arguments become an empty bundle, so later reads and IOnResume's puts never see
        // null.
        this.enterBundle = getArguments();
        if (this.enterBundle == null) {
            this.enterBundle = new Bundle();
        }
        init();
        loadAndshowDefault();
        setIsShowNightMask(false);
        rigisterBroadcastReceiver();
        return this.mRootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView.
        unRigisterBroadcastReceiver();
    }

    /**
     * Alpha is y over animationHeight, clamped to 0..1. For example, with animationHeight 200, y
     * 100 gives 0.5 and y 300 gives 1; the colour is reset to the end colour each time.
     */
    private void refreshTitleBarVisiable(int y, int oldy, int maxy) {
        float alpha;
        if (y == 0) {
            alpha = 0.0f;
        } else {
            alpha = ((float) y) / ((float) this.animationHeight);
        }
        if (alpha > 1.0f) {
            alpha = 1.0f;
        }
        if (alpha < 0.0f) {
            alpha = 0.0f;
        }
        this.mTitleBgView.setBackgroundColor(this.mTitleBarEndColor);
        this.mTitleBgView.setAlpha(alpha);
        changeTopBarUI(alpha);
    }

    /**
     * Appends one space to the name and wraps it as a spannable string.
     */
    private SpannableString addTailIcon(String name) {
        SpannableString spannableString = new SpannableString(name + " ");
        return spannableString;
    }

    @Override
    public Activity getFromActivity() {
        return getActivity();
    }

    /**
     * Only while visible: sets the adapter again, scrolls to the top, and starts a refresh unless
     * one is running, so repeated taps do not queue loads.
     */
    @Override
    public void onSameTabClick() {
        if (isVisible() && this.mPullToRefreshView != null) {
            if (this.mAdapter != null) {
                this.mCardListView.setAdapter(this.mAdapter);
                this.mScrollLayout.scrollTo(0, 0);
                if (this.mPresenter != null && !this.mPullToRefreshView.isRefreshing()) {
                    this.mPullToRefreshView.setRefreshing(true);
                    this.mPresenter.loadData();
                }
            }
        }
    }

    @Override
    public void doFunction(Bundle bundle) {
        // Action 3017 only redraws the current adapter data; other bundles are ignored.
        if (bundle != null && bundle.getInt("KEY_ACTION") == 3017) {
            notifyData();
        }
    }

    /**
     * While a swipe is in progress, the refresh view is disabled and the scroll layout's max
     * scroll is set to 0; onSwipeEnd enables it again and hands max scroll back to automatic.
     */
    @Override
    public void onSwipeStart() {
        this.mPullToRefreshView.setEnabled(false);
        this.mScrollLayout.setMaxScrollY(0);
    }

    @Override
    public void onSwipeEnd() {
        this.mPullToRefreshView.setEnabled(true);
        this.mScrollLayout.setAutoMaxScroll(true);
    }

    @Override
    public void onSwipe(int direction) {
    }

    /**
     * The vip area's parent must give LinearLayout params, or the cast throws; the height comes
     * from one of two dimens depending on login.
     */
    private void resetvipAreaheight(boolean islogin) {
        if (islogin) {
            ViewGroup.LayoutParams lp = this.vipArea.getLayoutParams();
            ((LinearLayout.LayoutParams) lp).height = (int) getFromActivity().getResources().getDimension(com.xx.reader.R.dimen.vip_area_login);
            this.vipArea.setLayoutParams(lp);
            return;
        }
        ViewGroup.LayoutParams lp2 = this.vipArea.getLayoutParams();
        ((LinearLayout.LayoutParams) lp2).height = (int) getFromActivity().getResources().getDimension(com.xx.reader.R.dimen.vip_area_nologin);
        this.vipArea.setLayoutParams(lp2);
    }

    /**
     * Called by notifyData(page) at the start of every update; it stops the spinner and sends a
     * server log entry.
     */
    public void onUpdateEnd() {
        if (this.mPullToRefreshView != null) {
            this.mPullToRefreshView.setRefreshing(false);
        }
        ServerLog.report(53, 2);
    }

    @Override
    public void showProgress(@StringRes int resid) {
        ProgressDialogHelper.show(this, resid);
    }

    /**
     * The back key (code 4) is logged and then moves the host to the bookstand tab instead of
     * closing; the host must be a MainActivity for the cast to work. Other keys are not consumed.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == 4) {
            ServerLog.report(106, 2);
            RDM.stat("event_C107", null, getContext());
            StatisticsManager.getInstance().commit("event_C107", null);
            if (getActivity() != null) {
                ((MainActivity) getActivity()).goOtherTabWithOutUser("bookstand_tab");
            }
            return true;
        }
        return false;
    }

    @Override
    public void notifyData() {
        if (this.mAdapter != null) {
            this.mAdapter.notifyDataSetChanged();
        }
    }

    public void stopAdvFlipping() {
        if (this.mPresenter != null) {
            this.mPresenter.stopAdvFlipping();
        }
    }

    /**
     * Ad flipping stops on every stop.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (this.mPresenter != null) {
            this.mPresenter.stopAdvFlipping();
        }
    }

    /**
     * Finds and styles all views, works out title-bar colours and the fade height, and sets the
     * click and scroll listeners. It reads enterBundle, so it must run after the arguments are
     * stored.
     */
    public void init() {
        this.nit = new NightModeUtil(getFromActivity(), true);
        this.shadowImage = this.mRootView.findViewById(com.xx.reader.R.id.shadow);
        this.headerView_shadow = (ImageView) this.mRootView.findViewById(com.xx.reader.R.id.imageView6);
        this.userinfoCard = (RelativeLayout) this.mRootView.findViewById(com.xx.reader.R.id.user_info_card);
        this.switchThemeTask = SkinManager.getInstance();
        this.animationHeight = YWCommonUtil.dpToPx(48.0f) + YWDeviceUtil.getStatusBarHeight();
        this.mTitleBarEndColor = ReaderApplication.getApplicationImp().getResources().getColor(com.xx.reader.R.color.skin_set_bookshelf_scroll_title_bar_end_color);
        this.mTitleBarStartColor = ReaderApplication.getApplicationImp().getResources().getColor(com.xx.reader.R.color.title_bg);
        // Icons start dark gray only when logged out in day mode; every other case uses
        // keep_gray100.
        if (!LoginManager.isLogin() && !NightModeUtil.isNightMode()) {
            this.mTitleBarIconStartColor = getResources().getColor(com.xx.pay.R.color.common_color_gray900);
        } else if (NightModeUtil.isNightMode()) {
            this.mTitleBarIconStartColor = getResources().getColor(com.xx.pay.R.color.keep_gray100);
        } else {
            this.mTitleBarIconStartColor = getResources().getColor(com.xx.pay.R.color.keep_gray100);
        }
        if (NightModeUtil.isNightMode()) {
            this.shadowImage.setVisibility(View.VISIBLE);
        } else {
            this.shadowImage.setVisibility(View.GONE);
        }
        this.mTitletextStartColor = ReaderApplication.getApplicationImp().getResources().getColor(com.xx.reader.R.color.skin_set_mytab_scroll_title_text_start_color);
        this.mTitletextEndColor = ReaderApplication.getApplicationImp().getResources().getColor(com.xx.reader.R.color.skin_set_mytab_scroll_title_text_end_color);
        // A register-day count of 10 or more, or -1, gets the first login text; any other value
        // gets the second.
        int registtime = Config.UserConfig.getRegisterDays(ReaderApplication.getApplicationImp());
        TextView readBookFreely = (TextView) this.mRootView.findViewById(com.xx.reader.R.id.text_other);
        if (registtime >= 10 || registtime == -1) {
            readBookFreely.setText("请先登录");
        } else {
            readBookFreely.setText("登录免费读");
        }
        this.mTitleBgView = (ImageView) this.mRootView.findViewById(com.xx.reader.R.id.titleImageBg);
        this.mTitleView = (TextView) this.mRootView.findViewById(com.xx.reader.R.id.title);
        this.mCardListView = (ListView) this.mRootView.findViewById(com.xx.reader.R.id.user_center_list);
        this.mPullToRefreshView = (SwipeRefreshLayout) this.mRootView.findViewById(com.xx.reader.R.id.detail_pull_down_list);
        // Gives the refresh view the main tab height as its banner top padding.
        this.mPullToRefreshView.setmBannerPaddingTop(getFromActivity().getResources().getDimensionPixelSize(com.xx.reader.R.dimen.main_tab_height));
        this.mPullToRefreshView.setOnDispatchEventListener(this);
        this.mPullToRefreshView.setOnSwipeListener(this);
        this.mScrollLayout = (ScrollableLayout) this.mRootView.findViewById(com.xx.reader.R.id.usercenter_scrolllayout);
        this.headerView = this.mRootView.findViewById(com.xx.reader.R.id.usercenter_headerview);
        this.mSettingBtn = (ImageView) this.mRootView.findViewById(com.xx.reader.R.id.setting_btn);
        this.mSettingBtn.setColorFilter(new PorterDuffColorFilter(this.mTitleBarIconStartColor, PorterDuff.Mode.SRC_ATOP));
        this.mDressGiftIv = (ImageView) this.mRootView.findViewById(com.xx.reader.R.id.iv_dress_gift);
        this.mDressGiftIv.setColorFilter(new PorterDuffColorFilter(this.mTitleBarIconStartColor, PorterDuff.Mode.SRC_ATOP));
        this.mTitleBarLineView = (ImageView) this.mRootView.findViewById(com.xx.pay.R.id.title_bar_line);
        settingBtnRedDot = (ImageView) this.mRootView.findViewById(com.xx.reader.R.id.profile_bottombar_setting_tip);
        this.mSettingBtn.setOnClickListener(new INoDoubleOnClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Opens settings with FLAG_ACTIVITY_CLEAR_TOP (67108864), so an open settings
                // screen already on the stack is reused.
                if (!UserCenterFragment.this.getActivity().isFinishing()) {
                    Intent intent = new Intent();
                    intent.setClass(UserCenterFragment.this.getActivity(), XXProfileSettingActivity.class);
                    intent.setFlags(67108864);
                    UserCenterFragment.this.getActivity().startActivity(intent);
                    StatManager.reportClickWithoutColumn("pn_mine", UserCenterFragment.getUserType(), "seting", null, null, null);
                }
            }
        });
        this.mDressGiftIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UserCenterFragment.this.getActivity() == null) {
                    EventTrackAgent.onClick(view);
                    return;
                }
                // Without an activity the click is only tracked; otherwise the decorate space
                // opens at index 0.
                XXDecorateSpaceTabsActivity.jumpToDecorateSpace(UserCenterFragment.this.getActivity(), "装扮空间", 0, -1);
                EventTrackAgent.onClick(view);
            }
        });
        this.mNightModeBtn = (ImageView) this.mRootView.findViewById(com.xx.reader.R.id.nightmode_btn);
        this.mNightModeBtn.setColorFilter(new PorterDuffColorFilter(this.mTitleBarIconStartColor, PorterDuff.Mode.SRC_ATOP));
        this.mNightModeBtn.setOnClickListener(new INoDoubleOnClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Map<String, String> map = new HashMap<>();
                // The stat records whether night mode was on before the toggle.
                map.put("origin", NightModeConfig.isNightMode ? "D" : "N");
                RDM.stat("event_R1", map, ReaderApplication.getApplicationImp());
                UserCenterFragment.this.nightmode();
                StatManager.reportClickWithoutColumn("pn_mine", UserCenterFragment.getUserType(), "model", null, null, null);
            }
        });
        this.mPullToRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is cleared right away; the load goes on, and handleMessageImp and
                // onUpdateEnd clear it again later.
                UserCenterFragment.this.mPresenter.loadData();
                UserCenterFragment.this.mPullToRefreshView.setRefreshing(false);
            }
        });
        this.mScrollLayout.addOnScrollChangedListener(new OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int y, int oldy, int maxy) {
                UserCenterFragment.this.refreshTitleBarVisiable(y, oldy, maxy);
                QRLogger.info("jdoe onscroll y*" + y);
                QRLogger.info("jdoe onscroll max*" + maxy);
            }
        });
        // The scroll layout asks the card list whether it can still scroll in the given direction
        // before it scrolls itself.
        this.mScrollLayout.setCanScrollVerticallyDelegate(new CanScrollVerticallyDelegate() {
            @Override
            public boolean canScrollVertically(int direction) {
                return UserCenterFragment.this.mCardListView.canScrollVertically(direction);
            }
        });
        // A fling that ends at the edge of the scroll layout passes its remaining distance on to
        // the list.
        this.mScrollLayout.setOnFlingOverListener(new OnFlingOverListener() {
            @Override
            public void onFlingOver(int y, long duration) {
                UserCenterFragment.this.mCardListView.smoothScrollBy(0, y);
            }
        });
        TitlerControlModel titlerControlModel = new TitlerControlModel();
        titlerControlModel.mode = TitlerControlModel.TYPE_START_TRANSPARENT;
        titlerControlModel.startPosition = 0;
        titlerControlModel.startY = ReaderApplication.getApplicationImp().getResources().getDimensionPixelOffset(com.xx.reader.R.dimen.author_page_header_icon_margin_top);
        // Mode 2 turns the list's overscroll glow off.
        this.mCardListView.setOverScrollMode(2);
        this.mCardListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Log.debug(UserCenterFragment.TAG, "---onScrollStateChanged=" + view);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Each list scroll event during the jump to the top pulls the scroll layout to 0
                // until it reports 0.
                if (UserCenterFragment.this.mScrollLayout != null && UserCenterFragment.this.isSmoothToTop) {
                    UserCenterFragment.this.mScrollLayout.scrollTo(0, 0);
                    if (UserCenterFragment.this.mScrollLayout.getScrollY() == 0) {
                        UserCenterFragment.this.isSmoothToTop = false;
                    }
                }
            }
        });
        this.mTitleBgView.setBackgroundColor(this.mTitleBarStartColor);
        this.outFrame = (ImageView) this.mRootView.findViewById(com.xx.reader.R.id.out_frame);
        // The values that IOnResume writes into enterBundle are read here when the view is built.
        this.mUserId = this.enterBundle.getString("userId");
        if (this.enterBundle.containsKey("userNickName")) {
            this.mUserNickName = this.enterBundle.getString("userNickName");
        }
        if (this.enterBundle.containsKey("userIconUrl")) {
            this.mUserIconUrl = this.enterBundle.getString("userIconUrl");
        }
        int statusBarHeight = YWDeviceUtil.getStatusBarHeight();
        // The title background grows by the status bar height so that its colour also covers the
        // status bar.
        this.mTitleBgView.getLayoutParams().height += statusBarHeight;
        this.userArea = ViewHolder.get(this.mRootView, com.xx.reader.R.id.user_layout);
        this.mUserIcon = (ImageView) ViewHolder.get(this.mRootView, com.xx.reader.R.id.user_center_user_icon);
        this.readTimeView = ViewHolder.get(this.mRootView, com.xx.reader.R.id.user_center_read_time_ll);
        this.mUserNameTv = (TextView) ViewHolder.get(this.mRootView, com.xx.reader.R.id.user_center_username_tv);
        this.mMonthIv = (ImageView) ViewHolder.get(this.mRootView, com.xx.reader.R.id.user_center_month_img);
        this.mLoginTypeIv = (ImageView) ViewHolder.get(this.mRootView, com.xx.reader.R.id.iv_login_type);
        this.mReadTimeTv = (TextView) ViewHolder.get(this.mRootView, com.xx.reader.R.id.read_time_tv);
        this.mPraiseNumTv = (TextView) ViewHolder.get(this.mRootView, com.xx.reader.R.id.praise_count_tv);
        this.readBookCountTV = (TextView) ViewHolder.get(this.mRootView, com.xx.reader.R.id.read_book_count);
        this.openViptipTv = (TextView) ViewHolder.get(this.mRootView, com.xx.reader.R.id.open_vip_tv);
        this.openViptipTv.getPaint().setFakeBoldText(true);
        this.openVipBtn = (TextView) ViewHolder.get(this.mRootView, com.xx.reader.R.id.open_vip_btn);
        this.openVipBtn.getPaint().setFakeBoldText(true);
        this.vip_message = (TextView) ViewHolder.get(this.mRootView, com.xx.reader.R.id.vip_message);
        this.vipArea = ViewHolder.get(this.mRootView, com.xx.reader.R.id.vip_area);
        this.privilegeTv = (TextView) ViewHolder.get(this.mRootView, com.xx.reader.R.id.vip_privilege);
        this.vip_end_date = (TextView) ViewHolder.get(this.mRootView, com.xx.reader.R.id.vip_end_date);
        this.ivUserLevelMark = (ImageView) ViewHolder.get(this.mRootView, com.xx.reader.R.id.iv_user_level_mark);
        this.unloginTip = (TextView) ViewHolder.get(this.mRootView, com.xx.reader.R.id.unlogin_tip);
        this.img_avatar_deco = (ImageView) ViewHolder.get(this.mRootView, com.xx.reader.R.id.img_avatar_deco);
        this.headerView_userinfo = (RelativeLayout) ViewHolder.get(this.mRootView, com.xx.reader.R.id.user_center_userinfo_header);
        this.headerView_userinfo_nologin = (RelativeLayout) ViewHolder.get(this.mRootView, com.xx.reader.R.id.user_center_userinfo_header_nologin);
        // Each of the first two login buttons shows a progress dialog, starts login with its own
        // type, and sets a next task that dismisses the dialog whatever the result.
        Button button = (Button) this.headerView_userinfo_nologin.findViewById(com.xx.reader.R.id.btn_login_qq);
        StatisticsBinder.bind(button, new IStatistical() {
            @Override
            public void collect(DataSet ds) {
                ds.setData("did", "QQ登录");
                ds.setData("dt", "text");
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A host that is not a ReaderBaseActivity only gets the click tracked.
                if (!(UserCenterFragment.this.getFromActivity() instanceof ReaderBaseActivity)) {
                    EventTrackAgent.onClick(view);
                    return;
                }
                final ReaderBaseActivity activity = (ReaderBaseActivity) UserCenterFragment.this.getFromActivity();
                UserCenterFragment.this.showProgress(com.xx.reader.R.string.accounts_loading);
                // Login type 1 here and 2 on the next button; attachView later shows a matching
                // icon for these two types.
                activity.startLogin(1, 0, true);
                activity.setLoginNextTask(new ILoginNextTask() {
                    @Override
                    public void onNextStep(int loginState) {
                        ProgressDialogHelper.dismiss(UserCenterFragment.this);
                    }
                });
                EventTrackAgent.onClick(view);
            }
        });
        Button button2 = (Button) this.headerView_userinfo_nologin.findViewById(com.xx.reader.R.id.btn_login_weixin);
        StatisticsBinder.bind(button2, new IStatistical() {
            @Override
            public void collect(DataSet ds) {
                ds.setData("did", "微信登录");
                ds.setData("dt", "text");
            }
        });
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!(UserCenterFragment.this.getFromActivity() instanceof ReaderBaseActivity)) {
                    EventTrackAgent.onClick(view);
                    return;
                }
                final ReaderBaseActivity activity = (ReaderBaseActivity) UserCenterFragment.this.getFromActivity();
                UserCenterFragment.this.showProgress(com.xx.reader.R.string.accounts_loading);
                activity.startLogin(2, 0, true);
                activity.setLoginNextTask(new ILoginNextTask() {
                    @Override
                    public void onNextStep(int loginState) {
                        ProgressDialogHelper.dismiss(UserCenterFragment.this);
                    }
                });
                EventTrackAgent.onClick(view);
            }
        });
        Button button3 = (Button) this.headerView_userinfo_nologin.findViewById(com.xx.reader.R.id.btn_login_other);
        StatisticsBinder.bind(button3, new IStatistical() {
            @Override
            public void collect(DataSet ds) {
                ds.setData("did", "更多");
                ds.setData("dt", "text");
            }
        });
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The third button opens the login screen with is_no_display set to false.
                Intent intent = new Intent();
                intent.setClass(UserCenterFragment.this.getFromActivity(), XXLoginActivity.class);
                intent.putExtra("is_no_display", false);
                UserCenterFragment.this.startActivity(intent);
                EventTrackAgent.onClick(view);
            }
        });
    }

    public void refresh() {
        if (this.mPresenter != null) {
            this.mPresenter.loadData();
        }
    }

    /**
     * Passes the current name, avatar under review, gender, signature and rename days to the
     * profile editor under request code 1008; with no login user nothing happens.
     */
    private void goUserInfoEditActivity(int origin) {
        LoginUser loginUser = LoginManager.getLoginUser();
        if (loginUser != null) {
            Bundle bundle = new Bundle();
            UserEditorInfo user = new UserEditorInfo();
            user.setUserId(loginUser.getUserId());
            user.setName(loginUser.getNickname());
            user.setCheckIcon(this.checkingUserIcon);
            user.setGender(this.mGender);
            user.setSignature(this.mSign);
            user.setCheckStatus(this.checkStatus);
            user.setRenameRemainDay(this.renameRemainDay);
            bundle.putParcelable("key_user_info", user);
            bundle.putInt("origin", origin);
            JumpActivityUtil.goUserInfoEditor(getFromActivity(), bundle, new JumpActivityParameter().setRequestCode(1008));
        }
    }

    /**
     * Reuses an existing adapter, fills it with the presenter's default page built from
     * enterBundle, asks for the initial data, shows the default header, and scrolls to the top.
     */
    @Override
    public void loadAndshowDefault() {
        if (this.mAdapter == null) {
            this.mAdapter = new UserCenterAdapter(getActivity());
        }
        // Needs mPresenter from onCreate and mCardListView from init.
        NativeBasePage nativeBasePage = this.mPresenter.loadDefaultPage(this.enterBundle);
        this.mAdapter.setPage(nativeBasePage);
        this.mAdapter.populateCards();
        this.mCardListView.setAdapter(this.mAdapter);
        this.mAdapter.notifyDataSetChanged();
        this.mPresenter.loadInitData();
        setDefaultHeaderBG(false);
        if (this.mCardListView != null && this.mScrollLayout != null) {
            // The flag must be set before the scroll so the list's scroll listener can bring the
            // scroll layout back to 0.
            this.isSmoothToTop = true;
            this.mCardListView.smoothScrollToPosition(0);
        }
    }

    @Override
    public void clearData() {
        if (this.mAdapter != null) {
            this.mAdapter.clear();
            this.mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Refreshes the ads' card data, stops the spinner, and redraws the list.
     */
    @Override
    public void reFreshAdv() {
        if (this.mAdapter != null) {
            this.mAdapter.refreshCardData();
        }
        if (this.mPullToRefreshView != null) {
            this.mPullToRefreshView.setRefreshing(false);
        }
        this.mAdapter.notifyDataSetChanged();
    }

    /**
     * Toggles against the current NightModeConfig state; the host must be a MainActivity.
     */
    private void nightmode() {
        if (!NightModeConfig.isNightMode) {
            ((MainActivity) getActivity()).showNightMode(true);
            BookCoverUtil.setNightMode(getFromActivity(), true);
            return;
        }
        ((MainActivity) getActivity()).showNightMode(false);
        BookCoverUtil.setNightMode(getFromActivity(), false);
    }

    /**
     * Starts from the logged-out layout and switches to the profile layout only when logged in. In
     * either case the open-VIP button gets its click handler and an exposure stat.
     */
    public void attachView() {
        this.headerView_userinfo.setVisibility(8);
        this.headerView_userinfo_nologin.setVisibility(0);
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.openVipBtn.getLayoutParams();
        boolean isMonth = false;
        if (LoginManager.isLogin()) {
            this.headerView_userinfo.setVisibility(0);
            this.headerView_userinfo_nologin.setVisibility(8);
            // Without a parsed answer, month state and level come from the cached login user.
            if (!this.dataFromJson) {
                LoginUser loginUser = LoginManager.getLoginUser();
                this.monthState = loginUser.isVip ? 1 : 0;
                this.mGrowLevel = loginUser.getUserLevel();
                // the signed-in user keeps no read time of his own; the answer's readTime shows it
                long readHour = 0;
                if (readHour > 0) {
                    this.mReadTime = "累计阅读" + StringFormatUtil.formatReadTime(readHour);
                } else {
                    this.mReadTime = "暂无阅读时长，去畅读好书";
                }
            }
            if (this.monthState == 1 || this.monthState == 2) {
                isMonth = true;
            }
            // Opens the monthly page with the gender as its index.
            this.vipArea.setOnClickListener(new INoDoubleOnClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    try {
                        URLCenter.excuteURL(UserCenterFragment.this.getFromActivity(), "uniteqqreader://nativepage/feed/monthly?index=" + UserCenterFragment.this.mGender, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // A member gets gold text, a 9 dp top margin and the renew button background; a
            // non-member gets a 17 dp margin and the open button background.
            if (isMonth) {
                int vipColor = getFromActivity().getResources().getColor(com.xx.pay.R.color.keep_gold700);
                this.openViptipTv.setTextColor(vipColor);
                params.setMargins(0, YWCommonUtil.dpToPx(9.0f), YWCommonUtil.dpToPx(16.0f), 0);
                this.openVipBtn.setLayoutParams(params);
                this.openVipBtn.setTextColor(getFromActivity().getResources().getColorStateList(com.xx.pay.R.color.keep_gray0));
                this.openVipBtn.setBackgroundResource(com.xx.reader.R.drawable.usercentern_renewvip_selector);
                this.privilegeTv.setTextColor(vipColor);
                // Type 1 hides the button and end date and shows the message; any other type does
                // the reverse. Both texts hold the end time.
                if (this.mVipType == 1) {
                    this.openVipBtn.setVisibility(8);
                    this.vip_end_date.setVisibility(8);
                    this.vip_message.setVisibility(0);
                } else {
                    this.openVipBtn.setVisibility(0);
                    this.vip_end_date.setVisibility(0);
                    this.vip_message.setVisibility(8);
                }
                this.vip_end_date.setText(this.mMonthEndTime);
                this.vip_message.setText(this.mMonthEndTime);
            } else {
                int commonvipColor = getFromActivity().getResources().getColor(com.xx.pay.R.color.keep_gray0);
                this.openViptipTv.setTextColor(commonvipColor);
                params.setMargins(0, YWCommonUtil.dpToPx(17.0f), YWCommonUtil.dpToPx(16.0f), 0);
                this.openVipBtn.setLayoutParams(params);
                this.openVipBtn.setTextColor(getFromActivity().getResources().getColorStateList(com.xx.pay.R.color.keep_gray0));
                this.openVipBtn.setBackgroundResource(com.xx.reader.R.drawable.usercentern_openvip_selector);
                this.privilegeTv.setTextColor(commonvipColor);
                this.vip_end_date.setVisibility(8);
                this.openVipBtn.setVisibility(0);
                this.vip_message.setVisibility(8);
            }
            // A button name from the server wins; without one the text depends on membership.
            if (!TextUtils.isEmpty(this.mButtonName)) {
                this.openVipBtn.setText(this.mButtonName);
            } else if (isMonth) {
                this.openVipBtn.setText(getFromActivity().getResources().getString(com.xx.reader.R.string.renew_vip));
            } else {
                this.openVipBtn.setText(getFromActivity().getResources().getString(com.xx.reader.R.string.open_vip));
            }
            StatisticsBinder.bind(this.openVipBtn, new DefaultItemStat());
            if (!TextUtils.isEmpty(this.mMonthTitle)) {
                this.openViptipTv.setText(this.mMonthTitle);
            } else {
                this.openViptipTv.setText(getFromActivity().getResources().getString(com.xx.reader.R.string.member_vip));
            }
            this.privilegeTv.setText(this.mMonthAdtext);
            this.privilegeTv.setOnClickListener(new INoDoubleOnClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    try {
                        URLCenter.excuteURL(UserCenterFragment.this.getFromActivity(), UserCenterFragment.this.mAdurl);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    UserCenterFragment.this.mPresenter.statAdClick("aid", String.valueOf(UserCenterFragment.this.adid), -1);
                }
            });
            // Ad exposure is reported on every redraw of the logged-in header.
            this.mPresenter.statAdExposure("aid", String.valueOf(this.adid), -1);
            if (this.mGrowLevel > 0) {
                this.ivUserLevelMark.setVisibility(0);
                // every five grow levels share one mark image
                int level = this.mGrowLevel % 5 == 0 ? this.mGrowLevel / 5 : (this.mGrowLevel / 5) + 1;
                // This rounds up: levels 1 to 5 give 1, 6 to 10 give 2, and 11 gives 11/5 + 1 = 3.
                this.ivUserLevelMark.setImageLevel(level);
            } else {
                this.ivUserLevelMark.setVisibility(8);
            }
            Utility.setMonthVipIcon(this.monthState, this.mMonthIv, false);
            if (!TextUtils.isEmpty(this.mAvatarDecoUrl)) {
                this.img_avatar_deco.setVisibility(0);
                YWImageLoader.loadImage(this.img_avatar_deco, this.mAvatarDecoUrl, YWImageOptionUtil.getInstance().getDecoOptions());
            } else {
                this.img_avatar_deco.setVisibility(8);
            }
            YWImageLoader.loadImage(this.mUserIcon, LoginManager.getLoginUser().getAvatarUrl(), YWImageOptionUtil.getInstance().userIconCircleConfig());
            this.mMonthIv.setVisibility(0);
            this.mPraiseNumTv.setText(this.mPraiseNum);
            this.mReadTimeTv.setText(this.mReadTime);
            this.readBookCountTV.setText(this.readBookNum);
            this.mUserNameTv.setText(LoginManager.getLoginUser().getNickname());
            // Login type 2 and 1 get their own icon; any other type hides it.
            if (LoginManager.getLoginType() == 2) {
                Drawable wxIcon = ReaderApplication.getApplicationImp().getResources().getDrawable(com.xx.reader.R.drawable.skin_wechat_icon);
                this.mLoginTypeIv.setVisibility(0);
                this.mLoginTypeIv.setImageDrawable(wxIcon);
            } else if (LoginManager.getLoginType() == 1) {
                Drawable qqIcon = ReaderApplication.getApplicationImp().getResources().getDrawable(com.xx.reader.R.drawable.qq_icon);
                this.mLoginTypeIv.setVisibility(0);
                this.mLoginTypeIv.setImageDrawable(qqIcon);
            } else {
                this.mLoginTypeIv.setVisibility(8);
            }
            // Opens the profile editor with origin 2.
            this.userArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserCenterFragment.this.goUserInfoEditActivity(2);
                    StatManager.reportClickWithoutColumn("pn_mine", UserCenterFragment.getUserType(), "motto", null, null, null);
                    EventTrackAgent.onClick(view);
                }
            });
            this.unloginTip.setVisibility(8);
            this.readTimeView.setVisibility(0);
        } else {
            this.unloginTip.setVisibility(0);
            this.readTimeView.setVisibility(8);
            this.vip_end_date.setVisibility(8);
            this.vip_message.setVisibility(8);
            this.ivUserLevelMark.setVisibility(8);
            this.mMonthIv.setVisibility(8);
            this.mUserIcon.setImageResource(com.xx.pay.R.drawable.skin_user_center_default_user_icon);
            this.img_avatar_deco.setVisibility(8);
            this.privilegeTv.setTextColor(getFromActivity().getResources().getColor(com.xx.pay.R.color.keep_gray0));
            params.setMargins(0, YWCommonUtil.dpToPx(17.0f), YWCommonUtil.dpToPx(16.0f), 0);
            this.openVipBtn.setVisibility(0);
            this.openVipBtn.setLayoutParams(params);
            this.openVipBtn.setTextColor(getFromActivity().getResources().getColorStateList(com.xx.pay.R.color.keep_gray0));
            this.openVipBtn.setBackgroundResource(com.xx.reader.R.drawable.usercentern_openvip_selector);
            this.openViptipTv.setTextColor(getFromActivity().getResources().getColor(com.xx.pay.R.color.keep_gray0));
            this.mUserNameTv.setText(getFromActivity().getResources().getString(com.xx.reader.R.string.login_btn));
            this.mUserNameTv.setCompoundDrawables(null, null, null, null);
            this.openViptipTv.setText(getFromActivity().getResources().getString(com.xx.reader.R.string.member_vip));
            // One listener serves both areas: it hands nextTask to the activity so the list
            // redraws after a successful login, then starts login.
            INoDoubleOnClickListener myClickListener = new INoDoubleOnClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    ((ReaderBaseActivity) UserCenterFragment.this.getFromActivity()).mLoginNextTask = UserCenterFragment.this.nextTask;
                    ((ReaderBaseActivity) UserCenterFragment.this.getFromActivity()).startLogin();
                }
            };
            this.userArea.setOnClickListener(myClickListener);
            this.vipArea.setOnClickListener(myClickListener);
        }
        // The map is filled once per attachView, so clicks report the login and VIP state as it
        // was at this redraw.
        final Map<String, String> map = new HashMap<>();
        map.put("islogin", LoginManager.isLogin() ? "1" : "0");
        map.put("isvip", !isMonth ? "0" : "1");
        this.openVipBtn.setOnClickListener(new INoDoubleOnClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Logged out, the click logs in first with task 3012, which opens VIP purchase
                // after success.
                if (LoginManager.isLogin()) {
                    UserCenterFragment.this.toVipOpen();
                    RDM.stat("profile_open_vip", null, ReaderApplication.getApplicationImp());
                } else {
                    UserCenterFragment.this.loginWithTaskInUserCenter(3012);
                }
                UserCenterFragment.this.mPresenter.statButtonClick(UserCenterFragment.this.openVipBtn.getText().toString(), null, null, -1, map);
            }
        });
        this.mPresenter.statButtonExposure(this.openVipBtn.getText().toString(), null, null, -1, map);
        // The shadow takes the info card's layout params so that it sits where the card sits.
        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) this.userinfoCard.getLayoutParams();
        if (params2 != null) {
            this.shadowImage.setLayoutParams(params2);
        }
    }

    /**
     * Compares the login user's nickname, with null turned into the string "null", against the
     * edited name. When they differ it shows the login user's nickname if not empty and tells the
     * presenter, passing the stored signature.
     */
    public void onReceiveNewUserInfo(UserEditorInfo info) {
        if (info != null) {
            try {
                boolean nickNameChanged = false;
                if (!String.valueOf(LoginManager.getLoginUser().getNickname()).equals(info.getName())) {
                    TextView textView = (TextView) ViewHolder.get(this.mRootView, com.xx.reader.R.id.user_center_username_tv);
                    if (!TextUtils.isEmpty(LoginManager.getLoginUser().getNickname())) {
                        textView.setText(LoginManager.getLoginUser().getNickname());
                    }
                    nickNameChanged = true;
                }
                if (nickNameChanged) {
                    try {
                        this.mPresenter.onNickNameChanged(this.mSign);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e2) {
                e2.fillInStackTrace();
            }
        }
    }

    /**
     * Starts VIP purchase and sends three stats.
     */
    private void toVipOpen() {
        new JSPay(getFromActivity()).openVip();
        RDM.stat("event_D6", null, getFromActivity());
        StatisticsManager.getInstance().commit("event_D6", null);
        ServerLog.report(5, 3);
    }

    private void toMyAccount() {
        Intent it = new Intent();
        it.setClass(getFromActivity(), ProfileAccountActivity.class);
        getFromActivity().startActivity(it);
    }

    /**
     * Installs a next task and starts login; after state 1, task 3012 opens VIP purchase, 3001
     * opens the account screen, and any other id does nothing.
     */
    public void loginWithTaskInUserCenter(final int taskId) {
        ((ReaderBaseActivity) getFromActivity()).mLoginNextTask = new ILoginNextTask() {
            @Override
            public void onNextStep(int i) {
                if (i == 1) {
                    if (taskId == 3012) {
                        UserCenterFragment.this.toVipOpen();
                    } else if (taskId == 3001) {
                        UserCenterFragment.this.toMyAccount();
                    }
                }
            }
        };
        ((ReaderBaseActivity) getFromActivity()).startLogin();
    }

    public void setExpiredTime(long time) {
        // 172800000 ms is 48 hours. The cap is checked against the incoming time. When it is more
        // than 48 hours ahead, it is pulled back to that limit. Otherwise a non-positive time
        // stores one minute from now, and any positive time is stored as given.
        long maxExpiredTime = System.currentTimeMillis() + 172800000;
        if (time > maxExpiredTime) {
            this.mExpiredTime = maxExpiredTime;
        } else if (time <= 0) {
            this.mExpiredTime = System.currentTimeMillis() + 60000L;
        } else {
            this.mExpiredTime = time;
        }
    }

    /**
     * True when the stored time is now or past, so the initial -1 reads as expired.
     */
    public boolean isExpired() {
        return this.mExpiredTime <= System.currentTimeMillis();
    }

    /**
     * Limits how far the header can scroll to list height plus header height plus 60 dp minus
     * screen height, capped at the header height. For example, list 1200, header 600, 60 dp as
     * 180, screen 1920 gives 60; a list of 2000 gives 860, which is capped to 600.
     */
    private void resetMaxScrollY() {
        int listHeight = getListViewHeight();
        // With no header height or no list height yet, the scroll layout works out its own limit.
        if (this.headerView == null || this.headerView.getHeight() == 0 || listHeight == 0) {
            this.mScrollLayout.setAutoMaxScroll(true);
            return;
        }
        QRLogger.info("jdoe*" + this.headerView.getHeight());
        int newMaxY = listHeight + this.headerView.getHeight() + YWCommonUtil.dpToPx(60.0f) - CommonConstant.screenHeight;
        QRLogger.info("jdoe*newMaxY*" + newMaxY);
        // A negative result, when the content is shorter than the screen, also falls back to the
        // header height.
        if (newMaxY > this.headerView.getHeight() || newMaxY < 0) {
            newMaxY = this.headerView.getHeight();
        }
        this.mScrollLayout.setMaxScrollY(newMaxY);
    }

    /**
     * Adds up every row's height by building each row with no recycled view and measuring it with
     * unspecified size. This costs one full inflate per row; an exception returns the sum reached
     * so far.
     */
    private int getListViewHeight() {
        ListAdapter listAdapter = this.mCardListView.getAdapter();
        if (listAdapter == null) {
            return 0;
        }
        int totalHeight = 0;
        try {
            for (int i = 0; i < listAdapter.getCount(); i++) {
                View listItem = listAdapter.getView(i, null, this.mCardListView);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return totalHeight;
    }

    @Override
    public void onDispatchTouchEvent(MotionEvent event) {
        // The limit is worked out again on each touch-down, when the list's content may have
        // changed.
        if (event.getActionMasked() == 0) {
            resetMaxScrollY();
        }
    }

    /**
     * Above 0.5 the title, status bar and icons switch to the end look and the divider shows; at
     * or below 0.5 they switch back. The isDarkMode check makes each switch happen only once per
     * crossing.
     */
    private void changeTopBarUI(float alpha) {
        if (((double) alpha) > 0.5d && this.isDarkMode) {
            this.mTitleView.setTextColor(this.mTitletextEndColor);
            SpecialScreenUtils.setStatusBarLight(getActivity(), NightModeUtil.isNightMode());
            this.isDarkMode = false;
            this.mSettingBtn.setColorFilter(new LightingColorFilter(this.mTitletextEndColor, 0));
            this.mNightModeBtn.setColorFilter(new LightingColorFilter(this.mTitletextEndColor, 0));
            this.mDressGiftIv.setColorFilter(new LightingColorFilter(this.mTitletextEndColor, 0));
            this.mTitleBarLineView.setVisibility(View.VISIBLE);
        } else if (((double) alpha) <= 0.5d && !this.isDarkMode) {
            SpecialScreenUtils.setStatusBarDark(getActivity());
            this.mTitleView.setTextColor(this.mTitletextStartColor);
            this.isDarkMode = true;
            this.mTitleBarLineView.setVisibility(View.GONE);
            this.mSettingBtn.setColorFilter(new LightingColorFilter(this.mTitleBarIconStartColor, 0));
            this.mNightModeBtn.setColorFilter(new LightingColorFilter(this.mTitleBarIconStartColor, 0));
            this.mDressGiftIv.setColorFilter(new LightingColorFilter(this.mTitleBarIconStartColor, 0));
        }
    }

    public String getUserCenterBg() {
        return this.userCenterBg;
    }

    @Override
    public int[] getSupportDialogOrder() {
        return this.supportDialogOrder;
    }

    @Override
    public void showSettingRedTip(boolean show) {
        if (show) {
            this.settingBtnRedDot.setVisibility(View.VISIBLE);
        } else {
            this.settingBtnRedDot.setVisibility(View.GONE);
        }
    }

    /**
     * Re-reads colours after a theme or night-mode change, then tints the three title icons and
     * tells the presenter. The dark gray start colour is only used while logged out, in day mode
     * and with the title bar in its start look.
     */
    @Override
    public void updateView() {
        if (NightModeUtil.isNightMode()) {
            this.shadowImage.setVisibility(View.VISIBLE);
            this.headerView_shadow.setColorFilter(ReaderApplication.getApplicationImp().getResources().getColor(com.xx.pay.R.color.common_color_gray100), PorterDuff.Mode.SRC_ATOP);
        } else {
            this.shadowImage.setVisibility(View.GONE);
            this.headerView_shadow.clearColorFilter();
        }
        showNightMode();
        this.mTitleBarEndColor = ReaderApplication.getApplicationImp().getResources().getColor(com.xx.reader.R.color.skin_set_bookshelf_scroll_title_bar_end_color);
        this.mTitletextEndColor = ReaderApplication.getApplicationImp().getResources().getColor(com.xx.reader.R.color.skin_set_mytab_scroll_title_text_end_color);
        if (!LoginManager.isLogin() && !NightModeUtil.isNightMode() && this.isDarkMode) {
            this.mTitleBarIconStartColor = ReaderApplication.getApplicationImp().getResources().getColor(com.xx.pay.R.color.common_color_gray900);
        } else if (NightModeUtil.isNightMode()) {
            this.mTitleBarIconStartColor = ReaderApplication.getApplicationImp().getResources().getColor(com.xx.pay.R.color.keep_gray100);
        } else {
            this.mTitleBarIconStartColor = ReaderApplication.getApplicationImp().getResources().getColor(com.xx.pay.R.color.keep_gray100);
        }
        this.mNightModeBtn.setColorFilter(this.mTitleBarIconStartColor, PorterDuff.Mode.SRC_ATOP);
        this.mSettingBtn.setColorFilter(this.mTitleBarIconStartColor, PorterDuff.Mode.SRC_ATOP);
        this.mDressGiftIv.setColorFilter(this.mTitleBarIconStartColor, PorterDuff.Mode.SRC_ATOP);
        if (this.mPresenter != null) {
            this.mPresenter.onThemeChanged();
        }
    }

    /**
     * Ends the refresh, then gives the page to the adapter. The first HostUserCenterInfoCard is
     * marked invalid, and the list is given the adapter again when the adapter asks for a reset or
     * the list has none; otherwise a plain notify is enough.
     */
    @Override
    public void notifyData(NativeBasePage page) {
        onUpdateEnd();
        NativeBookStroeAdapter adapter = this.mAdapter;
        if (adapter == null) {
            return;
        }
        adapter.setPage(page);
        if (page != null) {
            List<BaseCard> cards = page.getCards();
            // Only the first info card is marked; the loop stops there.
            for (int i = 0; i < cards.size(); i++) {
                if (cards.get(i) instanceof HostUserCenterInfoCard) {
                    cards.get(i).setInvalidData();
                    break;
                }
            }
        }
        if (!this.mAdapter.needResetAdapter() && this.mCardListView.getAdapter() != null) {
            this.mAdapter.notifyDataSetChanged();
        } else {
            this.mCardListView.setAdapter(this.mAdapter);
        }
    }

    @Override
    public int getSupportDialogType() {
        return 152141;
    }

    public boolean isNeedShowBrandExpansion(Activity activity) {
        return false;
    }

    /**
     * Shows the tab dialogs with this fragment supplying the order and type lists.
     */
    public void show4TabDialog(Activity activity) {
        MainTabDialogHelper.showTabDialogs(this, activity);
    }

    /**
     * Shows only the dialog of the given type.
     */
    @Override
    public void show4TabDialog(Activity activity, int type) {
        MainTabDialogHelper.showTabDialogOfType(this, activity, type);
    }
}

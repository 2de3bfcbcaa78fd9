/*
 * Builds a combined card with a banner ad pager and a member info area that has a gift-claim
 * button. parseData fills the banner items and the server's vip and gift fields from JSON.
 * attachView then derives userVipType, then the gift button state, and wires the click listeners.
 * The updateLoggedInView and updateLoggedOutView overrides set titles and buttons by login and vip
 * type. A gift claim runs a network task whose callback posts toasts, dialogs, UI changes and a
 * page reload through mainHandler; clicks and exposures also send statistics events.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.readertask.protocol.OpenVipAuthenticatieGiftTask;
import com.qq.reader.common.stat.newstat.model.CardStatInfo;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.cservice.adv.AdvertisementRedPointHandler;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.login.client.api.model.LoginUser;
import com.qq.reader.module.bookstore.qnative.activity.NativeMonthAreaActivity;
import com.qq.reader.module.bookstore.qnative.card.CardDecorationModel;
import com.qq.reader.module.bookstore.qnative.item.AdvItem;
import com.qq.reader.module.bookstore.qnative.item.Item;
import com.qq.reader.module.bookstore.qnative.item.SelectItem;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeServerMonthAreaPage;
import com.qq.reader.module.bookstore.qnative.view.MonthAreaPopDialog;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.model.DefaultItemStat;
import com.qq.reader.utils.YoungerModeUtil;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.dialog.VipSelectDialog;
import com.qq.reader.view.dialog.model.GiftObtainDialog;
import com.qq.reader.view.dialog.model.OpenVipDialogData;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.qq.reader.view.HeadViewPager;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.component.task.ReaderTaskHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 包月tab的组合卡片，包括：
 * 1.轮播广告栏
 * 2.包月信息区
 */
public class MonthTabUserInfoAndBannerCard extends PayMonthGuide {

    /**
     * Only set in updateVipType, and only when the server vipType is not 1 and a user is logged
     * in; otherwise it keeps its earlier value.
     */
    private LoginUser loginUser;
    // 当前登录用户的会员类型
    private int userVipType;

    /**
     * Read by updateVipType, where a value of 1 makes userVipType 1 whatever the login state;
     * optInt gives 0 when the key is absent.
     */
    private int vipType;//服务端返回字段，vip类型

    // 包月个人信息区
    private TextView userInfoText;
    private String showText;//服务端返回字段，展示文字
    private LinearLayout selectLayout;

    // 包月优惠券
    private String couponText;//服务端返回字段，优惠券文字

    /**
     * Drives both the gift layout in updateLoggedInView and the gift button state in
     * updateGiftState; any value other than 0 counts as already claimed.
     */
    private int giftStatus;//服务端返回字段，领取状态，0:未领取 1：已领取

    private int isFirst;//服务端返回字段

    private String giftRewardInfo;//服务端返回字段

    private String nextGetGiftTime;//服务端返回字段

    /**
     * Held in seconds, since updateExpireIcon compares it with the current time in milliseconds
     * divided by 1000.
     */
    private long giftDeadline;//服务端返回字段，领取截止时间

    private int giftType;//服务端返回字段，礼包类型

    /**
     * Filled from parseData only; the gift request callback reads its own local getStatus from the
     * response and leaves this field unchanged.
     */
    int getStatus;//服务端返回字段，领取礼包的状态

    /**
     * titleResId, buttonResId, buttonVisible and buttonClickable are all written together by
     * updateGiftState; the gift button click reads buttonClickable and compares buttonResId with
     * obtain_gift_go to pick its action.
     */
    int titleResId;
    int buttonResId;
    boolean buttonVisible;
    boolean buttonClickable;

    /**
     * Reset to null by parseData when the response has no openButtonAd; refreshOpenTip and
     * statOpenTipExposure act only when it is non-empty.
     */
    private String openButtonTitle = null;

    private String openButtonAdId;

    /**
     * Kept across parses once a bannerAd supplies it; when non-empty, analysisStatData swaps the
     * card's stat info to use this cid.
     */
    private String bannerCid;

    /**
     * Chosen in attachView before setupVipSelect builds the dialog: 209 when banner items exist,
     * 72 when there are none.
     */
    private int dialogHeightDp = 72;

    private int bannerIndex = 0;

    public class GiftItem {

    }

    /**
     * Hands the bound page and the fixed card tag to the superclass constructor.
     */
    public MonthTabUserInfoAndBannerCard(NativeBasePage bindPage) {
        super(bindPage, "MonthAreaUserInfoCard");
    }

    @Override
    public int getResLayoutId() {
        return R.layout.vip_month_tab_userinfo_layout;
    }

    /**
     * Bound to the main looper so the network callbacks can post toasts, dialogs and view changes
     * to the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private void noopInit() {
    }

    /**
     * Looks the pager up through the view-holder cache on the card root each time, so callers
     * null-check the result.
     */
    private HeadViewPager getAdPager() {
        return (HeadViewPager) ViewHolder.findCachedView(getCardRootView(), R.id.vp_adv);
    }

    /**
     * Reads the open button's current visibility, so it must run after that button has been set
     * up; the tip is shown only when the title is non-empty and the button is VISIBLE, and is
     * hidden otherwise.
     */
    private void refreshOpenTip() {
        TextView tip = getOpenTipView();
        if (!TextUtils.isEmpty(openButtonTitle) && getOpenButton().getVisibility() == View.VISIBLE) {
            tip.setVisibility(View.VISIBLE);
            tip.setText(openButtonTitle);
        } else {
            tip.setVisibility(View.GONE);
        }
    }

    private ImageView getGiftIcon() {
        return (ImageView) ViewHolder.findCachedView(getCardRootView(), R.id.iv_userinfo_gift_icon);
    }


    private RelativeLayout getGiftLayout() {
        return (RelativeLayout) ViewHolder.findCachedView(getCardRootView(), R.id.user_gift_layout);
    }

    private TextView getGiftText() {
        return (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.user_gift_text);
    }

    private TextView getGiftButton() {
        return (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.get_gift_button);
    }

    private TextView getOpenTipView() {
        return (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.tv_user_info_open_tip);
    }

    /**
     * Shows the icon when the deadline is less than 259200 seconds away. For example, a deadline
     * of 1,000,000 with now at 800,000 gives 200,000, so the icon shows. A deadline already passed
     * gives a negative difference and also shows it.
     */
    private void updateExpireIcon() {
        if ((giftDeadline - System.currentTimeMillis() / 1000) < 259200) {
            getGiftIcon().setVisibility(View.VISIBLE);
        } else {
            getGiftIcon().setVisibility(View.GONE);
        }
    }

    /**
     * Sends the receive-gift event tagged with the current userVipType, then a card item click at
     * index 0.
     */
    private void statReceiveGiftClick() {
        Map<String, String> map = new HashMap<>();
        map.put("origin", String.valueOf(userVipType));
        RDM.stat("event_Z616", map, ReaderApplication.getApplicationImp());
        statItemClick("jump", "receive packs", 0);
    }

    /**
     * When logged in, jumps straight to the open-vip page. Otherwise it registers a next-step task
     * on the host activity and starts login, so the jump happens only after login finishes.
     */
    private void handleGiftAction() {
        if (LoginManager.isLogin()) {
            JumpActivityUtil.goOpenVipPage(getEvnetListener().getFromActivity(), "by000");
        } else {
            ILoginNextTask task = new ILoginNextTask() {
                @Override
                public void onNextStep(int step) {
                    // Only step 1 is handled; every other step does nothing.
                    if (step == 1) {
                        LoginUser userinfo = getLoginUser();
                        // The reload is requested before the check, so the page refreshes after
                        // login even when no jump follows.
                        requestReload();
                        if (isLogin() && userinfo.getLoginType(ReaderApplication.getApplicationImp()) == 0) {
                            JumpActivityUtil.goOpenVipPage(getEvnetListener().getFromActivity(), "by000");
                        }
                    }
                }
            };

            // The host activity must be a ReaderBaseActivity, or this cast throws a
            // ClassCastException.
            ReaderBaseActivity activity = (ReaderBaseActivity) getEvnetListener().getFromActivity();
            activity.setLoginNextTask(task);
            activity.startLogin();
        }
    }

    /**
     * Maps userVipType to the gift title and button. Types 1 and 2 get their own titles, with a
     * clickable obtain button when giftStatus is 0 (the expiry icon is refreshed only then) and a
     * disabled obtained button otherwise. Every other type gets a hidden but clickable
     * obtain_gift_go button, which the click handler routes to handleGiftAction.
     */
    private void updateGiftState() {
        if (1 == userVipType || 2 == userVipType) {  // 月会 或 年会
            if (1 == userVipType) {
                titleResId = R.string.obtain_gift_title_monthly_vip;
            } else {
                titleResId = R.string.obtain_gift_title_yearly_vip;
            }

            if (giftStatus == 0) { //  0 未领取： 立即领取
                buttonVisible = true;
                buttonClickable = true;
                buttonResId = R.string.obtain_gift_to_obtain;
                updateExpireIcon();
            } else {  // 已领取 ： 不可点击
                buttonVisible = true;
                buttonClickable = false;
                buttonResId = R.string.obtain_gift_obtained;
            }
        } else { // 非vip : 点击领取按钮跳开通界面
            titleResId = R.string.obtain_gift_title_not_vip;
            buttonVisible = false;
            buttonClickable = true;
            buttonResId = R.string.obtain_gift_go;
        }
    }

    /**
     * Queues an OpenVipAuthenticatieGiftTask on the shared task handler; the listener handles the
     * outcome through posted runnables, so it does not depend on which thread calls it back.
     */
    private void requestGiftObtain() {
        ReaderJSONNetTaskListener reqListener = new ReaderJSONNetTaskListener() {

            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception e) {
                Logger.i("MonthAreaUserInfoCard", "onConnectionError:" + e.getMessage());
                showToast(R.string.net_not_available);
                e.printStackTrace();
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String jsonResponse, long taskId) {
                Logger.i("MonthAreaUserInfoCard", "onConnectionRecieveData" + jsonResponse);
                try {
                    JSONObject jsonObject = new JSONObject(jsonResponse);
                    // Any code other than "0", including a missing one, shows the generic error
                    // toast and stops.
                    if (!"0".equals(jsonObject.optString("code"))) {
                        showToast(R.string.common_net_error);
                        return;
                    }

                    // Handles the getStatus results: -4 shows the no-gift-left toast, -3 the
                    // generic error, -2 and -1 the open-vip dialog, and any other non-zero value
                    // returns silently. Only 0 goes on to the success path.
                    int getStatus = jsonObject.optInt("getStatus");
                    if (getStatus == -4) {
                        showToast(R.string.gift_no_left_today);
                        return;
                    } else if (getStatus == -3) {
                        showToast(R.string.common_net_error);
                        return;
                    } else if (getStatus == -2 || getStatus == -1) {
                        showOpenVipDialog(new OpenVipDialogData("开通会员 (至少1天) 后才能享受此福利", "开通会员"));
                        return;
                    } else if (getStatus != 0) {
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }


                // On success the gift hint views are hidden at once, before the reload brings
                // fresh server state.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        getGiftLayout().setVisibility(View.GONE); // 隐藏领取提示
                        getGiftIcon().setVisibility(View.GONE); //  隐藏领取提示
                        requestReload();
                    }
                });

                try {

                    // Opens the gift page with the parsed giftType as a query value; any exception
                    // from the URL handler is caught so the success path still ends normally.
                    URLCenter.excuteURL(getEvnetListener().getFromActivity(), OldServerUrl.VIP_GIFT_URL + "?from=shelf&entry=vip&vipGiftType=" + giftType, new JumpActivityParameter());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        };

        OpenVipAuthenticatieGiftTask task = new OpenVipAuthenticatieGiftTask(reqListener);
        ReaderTaskHandler.getInstance().addTask(task);
    }


    /**
     * 广告栏轮播适配器
     */
    private class AdvPagerAdapter extends PagerAdapter {

        /**
         * Parallel to advItems by position; instantiateItem binds the item at the same index to
         * the view at that index.
         */
        private List<ImageView> advViews;
        /**
         * Items in this list are cast to AdvItem when bound.
         */
        private List<Item> advItems;
        /**
         * Used for image loading, click statistics and the event listener, so it must be set
         * before any page is instantiated.
         */
        MonthTabUserInfoAndBannerCard card;

        /**
         * Binds statistics to the view, then loads the image with a click listener that first
         * records the banner click and then navigates.
         */
        private void bindAdvItem(final ImageView img, final AdvItem advItem) {
            StatisticsBinder.bindStatistical(img, advItem.getStatistical());
            card.setImage(img, advItem.getImageUrl(), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    card.statBannerClick();
                    String qurl = advItem.getQurl();
                    // A string that matches the URL scheme is run through URLCenter, with failures
                    // caught; any other value falls back to the item's own jump handler.
                    if (URLCenter.isMatchQURL(qurl)) {
                        try {
                            URLCenter.excuteURL(card.getEvnetListener().getFromActivity(), qurl);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        advItem.jump(card.getEvnetListener());
                    }
                    EventTrackAgent.onClick(v);
                }
            });
        }

        /**
         * Zero when no item list is set, so the pager shows no pages.
         */
        @Override
        public int getCount() {
            return advItems == null ? 0 : advItems.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Leaves the page view in place; instantiateItem removes it from any parent before adding
         * it again.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {


        }

        /**
         * Returns null when there is no view for the position. A view is still added and returned
         * when its item is missing, just without a binding.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (position < advViews.size() && advViews.get(position) != null) {
                ImageView view = advViews.get(position);
                if (position < advItems.size() && advItems.get(position) != null) {
                    bindAdvItem(view, (AdvItem) advItems.get(position));
                }
                // A view can hold only one parent, so a reused view is detached from its old
                // container before it is added.
                if (view.getParent() == null) {
                    container.addView(view);
                } else {
                    ((ViewGroup) view.getParent()).removeView(view);
                    container.addView(view);
                }

                return view;
            }
            return null;
        }
    }


    /**
     * Returns the ad id at the position as a string, or null when the list is null or the position
     * is out of range; every item is assumed to be an AdvItem.
     */
    private String getAdId(int position) {
        List<Item> items = getItemList();
        if (items != null && position < items.size()) {
            return String.valueOf(((AdvItem) items.get(position)).getAdId());
        }
        return null;
    }

    /**
     * Uses the pager's current page, so it reports the ad showing at click time; the adid can be
     * null when the index is past the item list.
     */
    private void statBannerClick() {
        HeadViewPager pager = getAdPager();
        if (pager == null) {
            return;
        }
        int index = pager.getCurrentItem();
        String adid = getAdId(index);
        Map<String, String> map = new HashMap<>(1);
        map.put("aid", adid);
        RDM.stat("event_Z614", map, getEvnetListener().getFromActivity());
        statItemClick("aid", adid, index);
    }

    /**
     * Skips reporting when there is no pager or no ad id at the current page, for example when the
     * banner list is empty.
     */
    private void statBannerExposure() {
        HeadViewPager pager = getAdPager();
        if (pager == null) {
            return;
        }
        int index = pager.getCurrentItem();
        String adid = getAdId(index);
        if (TextUtils.isEmpty(adid)) {
            return;
        }
        Map<String, String> map = new HashMap<>(1);
        map.put("aid", adid);
        RDM.stat("event_Z613", map, ReaderApplication.getApplicationImp());
        statItemExposure("aid", adid, index);
    }

    /**
     * Reports the open-tip exposure with index -1, keeping it apart from the banner positions; it
     * is skipped when there is no tip title.
     */
    private void statOpenTipExposure() {
        if (!TextUtils.isEmpty(openButtonTitle)) {
            statItemExposure("jump", "aid", openButtonAdId, -1);
        }
    }

    /**
     * The listener only records statistics, the RDM event wrapped in a catch and then a card item
     * click at index 1; it starts no navigation.
     */
    private void setupPrivilegeClick() {
        getPrivilegeView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                try {
                    HashMap<String, String> map = new HashMap<String, String>(1);
                    map.put("origin2", getGenderCode());
                    RDM.stat("event_C91", map, ReaderApplication.getApplicationImp());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                statItemClick("jump", "unique privilege", 1);
                EventTrackAgent.onClick(view);
            }
        });
    }

    /**
     * Dims a view to half alpha while pressed and restores it on up or cancel; other actions such
     * as moves keep it dim. It returns false, so click listeners still receive the events.
     */
    private void setupTouchAlpha() {
        View.OnTouchListener listener = new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setAlpha(0.5f);
                        break;
                    case MotionEvent.ACTION_UP:
                        v.setAlpha(1f);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        v.setAlpha(1f);
                        break;
                    default:
                        v.setAlpha(0.5f);
                        break;
                }
                return false;
            }
        };

        // A failure on any of the four views is caught; views after the failing one do not get the
        // listener.
        try {
            // 头像不用加按压态;
            getOpenButton().setOnTouchListener(listener);
            getTagView().setOnTouchListener(listener);
            getPrivilegeView().setOnTouchListener(listener);
            getPrivilegeIcon().setOnTouchListener(listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When the avatar view cannot be found, the press feedback and privilege listener are not
     * wired.
     */
    @Override
    public void updateView() {
        super.updateView();
        if (getAvatarView() == null) {
            return;
        }
        setupTouchAlpha();
        setupPrivilegeClick();
    }

    /**
     * When logged out the map stays empty, so the event is sent without origin fields.
     */
    @Override
    protected void onMonthlyStacksClick() {
        HashMap<String, String> map = new HashMap<String, String>(2);
        if (isLogin() && getLoginUser() != null) {
            map.put("origin", getLoginUser().isPhoneBound(ReaderApplication.getApplicationImp()) ? "1" : "0");
            map.put("origin2", getGenderCode());
        }
        RDM.stat("event_C292", map, ReaderApplication.getApplicationImp());
        statItemClick("jump", "monthly stacks", 0);
    }

    @Override
    protected void onPersonalActivityClick() {
        HashMap<String, String> map = new HashMap<String, String>(1);
        map.put("origin2", getGenderCode());
        RDM.stat("event_C143", map, ReaderApplication.getApplicationImp());
        statItemClick("jump", "personal activity", 2);
    }

    /**
     * Maps the page's action tag to "0" for the boy tag and "1" for the girl tag; every other tag,
     * null included, gives "2".
     */
    private String getGenderCode() {
        String gender = ((NativeServerMonthAreaPage) getBindPage()).getActionTag();
        return "monthareaboy".equals(gender) ? "0" : ("monthareagirl".equals(gender) ? "1" : "2");
    }

    /**
     * Vip types 1 and 2 get the same expiry title and renew button. Type 3 hides both the open
     * button and its tip. Other types use the server showText. For the first three, the gift
     * layout shows with couponText only while giftStatus is 0.
     */
    @Override
    protected void updateLoggedInView(LoginUser loginUser) {
        int vipTypeTmp = NativeMonthAreaActivity.getVipType(loginUser);
        switch (vipTypeTmp) {
            case 1:
                getTitleView().setText(loginUser.getVipEndTime(ReaderApplication.getApplicationImp()) + "到期");
                getOpenButton().setText("续费");
                getLibraryButton().setText("免费书库");
                if (giftStatus == 0) {
                    getGiftLayout().setVisibility(View.VISIBLE);
                    getGiftText().setText(couponText);

                } else { // 1:已领取
                    getGiftLayout().setVisibility(View.GONE);
                    getGiftIcon().setVisibility(View.GONE);
                }
                break;
            case 2:
                getTitleView().setText(loginUser.getVipEndTime(ReaderApplication.getApplicationImp()) + "到期");
                getOpenButton().setText("续费");
                getLibraryButton().setText("免费书库");
                if (giftStatus == 0) {
                    getGiftLayout().setVisibility(View.VISIBLE);
                    getGiftText().setText(couponText);

                } else { // 1:已领取
                    getGiftLayout().setVisibility(View.GONE);
                    getGiftIcon().setVisibility(View.GONE);
                }
                break;
            case 3:
                getTitleView().setText("已开通");
                getOpenButton().setVisibility(View.GONE);
                getOpenTipView().setVisibility(View.GONE);
                getLibraryButton().setText("免费书库");
                if (giftStatus == 0) {
                    getGiftLayout().setVisibility(View.VISIBLE);
                    getGiftText().setText(couponText);

                } else { //1:已领取
                    getGiftLayout().setVisibility(View.GONE);
                    getGiftIcon().setVisibility(View.GONE);
                }
                break;
            default:
                getTitleView().setText(showText);
                getOpenButton().setText("开通领礼包");
                getLibraryButton().setText("会员书库");
                getGiftLayout().setVisibility(View.GONE);
                getGiftIcon().setVisibility(View.GONE);
                break;
        }

        // The badge uses the login type from the user object, which can differ from the vipTypeTmp
        // used for the labels above.
        Utility.setVipTypeIcon(loginUser.getLoginType(ReaderApplication.getApplicationImp()), getVipBadgeView(), false);
        // The red point is only ever turned on here, never hidden.
        if (AdvertisementRedPointHandler.shouldShowRedPoint()) {
            getMineRedPoint().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets the area to a logged-out state: default avatar, avatar decoration hidden, vip badge
     * and gift views hidden, and the open and library buttons set to their non-member labels.
     */
    @Override
    protected void updateLoggedOutView(TextView textView) {

        getAvatarView().setVisibility(View.VISIBLE);
        textView.setText("请先登录");
        getAvatarImage().setImageDrawable(ReaderApplication.getApplicationImp().getResources()
                .getDrawable(R.drawable.skin_paymonthguide_avatar));
        ((ImageView) ViewHolder.findCachedView(getCardRootView(), R.id.img_avatar_deco)).setVisibility(View.GONE);

        getTitleView().setText("10万会员书免费读");
        getVipBadgeView().setVisibility(View.GONE);
        getOpenButton().setText("开通领礼包");
        getGiftLayout().setVisibility(View.GONE);
        getGiftIcon().setVisibility(View.GONE);
        getLibraryButton().setText("会员书库");

        if (AdvertisementRedPointHandler.shouldShowRedPoint()) {
            getHeadRedPoint().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs the superclass parsing first and then overrides its stat info when a banner cid is
     * known, so events are keyed by the banner's cid.
     */
    @Override
    protected void analysisStatData(JSONObject obj) {
        super.analysisStatData(obj);
        if (!TextUtils.isEmpty(bannerCid)) {
            mCardStatInfo = new CardStatInfo(bannerCid);
        }
    }

    /**
     * The order matters. super.attachView sets up the base views, dialogHeightDp is fixed before
     * setupVipSelect builds the dialog, and refreshOpenTip reads the open button state afterwards.
     */
    @Override
    public void attachView() {
        super.attachView();
        // Sets the reload flag on the card arguments each time the view attaches.
        cardArguments.getBundle().putBoolean("need_reload", true);
        if (getItemList() != null && getItemList().size() > 0) {
            dialogHeightDp = 209;
        } else {
            dialogHeightDp = 72;
        }
        setupVipSelect();
        refreshOpenTip();

        noopInit();

        getGiftButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Statistics and the action run only while the button is clickable; the click
                // tracking below runs on every tap.
                if (buttonClickable) {
                    statReceiveGiftClick();
                    // obtain_gift_go is the non-vip state and goes to login or the open-vip page;
                    // the other states request the gift.
                    if (R.string.obtain_gift_go == buttonResId) {
                        handleGiftAction();
                    } else { // 领取
                        requestGiftObtain();
                    }
                }
                EventTrackAgent.onClick(v);
            }
        });

        // updateGiftState reads userVipType, so the vip type must be refreshed first.
        updateVipType();
        updateGiftState();

        TextView mBtnOpen = getOpenButton();
        TextView mBtnGiftReceive = getGiftButton();

        StatisticsBinder.bindStatistical(mBtnOpen, new DefaultItemStat());
        StatisticsBinder.bindStatistical(mBtnGiftReceive, new DefaultItemStat());
    }

    /**
     * Reuses updateView, which also re-attaches the touch and privilege listeners.
     */
    @Override
    public void refresh() {
        updateView();
    }

    /**
     * Starts auto scroll only when the bound page reports a pending refresh and the pager exists.
     */
    public void startBannerScroll() {
        if (isAdvExposable(true)) {
            HeadViewPager pager = getAdPager();
            if (null != pager) {
                pager.startAutoScroll();
            }
        }
    }

    /**
     * Stops auto scroll without checking the page state, so it is safe to call at any time once a
     * pager may exist.
     */
    public void stopBannerScroll() {
        HeadViewPager pager = getAdPager();
        if (null != pager) {
            pager.stopAutoScroll();
        }
    }

    /**
     * Reports the banner and open-tip exposure under the same page-state check used for starting
     * the scroll.
     */
    @Override
    public void cardExposure() {
        if (isAdvExposable(false)) {
            statBannerExposure();
            statOpenTipExposure();
        }
    }

    /**
     * Stores a decoration with an 8 bottom margin as a side effect each time it is asked, then
     * always returns true.
     */
    @Override
    public boolean isNeedCustomCardDecoration() {
        CardDecorationModel.Builder b = new CardDecorationModel.Builder();
        b.margin(0, 0, 0, 8);
        setCardDecorationModel(b.build());
        return true;
    }

    /**
     * In younger mode the selector is fixed to the publishing label with no arrow and no click
     * listener; otherwise it builds a dialog listing the three channels.
     */
    private void setupVipSelect() {
        selectLayout = (LinearLayout) ViewHolder.findCachedView(getCardRootView(), R.id.vip_userinfo_select);
        userInfoText = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.user_info_text);
        userInfoText.setTypeface(null, Typeface.BOLD);
        final View selectedArrow = ViewHolder.findCachedView(getCardRootView(), R.id.user_info_selected_arrow);
        if (YoungerModeUtil.isYoungerModeOn()) {
            userInfoText.setText("出版");
            selectedArrow.setVisibility(View.GONE);
            selectLayout.setOnClickListener(null);
            return;
        }

        selectedArrow.setVisibility(View.VISIBLE);
        // The dialog size is fixed here, so a later change to dialogHeightDp has no effect until
        // this method runs again.
        final VipSelectDialog dialog = new VipSelectDialog(getEvnetListener().getFromActivity(),
                Gravity.CENTER_VERTICAL,
                YWCommonUtil.dpToPx(152),
                YWCommonUtil.dpToPx(dialogHeightDp));

        selectLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap toggles the dialog; it opens only while the host activity exists and is
                // not finishing.
                if (dialog.isShowing()) {
                    dialog.cancel();
                } else {
                    if (getEvnetListener().getFromActivity() != null && !getEvnetListener().getFromActivity().isFinishing()) {
                        dialog.show();
                    }
                }
                EventTrackAgent.onClick(v);
            }
        });

        List<SelectItem> items = new ArrayList<>();
        items.add(new SelectItem("男生", false));
        items.add(new SelectItem("女生", false));
        items.add(new SelectItem("出版", false));

        // getGenderCode returns only "0", "1" or "2", so exactly one item is marked selected.
        if (TextUtils.equals(getGenderCode(), "0")) {
            items.get(0).setSelected(true);
            userInfoText.setText("男生");
        } else if (TextUtils.equals(getGenderCode(), "1")) {
            items.get(1).setSelected(true);
            userInfoText.setText("女生");
        } else if (TextUtils.equals(getGenderCode(), "2")) {
            items.get(2).setSelected(true);
            userInfoText.setText("出版");
        }

        // Adds the items to the dialog in list order and sets the label again from the selected
        // item.
        for (SelectItem item : items) {
            dialog.addItem(item.getName(), item.isSelected());
            if (item.isSelected()) {
                userInfoText.setText(item.getName());
            }
        }
    }

    /**
     * Returns the bound page's isPendingRefresh flag for both callers.
     */
    private boolean isAdvExposable(boolean fromOutter) {
        return ((NativeServerMonthAreaPage) getBindPage()).isPendingRefresh();
    }

    /**
     * Priority: a server vipType of 1 wins, then the logged-in user's login type, then 0 for a
     * guest.
     */
    private void updateVipType() {
        if (vipType == 1) {
            userVipType = 1;
        } else if (isLogin()) {
            loginUser = getLoginUser();
            userVipType = loginUser.getLoginType(ReaderApplication.getApplicationImp());
        } else {
            userVipType = 0;
        }
    }

    /**
     * Reads adInfo as an object, so the response must contain it. The pop ad is forwarded to the
     * page, the open-button ad sets the tip, the banner list is rebuilt, and the vip and gift
     * fields are read from the top level.
     */
    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {

        JSONObject adInfo = jsonObject.optJSONObject("adInfo");
        JSONObject popAd = adInfo.optJSONObject("popAd");
        // A pop ad is passed to the page's event listener as function type 13, with the parsed
        // info attached as a serializable extra.
        if (null != popAd) {
            MonthAreaPopDialog.AdvInfo advInfo = new MonthAreaPopDialog.AdvInfo();
            advInfo.parseData(popAd);
            Bundle bundle = new Bundle();
            bundle.putInt("function_type", 13);
            bundle.putSerializable("KEY_EXTRA_INFO", advInfo);
            getEvnetListener().doFunction(bundle);
        }

        // Without an openButtonAd only the title is reset; openButtonAdId keeps its earlier value,
        // though it is used only while a title exists.
        JSONObject openButtonAd = adInfo.optJSONObject("openButtonAd");
        if (null != openButtonAd) {
            openButtonTitle = openButtonAd.optString("title");
            openButtonAdId = openButtonAd.optString("adId");
        } else {
            openButtonTitle = null;
        }

        // The list is cleared before refilling, so a reload does not stack new banners on the old
        // ones.
        getItemList().clear();
        JSONObject bannerAd = adInfo.optJSONObject("bannerAd");
        if (null != bannerAd) {
            bannerCid = bannerAd.optString("cid");
            JSONArray dataList = bannerAd.optJSONArray("dataList");
            if (dataList != null) {
                int len = dataList.length();
                if (len > 0) {
                    for (int index = 0; index < len; index++) {
                        try {
                            JSONObject itemJson = dataList.getJSONObject(index);
                            // A non-numeric adId throws here, is caught below, and only that item
                            // is skipped; a missing adId becomes 0.
                            long adId = Long.valueOf(itemJson.optString("adId", "0"));

                            AdvItem item = new AdvItem();
                            item.parseData(itemJson);
                            item.setQurl(itemJson.optString("qurl"));
                            item.setAdId(adId);
                            addItem(item);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        ((NativeServerMonthAreaPage) getBindPage()).hasBannerAd = (getItemList().size() > 0);

        // The optInt and optLong calls give 0 and optString gives an empty string for missing
        // keys, so a missing getGiftStatus counts as unclaimed.
        vipType = jsonObject.optInt("vipType");
        giftStatus = jsonObject.optInt("getGiftStatus");
        giftRewardInfo = jsonObject.optString("giftRewardInfo");
        nextGetGiftTime = jsonObject.optString("nextGetGiftTime");
        getStatus = jsonObject.optInt("getStatus");
        giftDeadline = jsonObject.optLong("getGiftDeadline");
        showText = jsonObject.optString("showText");
        isFirst = jsonObject.optInt("isFirst");
        couponText = jsonObject.optString("couponText");
        giftType = jsonObject.optInt("giftType");
        return true;
    }

    private class MonthTabBannerPageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
        }

    }

    /**
     * Asks the page, through the event listener, for function type 4 with need_reload set.
     */
    private void requestReload() {
        Bundle bundle = new Bundle();
        bundle.putInt("function_type", 4);
        bundle.putBoolean("need_reload", true);
        getEvnetListener().doFunction(bundle);
    }

    /**
     * Posted to the main thread; the dialog is built only while the activity exists, is not
     * finishing, and data is non-null.
     */
    private void showOpenVipDialog(final OpenVipDialogData data) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getEvnetListener().getFromActivity() != null
                        && !getEvnetListener().getFromActivity().isFinishing()) {
                    if (data != null) {
                        new GiftObtainDialog(getEvnetListener().getFromActivity(), 1, Gravity.CENTER, data).show();
                    }
                }
            }
        });
    }

    /**
     * Posted to the main thread so network callbacks can call it; it uses the application context
     * rather than the activity.
     */
    private void showToast(final int id) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ReaderToast.makeText(ReaderApplication.getApplicationImp(), id, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Maps the boy, girl and publishing action tags to "1", "2" and "3"; an empty or unknown tag
     * gives "".
     */
    @Override
    protected String getActionCode() {
        Bundle bundle = getBindPage().getArguments();
        String actionTag = bundle.getString("KEY_ACTIONTAG");
        if (!TextUtils.isEmpty(actionTag)) {
            if ("monthareaboy".equals(actionTag)) {
                return "1";
            } else if ("monthareagirl".equals(actionTag)) {
                return "2";
            } else if ("monthareapub".equals(actionTag)) {
                return "3";
            }
        }
        return "";
    }

    /**
     * Gives the display name for the same three tags, using the labels from the channel selector;
     * an empty or unknown tag gives "".
     */
    @Override
    protected String getActionName() {
        Bundle bundle = getBindPage().getArguments();
        String actionTag = bundle.getString("KEY_ACTIONTAG");
        if (!TextUtils.isEmpty(actionTag)) {
            if ("monthareaboy".equals(actionTag)) {
                return "男生";
            } else if ("monthareagirl".equals(actionTag)) {
                return "女生";
            } else if ("monthareapub".equals(actionTag)) {
                return "出版";
            }
        }
        return "";
    }
}

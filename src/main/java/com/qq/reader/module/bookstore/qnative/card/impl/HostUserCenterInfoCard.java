/*
 * Fills the header card of the user-centre page from a server JSON answer. parseData reads the
 * userInfo and monthUser objects into fields, copies VIP state and level onto the current
 * LoginUser, stores the phone-binding flags in Config and sets dataLoaded. attachView then fills
 * texts, icons and the VIP strip from those fields, or from LoginUser while dataLoaded is still
 * false. Clicks lead to the profile editor, a monthly page, an ad URL or the VIP purchase flow.
 * When no one is signed in, clicks go through startLogin on the hosting ReaderBaseActivity, with
 * an ILoginNextTask that runs the intended step once login reports state 1.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.qq.reader.activity.ProfileAccountActivity;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.appconfig.Config;
import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.login.client.api.model.LoginUser;
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.common.qurl.URLCenter;
import com.xx.reader.common.stat.ServerLog;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.common.stat.newstat.StatManager;
import com.qq.reader.common.stat.newstat.model.CardStatInfo;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.StringFormatUtil;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.common.web.js.JSPay;
import com.qq.reader.common.widget.RankLevelViewWithStar;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.listener.INoDoubleOnClickListener;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.usercenter.model.UserEditorInfo;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.rdm.RDM;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Header card of the user-centre page. It shows avatar, name, level, reading stats and the VIP
 * strip, and it has two layouts: one when LoginManager.isLogin() is true, and a login prompt otherwise.
 */
public class HostUserCenterInfoCard extends BaseCard {
    /**
     * Static, so it is shared by every instance: the most recent parseData of any card sets it,
     * and getStatPageName reads it without needing an instance.
     */
    private static boolean isAuthor = false;
    /**
     * The values 1 and 2 count as VIP, both in attachView and when parseData writes
     * LoginUser.isVip. Any other value, such as 0, counts as non-VIP.
     */
    private int monthStatus;
    private int userLevel;
    private String readBookCount;
    private String praiseCount;
    private String readTimeText;
    /**
     * Stays false until parseData succeeds. While false, attachView refills monthStatus, userLevel
     * and readTimeText from LoginUser. Once true, those fields keep the server values.
     */
    private boolean dataLoaded = false;
    private int gender;
    private String signature;
    private int checkStatus;
    private String checkingIcon;
    private int renameRemainDay;
    private String avatarDecoUrl;
    private String vipPrivilege;
    private int vipType;
    /**
     * Read from monthUser and used as the id of the card's CardStatInfo.
     */
    private int position;
    private int adId;
    private String vipTitle;
    private String vipButtonText;
    private String adUrl;
    /**
     * The same end-date text goes to two views, and vipType decides which one is visible. Inside
     * attachView a local TextView has the same name, so the field is reached through this.
     */
    private String vipEndDate;
    public HostUserCenterInfoCard(NativeBasePage bindPage, String showStyle) {
        super(bindPage, showStyle);
    }

    public static String getStatPageName() {
        // Both conditions must hold for the writer page name. A stale isAuthor of true is ignored
        // once LoginManager.isLogin() turns false.
        return LoginManager.isLogin() && isAuthor ? "pn_mine_writer" : "pn_mine_user";
    }

    @Override
    protected void analysisStatData(JSONObject jSONObject) {
        // The JSON argument is not used. The stat id is position as a string, which is "0" until
        // parseData has read monthUser.
        this.mCardStatInfo = new CardStatInfo(String.valueOf(this.position));
    }

    /**
     * Builds a UserEditorInfo from the current LoginUser plus the fields parseData filled: name,
     * gender, signature, check state, days left to rename, and the icon still under check. It does
     * nothing when there is no LoginUser. The jump uses request code 1008, so the result comes
     * back to the hosting activity.
     */
    private void openUserEditor(int origin) {
        LoginUser user = LoginManager.getLoginUser();
        if(user!=null) {
            Bundle bundle = new Bundle();
            UserEditorInfo info = new UserEditorInfo();
            info.setUserId(user.getUserId());
            info.setName(user.getNickname());
            info.setCheckIcon(checkingIcon);
            info.setGender(gender);
            info.setSignature(signature);
            info.setCheckStatus(checkStatus);
            info.setRenameRemainDay(renameRemainDay);
            bundle.putParcelable("key_user_info", info);
            bundle.putInt("origin", origin);
            JumpActivityUtil.G2(getEvnetListener().getFromActivity(), bundle ,new JumpActivityParameter().setRequestCode(1008));
        }
    }

    /**
     * Chooses between the two layouts with LoginManager.isLogin(). Both branches set the
     * visibility, colours, margins and listeners of most shared views explicitly, so the same
     * views can be bound again after the login state changes.
     */
    @Override
    @RequiresApi(api = 23)
    public void attachView() {
        View containerLayout = ViewHolder.findCachedView(getCardRootView(), R.id.user_layout);
        final ImageView userIcon = (ImageView) ViewHolder.findCachedView(getCardRootView(), R.id.user_center_user_icon);
        final View userCenterReadTimell = ViewHolder.findCachedView(getCardRootView(), R.id.user_center_read_time_ll);
        final TextView userNameTV = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.user_center_username_tv);
        final ImageView sexIV = (ImageView) ViewHolder.findCachedView(getCardRootView(), R.id.user_center_sex);
        final ImageView monthLogo = (ImageView) ViewHolder.findCachedView(getCardRootView(), R.id.user_center_month_img);
        final TextView readTimeTv = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.read_time_tv);
        final TextView praiseCountTv = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.praise_count_tv);
        final TextView readBookCountTv = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.read_book_count);
        final TextView openVipTv = (TextView) ViewHolder.findCachedView(getCardRootView(),
                R.id.open_vip_tv);
        final TextView openVipBtn = (TextView) ViewHolder.findCachedView(getCardRootView(),
                R.id.open_vip_btn);
        openVipTv.getPaint().setFakeBoldText(true);
        openVipBtn.getPaint().setFakeBoldText(true);
        final TextView vipMsg = (TextView) ViewHolder.findCachedView(getCardRootView(),
                R.id.vip_message);
        View vipArear=ViewHolder.findCachedView(getCardRootView(),R.id.vip_area);
        final TextView vipPrivilegeTv = (TextView) ViewHolder.findCachedView(getCardRootView(),
                R.id.vip_privilege);
        final TextView vipEndDate = (TextView) ViewHolder.findCachedView(getCardRootView(),
                R.id.vip_end_date);

        //等级显示控件
        final RankLevelViewWithStar rankLevelViewWithStar = (RankLevelViewWithStar)ViewHolder.findCachedView(getCardRootView(),
                R.id.img_rank_level);
        final TextView unloginTipTv = (TextView) ViewHolder.findCachedView(getCardRootView(),
                R.id.unlogin_tip);
        final ImageView imgAvatarDeco = (ImageView) ViewHolder.findCachedView(getCardRootView(),
                R.id.img_avatar_deco);
        // Final and assigned exactly once in each branch. This lets the stat parameters built
        // after the branch read it.
        final boolean isVip;

        // This is the button's own LayoutParams object. Each branch changes its margins and sets
        // it back on the button, which makes the new margins take effect.
        RelativeLayout.LayoutParams vipBtnRl = (RelativeLayout.LayoutParams) openVipBtn.getLayoutParams();
        if (LoginManager.isLogin()) {
            // Fallback for a bind that happens before any server data: LoginUser.isVip maps to
            // monthStatus 1 or 0, and the level comes from LoginUser.
            if (!dataLoaded) {
                LoginUser loginUser = LoginManager.getLoginUser();
                monthStatus = loginUser.isVip ? 1 : 0;

                userLevel = loginUser.getUserLevel();
                // the signed-in user keeps no read time of his own; the answer's readTime shows it
                long readTimeBySys = 0;

                if (readTimeBySys > 0) {
                    readTimeText = "累计阅读" + StringFormatUtil.formatReadTime(readTimeBySys);
                } else {
                    readTimeText = "暂无阅读时长，去畅读好书";
                }
            }

            // Same rule as in parseData. For example, monthStatus 2 gives isVip true, and 0 gives
            // false.
            if (monthStatus == 1 || monthStatus == 2) {
                isVip = true;
            } else {
                isVip = false;
            }
            vipArear.setOnClickListener(new INoDoubleOnClickListener() {
                @Override
                public void onNoDoubleClick(View view) {
                    try {
                        // Passes gender as the index query value. For example, gender 1 opens the
                        // monthly page with index=1. Any failure to open the URL is caught and
                        // only printed.
                        URLCenter.excuteURL(getEvnetListener().getFromActivity(),"uniteqqreader://nativepage/feed/monthly?index="+gender, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            if (isVip) {
                int color=getEvnetListener().getFromActivity().getResources().getColor(R.color.vip_textcolor);
                openVipTv.setTextColor(color);
                // A VIP gets a 9dp top margin on the button and a non-VIP gets 17dp. The right
                // margin is 16dp in both cases.
                vipBtnRl.setMargins(0,
                        YWCommonUtil.dpToPx(9.0F), YWCommonUtil.dpToPx(16.0F), 0);
                openVipBtn.setLayoutParams(vipBtnRl);
                openVipBtn.setTextColor(getEvnetListener().getFromActivity().getResources().getColorStateList(R.color.open_vip_text_renew_sel));
                openVipBtn.setBackgroundResource(R.drawable.usercentern_renewvip_selector);
                vipPrivilegeTv.setTextColor(color);
                // For vipType 1 the button and the end-date line are hidden and vipMsg shows the
                // same end-date text instead. Any other vipType shows the button and the end-date
                // line.
                if (vipType == 1) {
                    openVipBtn.setVisibility(View.GONE);
                    vipEndDate.setVisibility(View.GONE);
                    vipMsg.setVisibility(View.VISIBLE);
                } else {
                    openVipBtn.setVisibility(View.VISIBLE);
                    vipEndDate.setVisibility(View.VISIBLE);
                    vipMsg.setVisibility(View.GONE);
                }
                vipEndDate.setText(this.vipEndDate);
                vipMsg.setText(this.vipEndDate);
            } else {
                int color=getEvnetListener().getFromActivity().getResources().getColor(com.xx.pay.R.color.keep_gray0);
                openVipTv.setTextColor(color);
                vipBtnRl.setMargins(0,
                        YWCommonUtil.dpToPx(17.0F), YWCommonUtil.dpToPx(16.0F), 0);
                openVipBtn.setLayoutParams(vipBtnRl);
                openVipBtn.setTextColor(getEvnetListener().getFromActivity().getResources().getColorStateList(R.color.open_vip_text_open_sel));
                openVipBtn.setBackgroundResource(R.drawable.usercentern_openvip_selector);
                vipPrivilegeTv.setTextColor(color);
                vipEndDate.setVisibility(View.GONE);
                openVipBtn.setVisibility(View.VISIBLE);
                vipMsg.setVisibility(View.GONE);
            }
            // The server's buttonName takes precedence. Without it, the text falls back to the
            // renew string for VIPs or the open string for others.
            if(!TextUtils.isEmpty(vipButtonText)){
                openVipBtn.setText(vipButtonText);
            }else if (isVip) {
                openVipBtn.setText(getEvnetListener().getFromActivity().getResources().getString(R.string.renew_vip));
            } else {
                openVipBtn.setText(getEvnetListener().getFromActivity().getResources().getString(R.string.open_vip));
            }
            // An empty server title falls back to the member_vip string.
            if(!TextUtils.isEmpty(vipTitle)){
                openVipTv.setText(vipTitle);
            }else{
                openVipTv.setText(getEvnetListener().getFromActivity().getResources().getString(R.string.member_vip));
            }
            vipPrivilegeTv.setText(vipPrivilege);
            // Opens adUrl and then reports a click under "aid" with adId, whether or not opening
            // the URL threw.
            vipPrivilegeTv.setOnClickListener(new INoDoubleOnClickListener() {
                @Override
                public void onNoDoubleClick(View view) {
                    try {
                        URLCenter.excuteURL(getEvnetListener().getFromActivity(),adUrl);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String useName = "aid";
                    statItemClick(useName, String.valueOf(adId), -1);
                }
            });
            // Reports an exposure of the same aid on every signed-in bind, paired with the click
            // report above.
            statItemExposure("aid", String.valueOf(adId), -1);
            // A level of 0 or less hides the rank view. For example, level 3 shows the rank view
            // set to 3.
            if (userLevel > 0) {
                rankLevelViewWithStar.setVisibility(View.VISIBLE);
                rankLevelViewWithStar.setLevel(userLevel);
            }else{
                rankLevelViewWithStar.setVisibility(View.GONE);
            }
            bindSexView(sexIV);
            Utility.setMonthVipIcon(monthStatus, monthLogo, false);
            // An empty gift URL from the server hides the avatar decoration.
            if (!TextUtils.isEmpty(avatarDecoUrl)) {
                imgAvatarDeco.setVisibility(View.VISIBLE);
                YWImageLoader.loadImage(
                        imgAvatarDeco, avatarDecoUrl, YWImageOptionUtil.getInstance()
                                .getDecoOptions());
            } else {
                imgAvatarDeco.setVisibility(View.GONE);
            }
            // The avatar always comes from LoginUser, not from the server answer.
            YWImageLoader.loadImage(userIcon
                    , LoginManager.getLoginUser().getAvatarUrl(),
                    YWImageOptionUtil.getInstance().userIconCircleConfig());
            monthLogo.setVisibility(View.VISIBLE);
            praiseCountTv.setText(praiseCount);
            readTimeTv.setText(readTimeText);
            readBookCountTv.setText(readBookCount);
            userNameTV.setText(LoginManager.getLoginUser().getNickname());
            // Login types 2 and 1 each get their own right-hand icon, with 8dp and 4dp padding.
            // Any other type clears the compound drawables so no earlier icon stays.
            if(LoginManager.getLoginType()==2){
                Drawable drawableRight = ReaderApplication.getApplicationImp().getResources()
                        .getDrawable(R.drawable.skin_wechat_icon);
                int drawablePadding= YWCommonUtil.dpToPx(8.0F);
                drawableRight.setBounds
                        (0, 0, drawableRight.getIntrinsicWidth(),
                                drawableRight.getIntrinsicHeight());
                userNameTV.setCompoundDrawablePadding(drawablePadding);
                userNameTV.setCompoundDrawables(null, null,drawableRight, null);
            }else if(LoginManager.getLoginType()==1){
                Drawable drawableRight = ReaderApplication.getApplicationImp().getResources()
                        .getDrawable(R.drawable.qq_icon);
                int drawablePadding=YWCommonUtil.dpToPx(4.0F);
                drawableRight.setBounds
                        (0, 0, drawableRight.getIntrinsicWidth(),
                                drawableRight.getIntrinsicHeight());
                userNameTV.setCompoundDrawablePadding(drawablePadding);
                userNameTV.setCompoundDrawables(null, null,drawableRight, null);
            }else{
                userNameTV.setCompoundDrawables(null, null,null, null);
            }
            // The whole header opens the editor with origin 2 and reports the click under the page
            // name from getStatPageName.
            containerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUserEditor(2);
                    StatManager.reportClickWithoutColumn("pn_mine", getStatPageName(), "motto", null, null, null);
                    EventTrackAgent.onClick(v);
                }
            });
            unloginTipTv.setVisibility(View.GONE);
            userCenterReadTimell.setVisibility(View.VISIBLE);
        } else {
            //未登录状态
            unloginTipTv.setVisibility(View.VISIBLE);
            userCenterReadTimell.setVisibility(View.GONE);
            vipEndDate.setVisibility(View.GONE);
            vipMsg.setVisibility(View.GONE);
            isVip=false;
            sexIV.setVisibility(View.GONE);
            monthLogo.setVisibility(View.GONE);
            //未登录状态默认等级为0不显示
            rankLevelViewWithStar.setVisibility(View.GONE);
            openVipBtn.setVisibility(View.VISIBLE);
            // Replaces any avatar loaded by an earlier signed-in bind with the default icon.
            userIcon.setImageResource(com.xx.pay.R.drawable.skin_user_center_default_user_icon);
            vipPrivilegeTv.setTextColor(getEvnetListener().getFromActivity().getResources().getColor(com.xx.pay.R.color.keep_gray0));
            vipBtnRl.setMargins(0,
                    YWCommonUtil.dpToPx(17.0F), YWCommonUtil.dpToPx(16.0F), 0);
            openVipBtn.setLayoutParams(vipBtnRl);
            openVipBtn.setTextColor(getEvnetListener().getFromActivity().getResources().getColorStateList(R.color.open_vip_text_open_sel));
            openVipBtn.setBackgroundResource(R.drawable.usercentern_openvip_selector);
            openVipTv.setTextColor(getEvnetListener().getFromActivity().getResources().getColor(com.xx.pay.R.color.keep_gray0));
            userNameTV.setText(getEvnetListener().getFromActivity().getResources().getString(R.string.login_btn));
            // One listener serves both the header and the VIP area. It first hands the activity
            // the field loginNextTask, so that a successful login leads to the KEY_ACTION request,
            // and then starts login.
            INoDoubleOnClickListener loginJumpUser=new INoDoubleOnClickListener() {
                @Override
                public void onNoDoubleClick(View view) {
                    ((ReaderBaseActivity) getEvnetListener().getFromActivity())
                                            .mLoginNextTask = loginNextTask;
                                    ((ReaderBaseActivity) getEvnetListener()
                                            .getFromActivity()).startLogin();
                }
            };
            containerLayout.setOnClickListener(loginJumpUser);
            vipArear.setOnClickListener(loginJumpUser);
        }

        // Built once per bind and captured by the click listener. The click therefore reports the
        // login and VIP state as it was when the card was bound, not when it was clicked.
        final HashMap statParams  = new HashMap();
        statParams.put("islogin", LoginManager.isLogin() ? "1" :
                "0");
        statParams.put("isvip", !isVip ? "0" : "1");
        openVipBtn.setOnClickListener(new INoDoubleOnClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                // Login is checked again at click time. A signed-in user goes straight to
                // openVip2. Otherwise loginThenDo(3012) runs openVip2 after a successful login.
                if(LoginManager.isLogin()){
                    openVip2();
                    RDM.stat("profile_open_vip",
                            null, ReaderApplication.getApplicationImp());
                }else {
                    loginThenDo(3012);
                }
                // The stat name is the button's current text, which is either the server's
                // buttonName or the fallback string.
                statItemClick(openVipBtn.getText().toString(), null, null, -1, statParams);
            }
        });
        statItemExposure(openVipBtn.getText().toString(), null, null, -1, statParams);


    }
    private void bindSexView(final ImageView sexIV) {
    }

    /**
     * 登录成功后向页面发送 KEY_ACTION 事件
     */
    private ILoginNextTask loginNextTask = new ILoginNextTask() {

        @Override
        public void onNextStep(int state) {
            // Only state 1 leads to the request. Any other state is ignored and nothing is sent to
            // the page.
            if (1 == state) {
                Bundle b = new Bundle();
                b.putInt("KEY_ACTION",
                        3017);
                getEvnetListener().doFunction(b);
            }
        }

    };

    /**
     * 登录打开vip2和打开profile_account页面
     */
    private void loginThenDo(final int action) {
        // This local task has the same name as the field loginNextTask and replaces whatever task
        // the activity held, so only the latest pending action runs after login. An action other
        // than 3012 or 3001 does nothing.
        ILoginNextTask loginNextTask = new ILoginNextTask() {

            @Override
            public void onNextStep(int state) {
                if (state == 1) {
                    if(action==3012){
                        openVip2();
                    }else if(action==3001){
                        openProfileAccount();
                    }
                }
            }

        };
        ((ReaderBaseActivity) getEvnetListener().getFromActivity())
                .mLoginNextTask = loginNextTask;
        ((ReaderBaseActivity) getEvnetListener().getFromActivity())
                .startLogin();
    }

    /**
     * Starts ProfileAccountActivity with a plain explicit intent and no extras.
     */
    private void openProfileAccount() {
        Intent intent = new Intent();
        intent.setClass(getEvnetListener().getFromActivity(),
                ProfileAccountActivity.class);
        getEvnetListener().getFromActivity().startActivity(intent);
    }

    /**
     * Opens the purchase flow through JSPay on the hosting activity, then reports it three ways:
     * an RDM event, a StatisticsManager commit and ServerLog.report(5, 3). When the open-VIP
     * button is clicked while signed in, a separate profile_open_vip event is reported as well.
     */
    private void openVip2() {
        JSPay js = new JSPay(getEvnetListener().getFromActivity());
        js.openVip();
        RDM.stat("event_D6", null, getEvnetListener().getFromActivity());
        StatisticsManager.getInstance().commit("event_D6",
                null);
        ServerLog.report(5, 3);

    }


    @Override
    public int getResLayoutId() {
        // This layout must contain every id that attachView looks up.
        return R.layout.host_user_center_info_card_layout;
    }

    @Override
    protected boolean parseData(JSONObject jSONObject1) throws Exception {
        // Reads userInfo first and monthUser second. On the success path it returns true, after
        // the fields, LoginUser and Config have all been updated.
        JSONObject object =jSONObject1.optJSONObject("userInfo");

        object.optInt("vipLevel");
        object.optString("background");
        // Overwrites the shared static flag, which affects getStatPageName for every instance.
        // Only the value 1 counts as true.
        isAuthor = object.optInt("isAuthor") == 1;
        monthStatus = object.optInt("monthStatus");
        userLevel = object.optInt("normalUserLevel");

        readBookCount = object.optString("readBook");
        // The server's text replaces the fallback reading-time text. Because dataLoaded becomes
        // true below, attachView keeps this value.
        readTimeText = object.optString("readTime");
        praiseCount = object.optString("agree");
        signature = object.optString("sign");
        gender = object.optInt("sex");
        // Defaults to -1 when the key is absent. Only exactly 1 is stored as bound, so both 0 and
        // -1 store false.
        int isBindMobile = object.optInt("bindMobile",-1);
        avatarDecoUrl=object.optString("gift");
        checkingIcon=object.optString("checkingUserIcon");
        // When no icon is under check, the current avatar URL stands in. The editor then always
        // receives a non-empty icon.
        if(TextUtils.isEmpty(checkingIcon)){
            checkingIcon=LoginManager.getLoginUser().getAvatarUrl();
        }
        checkStatus=object.optInt("checkStatus");
        renameRemainDay=object.optInt("renameRemainDay");

        JSONObject monthUser=jSONObject1.optJSONObject("monthUser");
        vipType=monthUser.optInt("mVipType");
        vipPrivilege=monthUser.optString("label");
        position=monthUser.optInt("position");
        adId=monthUser.optInt("adid");
        vipTitle=monthUser.optString("title");
        vipButtonText=monthUser.optString("buttonName");
        adUrl=monthUser.optString("adQurl");
        vipEndDate=monthUser.optString("endTime");
        dataLoaded=true;
        // Only while LoginManager.isLogin() is true are monthStatus and userLevel handed to the current
        // LoginUser.
        if(LoginManager.isLogin()){
            LoginUser loginUser= LoginManager.getLoginUser();
            loginUser.isVip = monthStatus == 1 || monthStatus == 2;
            loginUser.userLevel = userLevel;
        }

        Config.UserConfig.setBindPhoneState(isBindMobile == 1);
        Logger.d("user_bind_phone_state","isBindPhone:"+isBindMobile,true);
        // The switch and validation values are stored as read, including the -1 default when the
        // key is absent.
        int isBindPhone = object.optInt("isPhoneBind", -1);
        Config.UserConfig.setPhoneBindSwitch(isBindPhone);
        int isPhoneValidate = object.optInt("isPhoneValidate", -1);
        Config.UserConfig.setPhoneValidateState(isPhoneValidate);
        Logger.d("user_bind_phone_state","开关:"+isBindPhone+"|绑定状态:"+isBindMobile+"|验证状态:"+isPhoneValidate,true);
        return true;
    }

    @Override
    public boolean reSaveDataBuild(JSONObject jSONObject) throws JSONException {
        // Writes the current nickname and the parsed signature back into the JSON being saved, so
        // a stored copy carries the latest values. It always returns true.
        jSONObject.putOpt("nickName", LoginManager.getLoginUser().getNickname());
        jSONObject.putOpt("sign", signature);
        return true;
    }
}

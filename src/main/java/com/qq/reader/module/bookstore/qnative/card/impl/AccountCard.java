/*
 * Shows the profile account card, with coin balance, book tickets, voucher and coupon entries and
 * the recharge buttons, in separate logged-in and logged-out layouts. Figures come from two
 * sources. parseData fills the fields from server JSON, sets dataLoaded and writes the values to
 * the LoginUser. Before that, attachView reads cached values from the LoginUser. Actions that need
 * login call loginAndRedirect with a code so the same action resumes after a successful login. The
 * recharge promo text stays hidden for the rest of the calendar day after the recharge button is
 * clicked, using the last click time kept in UserConfig.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.qq.reader.activity.ProfileAccountActivity;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.appconfig.Config;
import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.common.login.model.LoginUser;
import com.qq.reader.common.qurl.URLCenter;
import com.xx.reader.common.stat.ServerLog;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.common.web.js.JSPay;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.listener.INoDoubleOnClickListener;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.data.IStatistical;
import com.qq.reader.view.BubbleDrawable;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.rdm.RDM;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class AccountCard extends BaseCard {
    private int balance;
    private int voucherCount;
    private int ticketInfo2Count;
    private int ticketInfo3Count;
    /**
     * Set only by parseData from the "4" ticket entry and never read from LoginUser. Until data is
     * parsed it stays 0, which keeps the coupon container hidden.
     */
    private int ticketInfo4Count;
    /**
     * Becomes true once parseData succeeds. After that, attachView keeps the parsed fields instead
     * of overwriting them with LoginUser values.
     */
    private boolean dataLoaded = false;
    private int bookTicket;

    private Date toDate(long timeInMillis){
        return new Date(timeInMillis);
    }
    /**
     * Compares year, month and day in the default Calendar time zone, so 23:59 and 00:01 of the
     * next day count as different days. Either argument being null gives false.
     */
    private boolean isSameDay(Date today, Date baseline){
        if(today == null || baseline == null)return false;
        Calendar c1 = Calendar.getInstance();
        c1.setTime(baseline);
        Calendar c2 = Calendar.getInstance();
        c2.setTime(today);
        return (c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH)
                && c1.get(Calendar.DAY_OF_MONTH) == c2.get(Calendar.DAY_OF_MONTH));
    }

    public AccountCard(NativeBasePage page, String cardId) {
        super(page, cardId);
    }

    @Override
    public void attachView() {
        final View viewLayer = ViewHolder.get(getCardRootView(), R.id.my_account);
        TextView tv = (TextView) ViewHolder.get(getCardRootView(), R.id.open_vip_tv);
        tv.getPaint().setFakeBoldText(true);
        View acountArrow = ViewHolder.get(getCardRootView(), R.id.acount_arrow);
        final Button btCharge = (Button) ViewHolder.get(getCardRootView(), R.id.account_charge);
        btCharge.getPaint().setFakeBoldText(true);
        final Button btUnLoginCharge = (Button) ViewHolder.get(getCardRootView(), R.id.unlogin_account_charge);
        btUnLoginCharge.getPaint().setFakeBoldText(true);
        View ticketLayout = ViewHolder.get(getCardRootView(), R.id.tv_ticket_layout);
        TextView tvCoin = (TextView) ViewHolder.get(getCardRootView(), R.id.tv_coin);
        TextView tvTicket = (TextView) ViewHolder.get(getCardRootView(), R.id.tv_ticket);
        View voucherRules = ViewHolder.get(getCardRootView(), R.id.voucherRules);
        TextView voucherRules_quantity = (TextView) ViewHolder.get(getCardRootView(), R.id.voucherRules_quantity);
        View profileAccount_leftCombineContainer = ViewHolder.get(getCardRootView(), R.id.profile_account_leftCombine_container);
        TextView profileAccount_leftCombine = (TextView) ViewHolder.get(getCardRootView(), R.id.profile_account_leftCombine);
        final ImageView profileAccount_leftCombineRedDot = (ImageView) ViewHolder.get(getCardRootView(), R.id.profile_account_leftCombine_red_dot);
        View balanceView = ViewHolder.get(getCardRootView(), R.id.balance_view);
        // The red dot starts hidden and is shown below only for a positive coupon
        // count that the config flags.
        profileAccount_leftCombineRedDot.setVisibility(View.GONE);
        if (LoginManager.isLogin()) {
            // Without server data, the logged-in figures are read from the current LoginUser; the
            // cast assumes the login user is a LoginUser.
            if (!dataLoaded) {
                LoginUser user = (LoginUser) LoginManager.getLoginUser();
                ticketInfo2Count = user.getPointsCount(getEvnetListener().getFromActivity());
                ticketInfo3Count = user.getGiftCount(getEvnetListener().getFromActivity());
                voucherCount = user.getVipLevel(getEvnetListener().getFromActivity());
                bookTicket = user.getCouponCount(getEvnetListener().getFromActivity());
                balance = user.getBalance();
            }
            balanceView.setVisibility(View.VISIBLE);

            // The voucher entry and its count appear only for a positive voucherCount.
            if (voucherCount > 0) {
                voucherRules.setVisibility(View.VISIBLE);
                voucherRules_quantity.setText(voucherCount + "");
                voucherRules_quantity.setTypeface(Utility.getTypeface("100", true));
            } else {
                voucherRules.setVisibility(View.GONE);
            }
            if (ticketInfo4Count > 0) {
                // The red dot needs both a positive coupon count and the config check for key 4.
                // Clicking the container hides the dot only in this bound view, before opening the
                // coupon list.
                if (Config.UserConfig.needShowRedDot(getEvnetListener().getFromActivity(), 4)) {
                    profileAccount_leftCombineRedDot.setVisibility(View.VISIBLE);
                } else {
                    profileAccount_leftCombineRedDot.setVisibility(View.GONE);
                }
                profileAccount_leftCombineContainer.setVisibility(View.VISIBLE);
                profileAccount_leftCombine.setText(ticketInfo4Count + "");
                profileAccount_leftCombine.setTypeface(Utility.getTypeface("100", true));
            } else {
                profileAccount_leftCombineContainer.setVisibility(View.GONE);
            }

            // Login is checked again at click time because it may change after binding. Without
            // login, code 3001 resumes by opening the account page, not the ticket URL.
            ticketLayout.setOnClickListener(new INoDoubleOnClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    if (LoginManager.isLogin()) {
                        openUrlPage();
                    } else {
                        loginAndRedirect(3001);
                    }
                }
            });
            voucherRules.setOnClickListener(new INoDoubleOnClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    JumpActivityUtil.goDeductionVoucherList(getEvnetListener().getFromActivity(), null);
                    statItemClick("抵扣券", null, null, -1, null);
                }
            });
            profileAccount_leftCombineContainer.setOnClickListener(new INoDoubleOnClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    profileAccount_leftCombineRedDot.setVisibility(View.GONE);
                    JumpActivityUtil.goCouponList(getEvnetListener().getFromActivity(), null);
                    statItemClick("优惠券", null, null, -1, null);
                }
            });
            tvCoin.setText(balance + "");
            tvCoin.setTypeface(Utility.getTypeface("100", true));
            tvTicket.setText(bookTicket + "");
            tvTicket.setTypeface(Utility.getTypeface("100", true));

            acountArrow.setVisibility(View.VISIBLE);
            btUnLoginCharge.setVisibility(View.GONE);

            // hasGiftToday is true when the last recharge click fell on today's calendar date,
            // which suppresses the promo bubble.
            Date lastGiftDate = toDate(Config.UserConfig.getLastChargeClickTime());
            boolean hasGiftToday = this.isSameDay(toDate(System.currentTimeMillis()), lastGiftDate);
            TextView tvChargeGift = (TextView) ViewHolder.get(getCardRootView(), R.id.user_charge_gift);
            tvChargeGift.setBackground(new BubbleDrawable(
                    ContextCompat.getColor(tvChargeGift.getContext(), com.xx.pay.R.color.keep_red500),
                    YWCommonUtil.dpToPx(4f),
                    3,
                    2,
                    YWCommonUtil.dpToPx(38f),
                    YWCommonUtil.dpToPx(5f),
                    YWCommonUtil.dpToPx(3f)
            ));
            if (LoginManager.getLoginUser() != null) {
                final String desc = LoginManager.getLoginUser().vipDiscountDesc;
                // The promo appears only when the user's discount text is non-empty and there was
                // no recharge click today. The same text is then bound as the charge button's
                // statistics id.
                if (!TextUtils.isEmpty(desc) && !hasGiftToday) {
                    tvChargeGift.setText(desc);
                    StatisticsBinder.bind(btCharge, new IStatistical() {
                        @Override
                        public void collect(DataSet data) {
                            data.put("dt", "text");
                            data.put("did", desc);
                        }
                    });
                    tvChargeGift.setVisibility(View.VISIBLE);
                } else {
                    tvChargeGift.setText("");
                    tvChargeGift.setVisibility(View.GONE);
                }
            }

            StatisticsBinder.bind(ticketLayout, new IStatistical() {
                @Override
                public void collect(DataSet data) {
                    data.put("dt", "text");
                    data.put("did", "书券");
                }
            });

        } else {
            // Logged out, the balance area, the arrow and the promo text are hidden and only the
            // unlogged charge button shows.
            acountArrow.setVisibility(View.GONE);
            btUnLoginCharge.setVisibility(View.VISIBLE);
            btUnLoginCharge.setBackground(getEvnetListener().getFromActivity().getResources().getDrawable(R.drawable.profile_btn_white_bg));
            btCharge.setTextColor(getEvnetListener().getFromActivity().getResources().getColorStateList(R.color.skin_set_profile_account_charge_btn_textcolor));
            balanceView.setVisibility(View.GONE);
            TextView tvChargeGift = (TextView) ViewHolder.get(getCardRootView(), R.id.user_charge_gift);
            tvChargeGift.setVisibility(View.GONE);
        }

        // Both charge buttons share this listener. Logged in, it starts recharge and records the
        // click time, which hides the promo text on any rebind later that day. Logged out, it logs
        // in with code 3011 so recharge starts afterwards. The click is tracked with the button's
        // current text in both cases.
        INoDoubleOnClickListener viewListener = new INoDoubleOnClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (LoginManager.isLogin()) {
                    startRecharge();
                    Config.UserConfig.setLastChargeClickTime(System.currentTimeMillis());
                    RDM.stat("profile_charge", null, ReaderApplication.getApplicationImp());
                } else {
                    loginAndRedirect(3011);
                }
                statItemClick(btCharge.getText().toString(), null, null, -1, null);
            }
        };

        // The balance area and the whole account layer open the account page when logged in, or
        // log in with code 3001 first.
        INoDoubleOnClickListener detailViewListener = new INoDoubleOnClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (LoginManager.isLogin()) {
                    openProfileAccount();
                    RDM.stat("profile_charge", null, ReaderApplication.getApplicationImp());
                } else {
                    loginAndRedirect(3001);
                }
                statItemClick("more", null, null, -1, null);
            }
        };

        // The charge button's background, text color and listeners are set here in both login
        // states, so they are reapplied on every bind.
        btCharge.setBackground(getEvnetListener().getFromActivity().getResources().getDrawable(R.drawable.profile_btn_white_bg));
        btCharge.setTextColor(getEvnetListener().getFromActivity().getResources().getColorStateList(R.color.skin_set_profile_account_charge_btn_textcolor));
        btCharge.setOnClickListener(viewListener);
        btUnLoginCharge.setOnClickListener(viewListener);
        balanceView.setOnClickListener(detailViewListener);
        viewLayer.setOnClickListener(detailViewListener);
        // An exposure is recorded on every attachView call, not just the first.
        statItemExposure("account", null, null, -1, null);
    }

    /**
     * Only a login result of 1 continues: code 3011 starts recharge, code 3001 opens the account
     * page, and any other code does nothing. The host activity must be a ReaderBaseActivity or the
     * cast throws.
     */
    private void loginAndRedirect(final int loginType) {
        ILoginNextTask nexTask = new ILoginNextTask() {
            @Override
            public void onNextStep(int loginResult) {
                if (loginResult == 1) {
                    if (loginType == 3011) {
                        startRecharge();
                    } else if (loginType == 3001) {
                        openProfileAccount();
                    }
                }
            }
        };
        ((ReaderBaseActivity) getEvnetListener().getFromActivity()).mLoginNextTask = nexTask;
        ((ReaderBaseActivity) getEvnetListener().getFromActivity()).startLogin();
    }

    /**
     * Opens the book ticket URL; an exception from URL handling is only printed, so the click just
     * does nothing.
     */
    private void openUrlPage() {
        try {
            URLCenter.excuteURL(getEvnetListener().getFromActivity(), OldServerUrl.BOOK_TICKET_URL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a recharge through JSPay from the host activity with amount 0, an empty string and
     * "1", then records the recharge event with the server log, RDM and StatisticsManager.
     */
    private void startRecharge() {
        new JSPay(getEvnetListener().getFromActivity()).startCharge(getEvnetListener().getFromActivity(), 0, "", "1");
        ServerLog.log(3, 3);
        RDM.stat("event_D4", null, getEvnetListener().getFromActivity());
        StatisticsManager.getInstance().commitEvent("event_D4", null);
    }

    private void openProfileAccount() {
        Intent intent = new Intent();
        intent.setClass(getEvnetListener().getFromActivity(), ProfileAccountActivity.class);
        getEvnetListener().getFromActivity().startActivity(intent);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.account_card_layout;
    }

    /**
     * balance and bookTicket use getInt, so a missing key throws out of parseData before
     * dataLoaded is set. Each ticket entry is optional, and an absent one leaves its field
     * unchanged. For example, {"1":{"count":2}} sets only voucherCount to 2.
     */
    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        JSONObject accountInfo = json.optJSONObject("accountInfo");
        balance = accountInfo.getInt("balance");
        bookTicket = accountInfo.getInt("bookTicket");

        JSONObject ticketInfos = json.optJSONObject("ticketInfos");
        if (ticketInfos.optJSONObject("1") != null) {
            voucherCount = ticketInfos.optJSONObject("1").optInt("count");
        }
        if (ticketInfos.optJSONObject("2") != null) {
            ticketInfo2Count = ticketInfos.optJSONObject("2").optInt("count");
        }
        if (ticketInfos.optJSONObject("3") != null) {
            ticketInfo3Count = ticketInfos.optJSONObject("3").optInt("count");
        }
        if (ticketInfos.optJSONObject("4") != null) {
            ticketInfo4Count = ticketInfos.optJSONObject("4").optInt("count");
        }
        dataLoaded = true;
        // When logged in, the parsed numbers are written to the LoginUser so a later bind without
        // server data can read them back.
        if (LoginManager.isLogin()) {
            LoginUser user = (LoginUser) LoginManager.getLoginUser();
            user.updatePhoneStatus(getEvnetListener().getFromActivity(), ticketInfo2Count);
            user.updateSyncState(getEvnetListener().getFromActivity(), ticketInfo3Count);
            user.updateUserInfo(getEvnetListener().getFromActivity(), voucherCount);
            user.updateLoginStatus(getEvnetListener().getFromActivity(), bookTicket);
            user.setBalance(balance);
        }
        return true;
    }
}

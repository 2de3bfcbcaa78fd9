/*
 * Renders a card that lets a user either claim a VIP gift or go open VIP, driven by server data
 * read in parseData. attachView finds the views, wires the click handler, derives vipLevel from
 * vipType or the logged-in user, and turns vipLevel and getGiftStatus into the title, button text,
 * tip visibility and enabled flag before reporting exposure. A click on an enabled card either
 * opens the VIP flow (logging in first if needed) or sends a claim request. The request's
 * callbacks route toasts and view refreshes onto the main thread. After a login or a successful
 * claim the card asks its page to reload.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.common.readertask.protocol.OpenVipObtainGiftTask;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.login.client.api.model.LoginUser;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeServerMonthAreaPage;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.ReaderToast;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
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

public class OpenVIPObtainGiftCard extends BaseCard {
    //vip类型，1 包月
    private int vipType;
    //领取状态，0 未领取
    private int getGiftStatus;
    //领取奖励描述
    private String giftRewardInfo;
    //下次可领时间
    private String nextGetGiftTime;

    //以下是界面上可变的数据，后续根据状态更新
    //会员状态，0 非会员
    private int vipLevel;
    private LoginUser loginUser;
    private TextView stateText;
    private TextView titleText;
    private TextView tipText;
    private RelativeLayout container;
    /**
     * Display state computed by updateState and read by refreshViews; buttonResId also decides in
     * the click handler whether a click jumps or claims.
     */
    int titleResId;
    int buttonResId;
    boolean showTip;
    boolean buttonEnabled;

    /**
     * Bound to the main looper so network callbacks can show toasts and touch views from any
     * thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());


    public OpenVIPObtainGiftCard(NativeBasePage bindPage, String cardId) {
        super(bindPage, cardId);
    }


    private boolean isBindPageReady() {
        // The bind page must be a NativeServerMonthAreaPage or this cast throws; the method
        // returns true only while that page reports a pending refresh.
        if ( !(( ((NativeServerMonthAreaPage) getBindPage()).isPendingRefresh()) )) {
            return false;
        }
        return true;
    }

    private void loadVipState() {
        // vipType 1 sets vipLevel to MonthlyUser without checking login; otherwise the level is
        // the logged-in user's login type, or NormalUser (0) when logged out.
        if(vipType==1){
            //包月用户
            vipLevel = 1;
        }else{
            boolean isLogin = isLogin();
            if(isLogin){
                loginUser = LoginManager.getLoginUser();
                vipLevel = loginUser.getLoginType( ReaderApplication.getApplicationImp());
            }else{
                vipLevel = 0;
            }
        }
    }

    //通知page刷新数据
    private void notifyPageReload(){
        Bundle bundle = new Bundle();
        // Asks the page, through the card's event listener, to reload its data, which re-runs
        // parseData and attachView with fresh server values.
        bundle.putInt("function_type", 4);
        bundle.putBoolean("need_reload", true);
        getEvnetListener().doFunction(bundle);
    }

    private void refreshViews(){
        titleText.setText( getEvnetListener().getFromActivity().getResources().getString(titleResId));
        if(showTip){
            tipText.setVisibility(View.VISIBLE);
            // While the gift can still be claimed the tip shows the reward text; once claimed it
            // shows the next-claim time.
            String tipStr = buttonEnabled?giftRewardInfo:nextGetGiftTime;
            tipText.setText(tipStr);
        }else{
            tipText.setVisibility(View.GONE);
        }
        stateText.setText(getEvnetListener().getFromActivity().getResources().getString(buttonResId));
        stateText.setEnabled(buttonEnabled);
    }

    private void showToast(int strId){
        // Posted to the main thread so the claim callbacks can call this from whatever thread
        // delivers them.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ReaderToast.makeText(ReaderApplication.getApplicationImp(), strId,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void statReceiveClick(){
        Map<String,String> stat = new  HashMap<>();
        // The current vipLevel goes into the click statistic, so it reflects the state computed
        // before the click.
        stat.put("origin",String.valueOf(vipLevel));
        RDM.stat("event_Z616",stat,ReaderApplication.getApplicationImp());
        statItemClick("jump", "receive packs", 0);
    }

    private void onReceiveClick() {
        //点击跳转，判断登陆状态
        if(LoginManager.isLogin()){
            // Already logged in, so it jumps straight to the open-VIP page with the "by000" source
            // tag.
            JumpActivityUtil.goOpenVip(getEvnetListener().getFromActivity(),"by000");
        }else{
            ILoginNextTask nextLoginTask = new ILoginNextTask() {
                @Override
                public void onNextStep(int nextStep) {
                    //nextStep 1-success
                    if(nextStep==1){
                        //重新加载数据，判断是否是普通用户，如果是就跳转 by000
                        LoginUser loginUser = LoginManager.getLoginUser();
                        notifyPageReload();
                        boolean isLogin = isLogin();
                        if(isLogin &&
                                loginUser.getLoginType(ReaderApplication.getApplicationImp()) == NormalUser){
                                JumpActivityUtil.goOpenVip(getEvnetListener().getFromActivity(),"by000");
                            }
                    }
                }
            };
            // The host activity must be a ReaderBaseActivity, which runs nextLoginTask after its
            // login flow finishes.
            ReaderBaseActivity readerBaseActivity = (ReaderBaseActivity)
                    getEvnetListener().getFromActivity();
            readerBaseActivity.setLoginNextTask(nextLoginTask);
            readerBaseActivity.startLogin();
        }
    }

    private void updateState() {
        //NormalUser 普通用户
        //MonthlyUser 包月用户
        //YearlyUser 年卡
        if(MonthlyUser == vipLevel || YearlyUser == vipLevel ){
            if(MonthlyUser == vipLevel){
                titleResId = R.string.obtain_gift_title_monthly_vip;
            }else{
                titleResId = R.string.obtain_gift_title_yearly_vip;
            }
            if(getGiftStatus ==0 ){
                showTip = true;
                buttonEnabled = true;
                buttonResId = R.string.obtain_gift_to_obtain;
            }else{
                // Claimed VIP users still see the tip, which then shows nextGetGiftTime, and the
                // button is disabled so clicks no longer claim.
                showTip = true;
                buttonEnabled = false;
                buttonResId = R.string.obtain_gift_obtained;
            }
        }else{
            titleResId = R.string.obtain_gift_title_not_vip;
            showTip = false;
            buttonEnabled = true;
            buttonResId = R.string.obtain_gift_go;
        }
        refreshViews();
    }

    private void requestGift(){
        // Callbacks report failures only through toasts; a JSON parse error is just printed and
        // the card is left unchanged.
        OpenVipObtainGiftTask task = new OpenVipObtainGiftTask(new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception e) {
                Logger.i("OpenVIPObtainGiftCard", "onConnectionError:" + e.getMessage());
                showToast(R.string.net_not_available);
                e.printStackTrace();
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String s, long l) {
                Logger.i("OpenVIPObtainGiftCard", "onConnectionRecieveData" + s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String code = jsonObject.optString(RECEIVE_CODE_KEY);
                    // The top-level code is compared as text, so a numeric 0 and the string "0"
                    // both count as success.
                    if(String.valueOf(RECEIVE_CODE_SUCCESS).equals(code)){
                        int errCode = jsonObject.optInt("getStatus");
                        // getStatus is read with optInt, so a missing field counts as 0 and is
                        // handled as a successful claim; values other than -1 to -4 and 0 do
                        // nothing.
                        switch (errCode){
                            case -1:
                            case -2:
                            case -3:
                                showToast(R.string.common_net_error);
                                break;
                            case RECEIVE_RET_NO_LEFT://今日礼包已被领取
                                showToast(R.string.gift_no_left_today);
                                break;
                            case RECEIVE_RET_SUCCESS://成功领取
                                int monthStatus = jsonObject.optInt("monthStatus");
                                JSONArray giftArray = jsonObject.optJSONArray("getGiftList");
                                // The next-claim time gets the same "can claim again" suffix that
                                // parseData adds.
                                nextGetGiftTime = jsonObject.optString("nextGetGiftTime")+"可再次领取";
                                //刷新界面
                                getGiftStatus = 1; //已经领取了
                                // The state is changed here off the main thread, but views are
                                // only updated inside the posted runnable below.
                                buttonEnabled = false;
                                buttonResId = R.string.obtain_gift_obtained;
                                List<GiftItem> gifts = new ArrayList<>();
                                if(giftArray!=null){
                                    int count = giftArray.length();
                                    for(int index=0;index<count;index++){
                                        JSONObject item = giftArray.getJSONObject(index);
                                        GiftItem giftItem = new GiftItem();
                                        giftItem.parse(item);
                                        gifts.add(giftItem);
                                    }
                                }
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshViews();
                                        // The page reload follows the local refresh, so the
                                        // disabled button shows at once and fresh server data
                                        // replaces it later.
                                        notifyPageReload();
                                    }
                                });

                                break;
                        }
                    }else{
                        showToast(R.string.common_net_error);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // The request is queued on the shared task handler; the click returns at once and the
        // result arrives through the listener above.
        ReaderTaskHandler.getInstance().addTask(task);
    }

    private static final String RECEIVE_CODE_KEY = "code";
    /**
     * RECEIVE_CODE_SUCCESS checks the response envelope, while RECEIVE_RET_SUCCESS and
     * RECEIVE_RET_NO_LEFT check its getStatus field.
     */
    private static final int RECEIVE_CODE_SUCCESS = 0;
    private static final int RECEIVE_RET_SUCCESS = 0;
    private static final int RECEIVE_RET_NO_LEFT = -4;
    /**
     * Values of vipLevel as returned by the user's login type.
     */
    private static final int NormalUser = 0;
    private static final int MonthlyUser = 1;
    private static final int YearlyUser = 2;


    @Override
    public void attachView() {
        //init view
        container = (RelativeLayout) ViewHolder.findCachedView(getCardRootView(), R.id.rl_open_vip_obtain_gift);
        stateText = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.tv_obtain_state);
        titleText = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.tv_open_vip_obtain_gift_title);
        tipText = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.tv_open_vip_obtain_gift_tip);

        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the button is disabled a click only reaches the tracking call; otherwise
                // the statistic is sent before jumping or claiming.
                if(buttonEnabled){
                    statReceiveClick();
                    if(R.string.obtain_gift_go == buttonResId){
                        //跳转
                        onReceiveClick();
                    }else{
                        //领取
                        requestGift();
                    }
                }
                EventTrackAgent.onClick(v);
            }
        });

        // loadVipState must run first because updateState reads vipLevel, and exposure comes last
        // so its statistic carries the computed level.
        loadVipState();
        updateState();
        //曝光
        cardExposure();
    }

    @Override
    public void cardExposure() {
        // Exposure is reported only while the bind page is pending a refresh.
        if(!isBindPageReady()){
            return;
        }
        Map<String,String> expose = new HashMap<>(1);
        expose.put("origin",String.valueOf(vipLevel));
        RDM.stat("event_Z615",expose,ReaderApplication.getApplicationImp());
        statItemExposure("jump","receive packs",0);
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        // A null object makes the card report that it has no data; missing fields fall back to
        // optInt and optString defaults.
        if(jsonObject == null){
            return false;
        }
        vipType = jsonObject.optInt("vipType");
        getGiftStatus = jsonObject.optInt("getGiftStatus");
        giftRewardInfo = jsonObject.optString("giftRewardInfo");
        nextGetGiftTime = jsonObject.optString("nextGetGiftTime");
        // The suffix is added only to a non-empty time, so an absent value stays empty.
        if(!TextUtils.isEmpty(nextGetGiftTime)){
            nextGetGiftTime = nextGetGiftTime + "可再次领取";
        }
        return true;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.localstore_card_open_vip;
    }

    /**
     * Holds one entry of the claim response's gift list.
     */
    public class GiftItem {
        //类型
        private int type;

        //名字
        private String name;

        //描述
        private String desc;

        //数量
        private int num;

        //图片url
        private String imgUrl;

        public void parse(JSONObject jsonObject){
            // A null item leaves every field at its default.
            if(jsonObject==null){
                return;
            }
            name = jsonObject.optString("name");
            num = jsonObject.optInt("num");
            type = jsonObject.optInt("type");
            desc = jsonObject.optString("desc");
            imgUrl = jsonObject.optString("imgUrl");
        }
    }
}

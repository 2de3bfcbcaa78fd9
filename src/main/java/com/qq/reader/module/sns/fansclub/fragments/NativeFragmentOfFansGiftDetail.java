/*
 * Shows a fan-gift detail page inside a swipe-refresh list fragment and drives one submit button
 * that either exchanges the gift or puts it to use. Each loaded server page passes through
 * onHandleNewData, which stores the gift item, the member status, the book id and the page's
 * argument bundle in fields. showBasicSuccessView then redraws the button from those fields. A
 * click runs submitConfirm, which writes the request into that bundle and hands it to
 * FansGiftExchangeDelegator, or starts login first. The delegator is attached in onCreate and
 * detached in onDestroy, and its listener callbacks clear the pending-resend flag.
 */
package com.qq.reader.module.sns.fansclub.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.module.bookstore.qnative.fragment.NativeCommonSwipeRefreshListFragment;
import com.qq.reader.module.bookstore.qnative.item.FansGiftInfoItem;
import com.qq.reader.module.bookstore.qnative.listener.INoDoubleOnClickListener;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeCommonServerPage;
import com.qq.reader.module.sns.fansclub.delegator.FansGiftExchangeDelegator;
import com.qq.reader.module.sns.fansclub.pages.NativeServerPageOfFansGiftDetail;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.AlertDialog;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.pullupdownlist.XListView;
import com.xx.pay.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;

import java.util.HashMap;

public class NativeFragmentOfFansGiftDetail extends NativeCommonSwipeRefreshListFragment {
    private ReaderBaseActivity activity;
    private Handler handler;
    private Bundle mBundle=null;
    /**
     * CTYPE read from the "key_data" bundle, defaulting to 0; it is only passed on when jumping to
     * the fans task page from the failure dialog.
     */
    private int mCtype=0;

    protected TextView mTitleView;
    private View layout_submit;
    private TextView tv_submit;

    private FansGiftExchangeDelegator mExchangeDelagator;
    private FansGiftExchangeDelegator.FansGiftExchangeListener exchangeListener;
    private String giftId;
    private String bid;

    /**
     * Set after a logged-in request is sent, or when login reports code 1, so that the next
     * successful load can resend the stored request.
     */
    private boolean hasAutoExchange=false;
    /**
     * True only when the last submit was sent while logged in; it is copied into the bundle on a
     * resend so the delegator can tell the two paths apart.
     */
    private boolean hasLoginedExchange=false;

    /**
     * Stays null until a loaded page has arguments; submitConfirm writes the exchange or use
     * request into it and the delegator receives this same object.
     */
    private Bundle updateBundle=null;



    @Override
    public int getLayoutResId() {
        return com.xx.reader.R.layout.native_fragment_fans_gift_detail_layout;
    }



    @Override
    protected boolean interceptHandleNewData() {
        return true;
    }

    @Override
    protected boolean onHandleNewData(NativeCommonServerPage nativeBasePage, boolean z) {
        // A load-more page is appended to the held page; anything else, a null page included,
        // replaces the held page's content through copyFrom.
        if (nativeBasePage != null && this.mHoldPage != null && nativeBasePage.isLoadMorePage()) {
            this.mHoldPage.addMore(nativeBasePage);
        } else {
            this.mHoldPage.copyFrom(nativeBasePage);
        }

        // The held page is cast unchecked here, so it must be a NativeServerPageOfFansGiftDetail;
        // item and userVipType are refreshed on every load, including load-more.
        NativeServerPageOfFansGiftDetail detailPage = (NativeServerPageOfFansGiftDetail) mHoldPage;
        item = detailPage.giftInfo;
        userVipType = detailPage.monthStatus;

        if( detailPage.getArguments()!=null) {
            bid = detailPage.getArguments().getString("bid");
            updateBundle= mHoldPage.getArguments();
        }

        return true;
    }



    @Override
    protected void initViews(View view) {
        super.initViews(view);
        View findViewById = view.findViewById(com.qq.reader.ad.R.id.profile_header_left_back);
        if (findViewById != null) {
            findViewById.setOnClickListener(new View.OnClickListener() {
                @Override

                public void onClick(View v) {
                    // The back arrow finishes the activity only when onBackPress does not consume
                    // the press.
                    if (!NativeFragmentOfFansGiftDetail.this.onBackPress()) {
                        NativeFragmentOfFansGiftDetail.this.getActivity().finish();
                    }
                    EventTrackAgent.onClick(v);
                }
            });
        }
        this.mTitleView = (TextView) view.findViewById(com.xx.reader.R.id.profile_header_title);
        tv_submit=(TextView) view.findViewById(com.xx.reader.R.id.btn_submit);
        layout_submit=view.findViewById(com.xx.reader.R.id.layout_submit);

        mTitleView.setTypeface(Typeface.DEFAULT);
    }

    @Override
    protected void initViewsDataEvent() {
        super.initViewsDataEvent();
        // The title comes from the page arguments; when the value is empty, the layout's own title
        // text stays.
        String localStoreInTitle = this.mHoldPage.getArguments().getString("LOCAL_STORE_IN_TITLE");
        if (!TextUtils.isEmpty(localStoreInTitle)) {
            this.mTitleView.setText(localStoreInTitle);
        }
    }

    @Override
    protected String getListViewCrashTag() {
        return null;
    }

    @Override
    protected void notifyXListFooterSuccess() {
        XListView xListView = this.mXListView;
        if (xListView != null) {
            xListView.showFooterSuccess();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.mBundle = getArguments().getBundle("key_data");
        }
        if (this.mBundle != null) {
            this.mCtype = this.mBundle.getInt("CTYPE", 0);
        }


        // Every callback clears hasAutoExchange, so once the server has answered, the next
        // successful load does not send the stored request again. Only the two success callbacks
        // call onUpdate.
        exchangeListener=new FansGiftExchangeDelegator.FansGiftExchangeListener() {
            @Override
            public void onExchangeSuccess() {
                hasAutoExchange=false;
                onUpdate();
            }

            @Override
            public void onExchangeError(String bid,int errCode) {
                hasAutoExchange=false;
                // Only error code -20 opens the dialog, passing the book id on; any other code
                // shows the generic not-available toast.
                if(errCode==-20){
                    showExchangeFailedDialog(bid);
                }else{
                    ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(), ReaderApplication.getApplicationImp().getResources().getString(com.xx.reader.R.string.not_available), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onNetworkError() {
                hasAutoExchange=false;
            }

            @Override
            public void onUseSuccess() {
                hasAutoExchange=false;
                onUpdate();
            }

            @Override
            public void onUseError(String bid,int errCode) {
                hasAutoExchange=false;
            }

        };


        mExchangeDelagator=new FansGiftExchangeDelegator();
        // The delegator is attached with a direct cast of the host activity, before the instanceof
        // check below that sets the activity field.
        mExchangeDelagator.attach((ReaderBaseActivity) getActivity(),exchangeListener);

        if(this.getActivity() instanceof ReaderBaseActivity){
            activity=(ReaderBaseActivity)this.getActivity();
        }
        handler=new Handler();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mExchangeDelagator!=null){
            mExchangeDelagator.detach();
        }
        // Dropping the listener after detaching means this fragment keeps no reference to it once
        // it is destroyed.
        exchangeListener=null;
    }



    /**
     * Builds the request in updateBundle and either sends it now or defers it until after login.
     * It is reached only from the button click listener set in updateSubmitButton.
     */
    private void submitConfirm(final FansGiftInfoItem item){

        // The Z246 stat is recorded only for exchange attempts (status 0), not for use.
        if(item.status==0){
            HashMap<String,String> params=new HashMap<>();
            params.put("gift_id",String.valueOf(item.giftId));
            RDM.stat("event_Z246",params, ReaderApplication.getApplicationImp());
        }


        // Status 0 marks the request as an exchange and status 1 as a use. Any other status leaves
        // whatever event type the bundle already holds.
        updateBundle.putString("FANS_GIFT_EXCHANGE_EVENT_PARAM_GIFT_ID",String.valueOf(item.giftId));
        updateBundle.putString("FANS_GIFT_EXCHANGE_EVENT_PARAM_GIFT_BID",bid);
        if(item.status==0){
            updateBundle.putString("FANS_GIFT_EXCHANGE_EVENT_TYPE","FANS_GIFT_EXCHANGE_EVENT_EXCHANGE");
        }else if(item.status==1){  //兑换成功后点击使用
            updateBundle.putString("FANS_GIFT_EXCHANGE_EVENT_TYPE","FANS_GIFT_EXCHANGE_EVENT_USE");
        }
        updateBundle.putString("type_paysource", "by021");
        updateBundle.putInt("gift_id",item.giftId);


        if(mExchangeDelagator!=null){

            // When logged in, the request is sent at once and both flags are set. If the listener
            // reports back before the next successful load, the flag is cleared and no resend
            // happens.
            if(LoginManager.isLogin()) {
                updateBundle.putString("tag", "detail");
                mExchangeDelagator.handleEvent(updateBundle);
                hasAutoExchange=true;
                hasLoginedExchange=true;
            }else{
                 //登录注册界面兑换
                hasLoginedExchange=false;
                Activity context=getActivity();
                // When logged out, nothing is sent here. A login result of code 1 sets
                // hasAutoExchange. onResume then calls onUpdate, and the following successful load
                // resends the stored bundle with hasLoginedExchange false.
                if(context!=null && (context instanceof  ReaderBaseActivity) && !context.isFinishing()){
                    ReaderBaseActivity activity=(ReaderBaseActivity)context;
                    activity.setLoginNextTask(new ILoginNextTask() {
                        @Override
                        public void onNextStep(int code) {
                            if(code==1){
                                //登录成功自动兑换
                                hasAutoExchange=true;
                            }

                        }
                    });

                    activity.startLogin();


                }

            }     


        }




    }


    FansGiftInfoItem item;
    int userVipType;


    /**
     * Maps the gift status and the member type to the button's label, background and enabled
     * state. The button is re-enabled first, and only status 2 and 3 disable it again.
     */
    private void updateSubmitButton(){
        if(mHoldPage!=null && mHoldPage instanceof NativeServerPageOfFansGiftDetail) {
            //判断按钮样式


            if(item!=null){
                tv_submit.setEnabled(true);
                if(item.status==0){ //兑换
                    tv_submit.setBackgroundResource(R.drawable.selector_round_blue_button);
                    // For monthType 1, userVipType 1 or 2 may exchange; for monthType 2, only
                    // userVipType 2 may. For example, monthType 2 with userVipType 1 shows the
                    // open-yearly-membership label and background instead.
                    if(item.monthType==1){
                        if(userVipType==2 || userVipType==1){
                            tv_submit.setText("兑换");

                        }else{
                            tv_submit.setBackgroundResource(com.xx.reader.R.drawable.charge_open_vip_btn_bg);
                            tv_submit.setText(com.xx.reader.R.string.rank_deco_bg_open_vip_month);
                        }
                    }else if(item.monthType==2){
                        if(userVipType==2){
                            tv_submit.setText("兑换");
                        }else{
                            tv_submit.setBackgroundResource(com.xx.reader.R.drawable.charge_open_vip_btn_bg);
                            tv_submit.setText(com.xx.reader.R.string.rank_deco_bg_open_vip_year);
                        }
                    }else{
                        tv_submit.setText("兑换");
                    }

                }else if(item.status==1){ //使用
                    tv_submit.setText("使用");
                }else if(item.status==2){//使用中
                    tv_submit.setText("使用中");
                    tv_submit.setEnabled(false);
                }else if(item.status==3){//今天已兑换，明天再来
                    tv_submit.setText("今天已兑换，明天再来");
                    tv_submit.setEnabled(false);
                }

                // The listener reads the field item when clicked, not a copy, so a reload between
                // drawing and clicking submits the newer item. Button states that prompt for
                // membership still go through submitConfirm.
                tv_submit.setOnClickListener(new INoDoubleOnClickListener() {
                    @Override
                    public void onNoDoubleClick(View view) {
                        submitConfirm(item);
                    }
                });

            }
        }


    }






    @Override
    public void onResume() {
        super.onResume();

        // onUpdate runs on every resume, including the return from the login screen; that is how a
        // deferred exchange gets its next successful load.
        onUpdate();

    }
    @Override
    protected void showBasicFailedView() {
        super.showBasicFailedView();
        // On a failed load the submit bar is hidden, so stale item data cannot be submitted.
        if(layout_submit!=null) {
            layout_submit.setVisibility(View.GONE);
        }
    }



    @Override
    protected void showBasicSuccessView() {
        super.showBasicSuccessView();
        // hasAutoExchange means "send the stored exchange event again on the next successful
        // load". It is cleared here once resent, or when the request reports back to the listener.
        if(mExchangeDelagator!=null && hasAutoExchange){
            if (updateBundle != null && mHoldPage instanceof NativeServerPageOfFansGiftDetail) {
                updateBundle.putBoolean("hasLoginedExchange", hasLoginedExchange);
                updateBundle.putString("tag", "detail");
                mExchangeDelagator.handleEvent(updateBundle);
                hasAutoExchange = false;
            }
        }
        // The button is redrawn after any resend, so it reflects item and userVipType from the
        // page that just loaded.
        updateSubmitButton();
        if(layout_submit!=null) {
            layout_submit.setVisibility(View.VISIBLE);
        }

        // The Z245 stat fires on each successful load that carries a gift item, including reloads
        // after an exchange.
        if(item!=null) {
            HashMap<String, String> map = new HashMap<>();
            map.put("gift_id", String.valueOf(item.giftId));
            RDM.stat("event_Z245", map, ReaderApplication.getApplicationImp());
        }
    }

    /**
     * data is the book id from onExchangeError. The dialog is built only when data is non-empty
     * and the activity is still live.
     */
    public void showExchangeFailedDialog(final String data){
        Activity activity=getActivity();
        if(!TextUtils.isEmpty(data) && activity!=null && !activity.isFinishing()) {
            final AlertDialog aDlg = new AlertDialog.Builder(activity)
                    .setTitle(ReaderApplication.getApplicationImp().getResources().getString(com.xx.reader.R.string.fans_gift_exchange_failed_dialog_title))
                    .setMessage(ReaderApplication.getApplicationImp().getResources().getString(com.xx.reader.R.string.fans_gift_exchange_failed_dialog_content))
                    .setPositiveButton(ReaderApplication.getApplicationImp().getResources().getString(com.xx.reader.R.string.fans_gift_exchange_failed_dialog_positive_text), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(dialog!=null){
                                dialog.dismiss();

                                Activity activity=NativeFragmentOfFansGiftDetail.this.getActivity();
                                if(activity!=null && !activity.isFinishing()) {
                                    if(!TextUtils.isEmpty(data)) {
                                        // The book id is parsed as a long and the fans task page
                                        // opens scrolled to the daily task section, using the
                                        // CTYPE from this fragment's arguments.
                                        JumpActivityUtil.goFansTaskPage(activity,Long.parseLong(data),mCtype,NativeFragmentOfFansTask.SCROLL_DAY_TASK, null);
                                    }
                                }
                            }


                            EventTrackAgent.trackDialogButtonClick(dialog,which);
                        }
                    }).setNegativeButton(ReaderApplication.getApplicationImp().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(dialog!=null){
                                dialog.dismiss();
                            }
                            EventTrackAgent.trackDialogButtonClick(dialog,which);
                        }
                    }).create();
            // The activity is checked again just before showing, using the current getActivity
            // result rather than the one read when the dialog was built.
            if (NativeFragmentOfFansGiftDetail.this.getActivity() != null && !NativeFragmentOfFansGiftDetail.this.getActivity().isFinishing() && aDlg != null) {
                aDlg.show();
            }
        }

    }



}

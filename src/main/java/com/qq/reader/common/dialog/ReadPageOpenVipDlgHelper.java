/*
 * Builds and runs a dialog on the reading page that urges the reader to open a VIP membership, and
 * closes it by itself after a countdown. The constructor inflates the layout, wires the close and
 * open buttons, records each show in AppConfigTimestamp.dialogRecord, and fills a horizontal list
 * of privilege icons, so it must run before updateDialogContent or showDialog. loadVipInfo only
 * queues a network task; the caller's listener gets the result and is expected to pass it to
 * updateDialogContent. showDialog starts a one-second message loop that handleMessage keeps going
 * until the countdown ends. A tap on the open button is forwarded to the handler given to
 * setCallbackHandler.
 */
package com.qq.reader.common.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qq.reader.appconfig.AppConfigTimestamp;
import com.qq.reader.common.config.CommonConstant;
import com.qq.reader.common.readertask.ReadpageVipInfoTask;
import com.qq.reader.statistics.exposurable.ExposureInfo;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.view.BaseDialog;
import com.qq.reader.view.ExposureDismissListener;
import com.tencent.util.WeakReferenceHandler;
import com.xx.reader.R;
import com.ixlefen.component.businesstask.ordinal.NetTaskListener;
import com.ixlefen.component.task.ReaderTaskHandler;

import java.util.Locale;

public class ReadPageOpenVipDlgHelper implements Handler.Callback {
    private BaseDialog dialog;
    /**
     * Seconds left on the countdown; handleMessage decrements it once per tick, and nothing in
     * this class resets it.
     */
    private int countDown = 10;
    /**
     * Posts the tick messages (what 1001) that handleMessage receives, since this helper is the
     * handler's callback.
     */
    private WeakReferenceHandler handler = new WeakReferenceHandler(this);
    private TextView countDownText;
    private TextView originalPriceText;
    private TextView openVipButton;
    private TextView vipActivityText;
    /**
     * Gets the open-VIP request; while it is null, the open button only reports the click and
     * leaves the dialog open.
     */
    private Handler callbackHandler;
    
    public void setCallbackHandler(Handler handler){
        callbackHandler = handler;
    }
    
    /**
     * Queues the task on the shared ReaderTaskHandler; the result goes only to the listener, not
     * to this helper.
     */
    public void loadVipInfo(NetTaskListener listener){
        ReadpageVipInfoTask task = new ReadpageVipInfoTask(listener);
        ReaderTaskHandler.getInstance().addTask(task);
    }
    
    /**
     * Schedules the first countdown tick one second after showing; nothing happens if the
     * constructor left no dialog.
     */
    public void showDialog(){
        if(null != dialog){
            dialog.show();
            handler.sendEmptyMessageDelayed(1001,1 * 1000);
        }
    }
    
    /**
     * Shows a fixed set of twelve privileges; iconResIds and privilegeTitles are parallel arrays
     * matched by position, and the item count is taken from iconResIds, so both must stay the same
     * length.
     */
    public class IconAdapter extends RecyclerView.Adapter{
        private int[] iconResIds = {R.drawable.a_1,R.drawable.a9u,R.drawable.a9v,R.drawable.a9y,R.drawable.a9q,
                R.drawable.a9r,R.drawable.a9s,R.drawable.a9t,R.drawable.a9x,R.drawable.a_0,R.drawable.a9w,R.drawable.a9z};
        private String[] privilegeTitles = {"免费读会员书","优惠购买","每日礼包","书籍免广告","书架云分组",
                "专属装扮","粉丝特权","专享限免","身份铭牌","签到特权","成长加速","专属活动"};
        
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position){
            // The cast holds because onCreateViewHolder always returns a PrivilegeViewHolder.
            bindPrivilegeViewHolder((PrivilegeViewHolder) holder,position);
        }
        
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup,int viewType){
            return createPrivilegeViewHolder(viewGroup,viewType);
        }
        
        public PrivilegeViewHolder createPrivilegeViewHolder(ViewGroup parent, int type){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_dialog_vip_privilege_item,
                    parent,false);
            return new PrivilegeViewHolder(view);
        }
        
        public void bindPrivilegeViewHolder(PrivilegeViewHolder holder,int position){
            holder.iconView.setImageResource(iconResIds[position]);
            holder.nameView.setText(privilegeTitles[position]);
        }
        
        @Override
        public int getItemCount(){
            return iconResIds.length;
        }
        
        class PrivilegeViewHolder extends RecyclerView.ViewHolder{
            ImageView iconView;
            TextView nameView;
            
            public PrivilegeViewHolder(View itemView){
                super(itemView);
                iconView = (ImageView) itemView.findViewById(R.id.iv_privilege_image);
                nameView = (TextView) itemView.findViewById(R.id.tv_privilege_name);
            }
        }
    }
    
    // Fewer than three shows: at most once a day; afterwards the count resets a week after the first show.
    public static boolean shouldShowDialog() {
        // Example: a count of 2 with the last show 25 hours ago gives true; a count of 3 with the
        // first show 8 days ago resets the count to 0 and gives true, and the next onShow then
        // stores a new first-show time.
        long firstShowTime = AppConfigTimestamp.dialogRecord.getFirstShowTime();
        int showCount = AppConfigTimestamp.dialogRecord.getShowCount();
        if (showCount < 3) {
            long showTime = AppConfigTimestamp.dialogRecord.getLastShowTime();
            // 24*60*60*1000 = 86,400,000 ms, which fits in an int; the test is strict, so exactly
            // one day is not enough.
            if ((System.currentTimeMillis() - showTime) > 24 * 60 * 60 * 1000) {
                return true;
            }
            return false;
        }
        // 7*24*60*60*1000 = 604,800,000 ms, which is still below the int limit, so the product
        // does not overflow.
        if ((System.currentTimeMillis() - firstShowTime) > 7 * 24 * 60 * 60 * 1000) {
            // The reset happens here even if the caller never shows the dialog afterwards.
            AppConfigTimestamp.dialogRecord.setShowCount(0);
            return true;
        }
        return false;
    }
    
    /**
     * Uses views found in the constructor; an empty activityDesc hides the activity line, and this
     * method never makes it visible again.
     */
    public void updateDialogContent(String btnDesc,String activityDesc, float originPrice){
        openVipButton.setText(btnDesc);
        if (!TextUtils.isEmpty(activityDesc)) {
            vipActivityText.setText(activityDesc);
        } else {
            vipActivityText.setVisibility(View.GONE);
        }
        // Prices of 10 or more show a saving text with two decimals, so 12.5 becomes "可省12.50元";
        // lower prices hide the line.
        if(originPrice >= 10){
            originalPriceText.setText("可省"+String.format(Locale.getDefault(),"%.2f",originPrice) +"元");
        }else{
            originalPriceText.setVisibility(View.GONE);
        }
    }

    public ReadPageOpenVipDlgHelper(Activity activity,String pdid) {
        // Adds pdid to the data set before the base class collects its own fields.
        dialog = new BaseDialog() {
            @Override public void collect(DataSet ds) {
                ds.put("pdid",pdid);
                super.collect(ds);
            }
        };
        dialog.initDialog(activity,null,R.layout.readpage_openvip_dlg,0,true);
        dialog.setEnableNightMask(false);
        if(null != dialog.getWindow()){
            WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
            // Uses the smaller screen side as the width, so on a 1080x2340 screen the dialog is
            // 1080 wide in either orientation.
            attributes.width = CommonConstant.screenWidth > CommonConstant.screenHeight?CommonConstant.screenHeight:CommonConstant.screenWidth;
            dialog.getWindow().setAttributes(attributes);
        }
        TextView openVipBtn = (TextView) dialog.findViewById(R.id.open_vip_btn);
        countDownText = (TextView) dialog.findViewById(R.id.count_down_tv);
        originalPriceText = (TextView) dialog.findViewById(R.id.originnal_price);
        // Replaces the paint's whole flag set with anti-aliasing alone.
        originalPriceText.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
        openVipButton = (TextView) dialog.findViewById(R.id.open_vip_btn);
        vipActivityText = (TextView) dialog.findViewById(R.id.vip_act_tv);
        dialog.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Stops the pending tick before dismissing so the countdown cannot fire on a
                // closed dialog.
                handler.removeMessages(1001);
                dialog.dismiss();
                EventTrackAgent.onClick(v);
            }
        });
        openVipBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Sends what 1283 with pay source "by067" and dismisses only when a callback
                // handler is set.
                if(null != callbackHandler){
                    Bundle bundle = new Bundle();
                    bundle.putString("vip_paysource","by067");
                    Message msg = Message.obtain();
                    msg.obj = bundle;
                    msg.what = 1283;
                    callbackHandler.sendMessage(msg);
                    if(null != dialog && dialog.isShowing()){
                        dialog.dismiss();
                    }
                }
                EventTrackAgent.onClick(v);
            }
        });
        dialog.setOnDismissListener(new ExposureDismissListener() {
            @Override public void onDismiss(DialogInterface dialog) {
                // Runs on every kind of dismissal, including the countdown's own, so no tick stays
                // queued after the dialog closes.
                handler.removeMessages(1001);
            }

            @Override public ExposureInfo getExposureInfo() {
                return null;
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // A count of 0 marks the start of a new window, so the first-show time is saved
                // before the count is incremented; shouldShowDialog reads these values.
                int showCount = AppConfigTimestamp.dialogRecord.getShowCount();
                if (showCount == 0) {
                    AppConfigTimestamp.dialogRecord.saveFirstShowTime();
                }
                showCount++;
                AppConfigTimestamp.dialogRecord.setShowCount(showCount);
                AppConfigTimestamp.dialogRecord.saveLastShowTime();
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        RecyclerView iconRv = (RecyclerView) dialog.findViewById(R.id.vip_icon_recyclerview);
        iconRv.setLayoutManager(layoutManager);
        iconRv.setAdapter(new IconAdapter());
    }

    @Override public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1001:
                // Decrements before testing: the first tick shows "9s", the tenth shows "0s", and
                // the eleventh (countDown -1) dismisses without rescheduling, about 11 seconds
                // after the show.
                if(--countDown >= 0){
                    countDownText.setText(countDown + "s");
                }else{
                    if(null != dialog && dialog.isShowing()){
                        dialog.dismiss();
                    }
                    return true;
                }
                handler.sendEmptyMessageDelayed(1001,1 * 1000);
                return true;
        }
        // Messages other than 1001 are not consumed.
        return false;
    }
}

/*
 * Shows a full-screen prompt asking the user to turn on push notifications. The two-argument path
 * lets the parent build the dialog and then runs initView. That method wires the open button to
 * the system notification settings and the close button to dismiss. It also adjusts the header
 * image by showFrom and the style key, and binds click statistics. getLayoutRes picks the layout
 * from displayType and the A/B value "notifyDialogStyle". show records a dialog state and the
 * source unless displayType is 4. There is no ad image, so loadAdImage reports success at once.
 */
package com.qq.reader.view.dialog;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.qq.reader.appconfig.Config;
import com.qq.reader.common.abtest.ABTestWrapper;
import com.qq.reader.common.utils.NotificationsUtils;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.data.IStatistical;
import com.xx.reader.R;

import org.libpag.PAGFile;
import org.libpag.PAGView;

public class PushPermissionDialog extends Base4TabDialog {

    private int source = 0;
    PAGView pagView = null;
    private String styleKey = "1";

    /**
     * Chains with showFrom 3 and displayType 3. source is assigned after initView has already run,
     * so only show reads it.
     */
    public PushPermissionDialog(Activity activity, int source) {
        this(activity, 3, 3);
        this.source = source;
    }

    public PushPermissionDialog(Activity activity, int showFrom, int displayType) {
        super(activity,showFrom,displayType);
        initView(showFrom,displayType);
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    public void show() {
        super.show();
        // For displayType 4 the shared manager state and the stored source are left untouched.
        if(displayType!=4){
            Dialog4TabManager.getInstance().setState(2);
            Config.UserConfig.setPushPermissionDialogSource(getContext(),source);
        }
    }

    @Override
    public void loadAdImage(final Base4TabDialog.onDataFinishListener datalistener,@NonNull Handler mHandler) {
        if(datalistener!=null){
            datalistener.onSuccess();
        }
    }

    @Override
    protected int getLayoutRes() {
        // displayType 4 always gets the plain layout. Otherwise the A/B value decides: "1" (also
        // the default) gives variant a, and any other value gives the plain layout.
        if(displayType == 4){
            return R.layout.push_permission_dialog;
        }else {
            // The fetched key is kept in the field so initView can choose the header variant from
            // it.
            styleKey = ABTestWrapper.getInstance().getValue("notifyDialogStyle", "1");
            if("1".equals(styleKey)){
                return R.layout.push_permission_dialog_a;
            }else {
                return R.layout.push_permission_dialog;
            }
        }
    }

    @Override
    protected void initView(int showFrom,int displayType) {
        TextView openBtn = (TextView) findViewById(com.xx.pay.R.id.open);
        openBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationsUtils.openNotificationSettings(getContext());
                EventTrackAgent.onClick(v);
            }
        });

        ImageView closeImg = (ImageView) findViewById(R.id.close);
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                EventTrackAgent.onClick(v);
            }
        });

        // For showFrom 4 the static icon and the follow-specific message are used, regardless of
        // style key.
        if(showFrom == 4){
            if(pagView != null){
                pagView.setVisibility(View.GONE);
            }
            findViewById(R.id.title_icon).setVisibility(View.VISIBLE);
            TextView permissionCon = (TextView) findViewById(com.xx.pay.R.id.permission_container);
            permissionCon.setText(R.string.push_permission_dialog_msg_follow);
        } else {
            // Only "2" and "3" change the header; "1" and any other key leave the layout as
            // inflated.
            switch (styleKey){
                case "2": {
                    if(pagView != null){
                        pagView.setVisibility(View.GONE);
                    }
                    findViewById(R.id.title_icon).setVisibility(View.VISIBLE);
                    break;
                }
                case "3":{
                    LinearLayout layout = (LinearLayout) findViewById(R.id.linear_container);
                    try{
                        // Guards against inserting a second animation view when one already exists
                        // or the container's first child is already one.
                        if(pagView == null && !(layout.getChildAt(0) instanceof PAGView)){
                            pagView = new PAGView(getContext());

                            Resources resources = getActivity().getResources();
                            resources.getDimension(com.xx.pay.R.dimen.book_cover_B90_width);
                            float  coverHeight = resources.getDimension(com.xx.pay.R.dimen.common_dp_120);
                            // Full width, with the height taken from a dimension resource and
                            // truncated to int pixels.
                            pagView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) coverHeight));
                            layout.addView(pagView, 0);

                            PAGFile pagFile = PAGFile.Load(getActivity().getAssets(), "pag/push_dialog_title.pag");
                            // Loop forever
                            pagView.setRepeatCount(-1);
                            pagView.setComposition(pagFile);
                            pagView.play();
                        }
                    }catch (Exception e){
                        Logger.e("PushPermissionDialog", "addCoverPagView add error e: "+e.getMessage());
                        findViewById(R.id.title_icon).setVisibility(View.VISIBLE);
                    }

                    break;
                }
            }
        }

        // Each button reports a fixed type and id with its click events.
        StatisticsBinder.bindStatistical(openBtn, new IStatistical() {
            @Override
            public void collect(DataSet dataSet) {
                dataSet.put("dt", "text");
                dataSet.put("did", "open_message");
            }
        });
        StatisticsBinder.bindStatistical(closeImg, new IStatistical() {
            @Override
            public void collect(DataSet dataSet) {
                dataSet.put("dt", "text");
                dataSet.put("did", "close");
            }
        });
    }

}

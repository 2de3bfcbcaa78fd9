/*
 * Shows a centered, title-less VIP gift dialog with the user's avatar and a decoration image, and
 * reports when it is shown and clicked. onCreate reads the gift and user VIP values from the
 * fragment arguments. onStart makes the window background transparent and calls initView, which
 * binds the views, loads both images, picks the tag, title, button text and the openupType origin
 * code, and reports event_Z676. onClick sends the open button to the VIP payment page, reports
 * event_Z677 with the same origin code, and dismisses on any click.
 */
package com.qq.reader.module.bookstore.qnative.fragment;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.qq.reader.appconfig.Config;
import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.view.HookDialogFragment;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.rdm.RDM;

import java.util.HashMap;

public class OpenupAvatarDialogFragment extends HookDialogFragment implements View.OnClickListener{
    private Activity activity;
    View view;
    ImageView img_avatar;
    ImageView img_avatar_deco;
    ImageView iv_tag_openup;
    TextView tv_title_opentup;
    Button btn_openup;
    Button btn_close_openup;

    String decoUrl;
    int vipType;//礼包类型
    int userVipType;//用户vip类型
    /**
     * Origin code sent with both events: 0 for a month offer, 1 for a year offer, 2 for a
     * month-to-year upgrade. It keeps the int default 0 when initView assigns nothing, as for
     * userVipType 2.
     */
    int openupType;
    int gift_id;
    String mPaySource;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent and kept in the field, because initView later finds its
        // children here.
        view = inflater.inflate(R.layout.dialog_openup_gift, null);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        Bundle bundle = getArguments();
        if(bundle != null){
            // Missing keys give 0 for the int values and null for decoUrl; the pay source falls
            // back to "by000".
            decoUrl = bundle.getString("decoUrl");
            vipType = bundle.getInt("vipType");
            userVipType = bundle.getInt("userVipType");
            gift_id = bundle.getInt("gift_id");
            mPaySource = bundle.getString("type_paysource","by000");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(activity, android.R.color.transparent)));
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        // Runs on every onStart, so the lookups, image loads and the event_Z676 report repeat each
        // time the dialog starts again.
        initView();
    }

    @Override
    public void onClick(View v) {
        // Only the open button leads to payment and a report; the close button uses the same
        // listener and just falls through to dismiss.
        if(v.getId() == R.id.btn_openup){//跳转支付页面
            goVipMonthly(mPaySource);
            HashMap<String, String> params1 = new HashMap<>();
            params1.put("gift_id", String.valueOf(gift_id));
            // openupType was set by initView, so the click report carries the same origin as the
            // show report.
            params1.put("origin", String.valueOf(openupType));
            RDM.stat("event_Z677", params1, ReaderApplication.getApplicationImp());
        }
        dismiss();
        EventTrackAgent.onClick(v);
    }

    private void initView(){
        img_avatar = (ImageView) view.findViewById(R.id.img_avatar);
        img_avatar_deco = (ImageView) view.findViewById(R.id.img_avatar_deco);
        iv_tag_openup = (ImageView) view.findViewById(R.id.iv_tag_openup);
        tv_title_opentup = (TextView) view.findViewById(R.id.tv_title_opentup);
        btn_openup = (Button) view.findViewById(R.id.btn_openup);
        btn_close_openup = (Button) view.findViewById(R.id.btn_close_openup);

        showAvatar();
        showDeco(decoUrl);
        // Tag image by gift type: 1 shows the month tag, 2 the year tag, and any other value hides
        // it.
        if(vipType == 1){
            iv_tag_openup.setVisibility(View.VISIBLE);
            iv_tag_openup.setImageResource(R.drawable.tag_month_gift);
        }else if(vipType == 2){
            iv_tag_openup.setVisibility(View.VISIBLE);
            iv_tag_openup.setImageResource(R.drawable.tag_year_gift);
        }else{
            iv_tag_openup.setVisibility(View.GONE);
        }

        // For userVipType 1 or 2 the layout's title and button text and the current openupType are
        // kept. Other users get a month title (origin 0) or a year title (origin 1) and the
        // open-now label; for a vipType other than 1 or 2, only the label changes.
        if(userVipType == 1||userVipType == 2){//已经开通过vip或年会员
        }else{
            if(vipType == 1) {
                tv_title_opentup.setText(R.string.rank_deco_open_vip_month);
                openupType = 0;
            }else if(vipType == 2) {
                tv_title_opentup.setText(R.string.rank_deco_open_vip_year);
                openupType = 1;
            }
            btn_openup.setText("立即开通");
        }

        // Runs after the block above, so it overrides it. Example: userVipType 0 with vipType 2
        // gives origin 1, while userVipType 1 with vipType 2 gives the upgrade title and label and
        // origin 2.
        if(userVipType == 1 && vipType ==2){//月会员
            tv_title_opentup.setText(R.string.rank_deco_update_vip_to_year);
            btn_openup.setText("立即升级");
            openupType = 2;
        }

        HashMap<String, String> params1 = new HashMap<>();
        params1.put("gift_id", String.valueOf(gift_id));
        params1.put("origin", String.valueOf(openupType));
        RDM.stat("event_Z676", params1, ReaderApplication.getApplicationImp());

        btn_openup.setOnClickListener(this);
        btn_close_openup.setOnClickListener(this);
    }

    private void showAvatar(){
        // Only a logged-in user's avatar URL is loaded, using the user-icon default config. Any
        // exception is logged, and the image view keeps its layout content.
        if (LoginManager.isLogin()) {

            try {
                String avatarUrl = LoginManager.getLoginUser().getAvatarUrl();
                YWImageLoader.displayImageWithConfig(img_avatar, avatarUrl, YWImageOptionUtil.getInstance().userIconDefaultConfig());
            } catch (Exception e) {
                Logger.e("Error", e.getMessage());
            }
        }
    }

    private void showDeco(String url){
        String rank_deco;
        // An empty or null url falls back to the decoration URL that Config stores for the
        // logged-in user's id. If that is empty too, the decoration view is hidden.
        if(TextUtils.isEmpty(url)) {
            rank_deco = Config.DecorationConfig.getDecorationUrl(LoginManager.getLoginUser().getUserId());
        }else{
            rank_deco = url;
        }

        if (!TextUtils.isEmpty(rank_deco)) {
            img_avatar_deco.setVisibility(View.VISIBLE);
            YWImageLoader.displayImageWithConfig(img_avatar_deco, rank_deco, YWImageOptionUtil.getInstance().translucentDefaultImageConfig());
        } else {
            img_avatar_deco.setVisibility(View.GONE);
        }
    }

    private void goVipMonthly(String paySource) {
        JumpActivityUtil.goOpenVip(getActivity(), paySource);
    }
}

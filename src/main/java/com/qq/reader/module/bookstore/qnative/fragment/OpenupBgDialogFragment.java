/*
 * Shows a centered, title-less VIP gift dialog with a background image and an optional description
 * tag, and reports show and click events whose ids depend on where it was opened. The fragment tag
 * decides the variant: "UserCenterBg" or "ReaderPageBg" inflate one layout and use
 * event_Z676/Z677. Any other tag inflates the fans-gift layout and uses Z679/Z680 when the "tag"
 * argument is "list", otherwise Z695/Z696. onCreate stores the tag and arguments, and onStart sets
 * up the window and calls initView. Because the fields and the initView, showBackground and
 * goVipMonthly methods are protected, subclasses can read this state and override these steps.
 */
package com.qq.reader.module.bookstore.qnative.fragment;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.view.HookDialogFragment;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.imageloader.strategy.OnImageListener;
import com.ixlefen.component.rdm.RDM;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

public class OpenupBgDialogFragment extends HookDialogFragment implements View.OnClickListener {
    protected Activity activity;
    protected View view;
    protected RelativeLayout avatar_layout_openup_bg;
    protected TextView tv_tag_openup_bg;
    protected TextView tv_title_opentup_bg;
    protected Button btn_openup_bg;
    protected Button btn_close_openup_bg;

    protected String backgroundUrl;
    protected String description;
    protected int vipType;//礼包类型
    protected int userVipType;//用户vip类型
    /**
     * Origin code for the reports: 0 for a month offer, 1 for a year offer, 2 for an upgrade. It
     * keeps the default 0 when showBackground assigns nothing.
     */
    protected int openupType;
    protected int sourceType;
    protected int gift_id;
    protected String mPaySource;
    /**
     * Copied from getTag() in onCreate, which the lifecycle runs before onCreateView, so the
     * layout choice there already sees it.
     */
    protected String dialogTag;
    /**
     * The "tag" argument; it is compared with "list" to pick the fans-gift event ids.
     */
    protected String fromTag;
    private int leftPadding;
    private int rightPadding;
    private int topPadding;
    private int bottomPadding;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only these two tags get the plain background layout; any other tag gets the fans-gift
        // layout.
        if (dialogTag.equals("UserCenterBg") || dialogTag.equals("ReaderPageBg")) {
            view = inflater.inflate(R.layout.dialog_openup_background, null);
        } else {
            view = inflater.inflate(R.layout.dialog_openup_background_fansgift, null);
        }
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        dialogTag = getTag();
        Bundle bundle = getArguments();
        if (bundle != null) {
            backgroundUrl = bundle.getString("backgroundUrl");
            description = bundle.getString("description");
            vipType = bundle.getInt("vipType");
            userVipType = bundle.getInt("userVipType");
            sourceType = bundle.getInt("sourceType");
            gift_id = bundle.getInt("gift_id");
            fromTag = bundle.getString("tag");
            // Missing keys give 0 for the int values and null for the strings; the pay source
            // falls back to "by000".
            mPaySource = bundle.getString("type_paysource", "by000");
        }

        // dpToPx turns 2.5dp into the horizontal paddings and 1dp into the vertical paddings, in
        // pixels.
        leftPadding = rightPadding = YWCommonUtil.dpToPx(2.5f);
        topPadding = bottomPadding = YWCommonUtil.dpToPx(1f);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(activity, android.R.color.transparent)));
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        // Runs on every onStart, so the image load and the show report repeat each time the dialog
        // starts again.
        initView();
    }

    @Override
    public void onClick(View v) {
        // Only the open button goes to payment and reports; the close button just falls through to
        // dismiss.
        if (v.getId() == R.id.btn_openup_bg) {//跳转支付页面
            goVipMonthly(mPaySource);

            HashMap<String, String> params1 = new HashMap<>();
            params1.put("gift_id", String.valueOf(gift_id));
            params1.put("origin", String.valueOf(openupType));
            // Click event id follows the same tag split as the show event. Example: "UserCenterBg"
            // reports event_Z677; another tag with fromTag "list" reports event_Z680, otherwise
            // event_Z696.
            if (dialogTag.equals("UserCenterBg") || dialogTag.equals("ReaderPageBg")) {
                RDM.stat("event_Z677", params1, ReaderApplication.getApplicationImp());
            } else {
                if (fromTag.equals("list")) {
                    RDM.stat("event_Z680", params1, ReaderApplication.getApplicationImp());
                } else {
                    RDM.stat("event_Z696", params1, ReaderApplication.getApplicationImp());
                }
            }
        }
        dismiss();
        EventTrackAgent.onClick(v);
    }

    protected void initView() {
        avatar_layout_openup_bg = (RelativeLayout) view.findViewById(R.id.avatar_layout_openup_bg);
        tv_tag_openup_bg = (TextView) view.findViewById(R.id.tv_tag_openup_bg);
        tv_title_opentup_bg = (TextView) view.findViewById(R.id.tv_title_opentup_bg);
        btn_openup_bg = (Button) view.findViewById(R.id.btn_openup_bg);
        btn_close_openup_bg = (Button) view.findViewById(R.id.btn_close_openup_bg);

        // showBackground fills the views and sends the show report before the listeners are
        // attached.
        showBackground();
        btn_openup_bg.setOnClickListener(this);
        btn_close_openup_bg.setOnClickListener(this);
    }

    protected void showBackground() {
        // The image loads asynchronously, and on success the drawable becomes the avatar layout's
        // background. A failure or an empty URL leaves the layout's own background.
        if (!TextUtils.isEmpty(backgroundUrl)) {
            YWImageLoader.loadImage(getContext(), backgroundUrl, YWImageOptionUtil.getInstance().plainDefaultConfig(), new OnImageListener() {
                @Override
                public void onSuccess(@NotNull Drawable drawable) {
                    if (drawable != null) {
                        avatar_layout_openup_bg.setBackground(drawable);
                    }
                }

                @Override
                public void onFail(@Nullable String errorCode) {

                }
            });

        }
        // Shows the description text if there is one and hides the tag if not.
        if (!TextUtils.isEmpty(description)) {
            tv_tag_openup_bg.setVisibility(View.VISIBLE);
            tv_tag_openup_bg.setText(description);
        } else {
            tv_tag_openup_bg.setVisibility(View.GONE);
        }
        // Runs after the description step, so it sets the tag's final state: for vipType 1 or 2 it
        // is visible with empty text and zero padding, and for any other value it is hidden.
        if (vipType == 1) {
            tv_tag_openup_bg.setVisibility(View.VISIBLE);
            tv_tag_openup_bg.setText("");
            tv_tag_openup_bg.setPadding(0, 0, 0, 0);
        } else if (vipType == 2) {
            tv_tag_openup_bg.setVisibility(View.VISIBLE);
            tv_tag_openup_bg.setText("");
            tv_tag_openup_bg.setPadding(0, 0, 0, 0);
        } else {
            tv_tag_openup_bg.setVisibility(View.GONE);
        }

        // For userVipType 1 or 2 the layout's title and button text are kept. Other users get a
        // month title (origin 0) or a year title (origin 1) and the open-now label.
        if (userVipType == 1 || userVipType == 2) {//已经开通过vip或年会员
        } else {
            if (vipType == 1) {
                tv_title_opentup_bg.setText(R.string.rank_deco_open_vip_month);
                openupType = 0;
            } else if (vipType == 2) {
                tv_title_opentup_bg.setText(R.string.rank_deco_open_vip_year);
                openupType = 1;
            }
            btn_openup_bg.setText("立即开通");
        }

        // Overrides the block above. Example: userVipType 1 with vipType 2 gives the upgrade title
        // and origin 2, while userVipType 0 with vipType 2 gives origin 1.
        if (userVipType == 1 && vipType == 2) {//月会员
            tv_title_opentup_bg.setText(R.string.rank_deco_update_vip_to_year);
            btn_openup_bg.setText("立即升级");
            openupType = 2;
        }

        HashMap<String, String> params1 = new HashMap<>();
        params1.put("gift_id", String.valueOf(gift_id));
        params1.put("origin", String.valueOf(openupType));
        // Show event id: Z676 for the two background tags; for other tags, Z679 when fromTag is
        // "list", else Z695.
        if (dialogTag.equals("UserCenterBg") || dialogTag.equals("ReaderPageBg")) {
            RDM.stat("event_Z676", params1, ReaderApplication.getApplicationImp());
        } else {
            if (fromTag.equals("list")) {
                RDM.stat("event_Z679", params1, ReaderApplication.getApplicationImp());
            } else {
                RDM.stat("event_Z695", params1, ReaderApplication.getApplicationImp());
            }

        }

    }

    /**
     * Opens the VIP page through JumpActivityUtil with the pay source taken from the arguments.
     */
    protected void goVipMonthly(String paySource) {
        JumpActivityUtil.goOpenVip(getActivity(), paySource);
    }
}

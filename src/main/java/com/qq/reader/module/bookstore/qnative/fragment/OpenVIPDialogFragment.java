/*
 * Shows a membership prompt dialog with an avatar, a nickname, two border images and a month or
 * year tag, all taken from the fragment arguments. onCreate copies the arguments into fields, some
 * of them inherited. onCreateView inflates the layout. initView binds the views and then runs
 * initData, which loads the images, resizes the borders once layout has run and ends in
 * showBackground. showBackground chooses the title, the button text and openupType, then records a
 * statistic. The open button starts PayVipActivity for a result, and onActivityResult passes the
 * returned code and month count to the registered listener before closing the dialog.
 */
package com.qq.reader.module.bookstore.qnative.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.utils.NightModeUtil;
import com.xx.pay.activity.PayVipActivity;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.data.IStatistical;
import com.xx.reader.R;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.rdm.RDM;

import java.util.HashMap;
import java.util.Map;

public class OpenVIPDialogFragment extends OpenupBgDialogFragment implements View.OnClickListener {
    protected ImageView iv_author_avatar;
    protected TextView tv_author_name;
    protected ImageView border_top_iv;
    protected ImageView border_bottom_iv;
    protected String userAvatar;
    protected String userNickame;
    protected String borderId;
    protected String borderTopUrl;
    protected String borderBottomUrl;
    protected double borderTopRatio;
    protected double borderBottomRatio;
    RelativeLayout paragraph_comment_container_rl;
    protected View rl_container_openup;

    /**
     * onActivityResult calls this with the pay page's result code and its "OpenMonth" extra, which
     * is 0 when the extra is absent.
     */
    public interface OnOpenVipReturnListener {
        void onOpenVipReturn(int returnCode, int currentMonth);
    }
    protected OnOpenVipReturnListener onOpenVipReturnListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // goVipMonthly later uses this cached activity as the Intent context.
        activity = getActivity();
        dialogTag = getTag();
        Bundle bundle = getArguments();
        // Without arguments, every field keeps its earlier value.
        if (null != bundle) {
            description = bundle.getString("description");
            // vipType picks the tag and title: 0 means no tag, 1 means monthly and 2 means yearly.
            // userVipType is the user's current level and is compared against it in
            // showBackground.
            vipType = bundle.getInt("vipType");
            userVipType = bundle.getInt("userVipType");
            sourceType = bundle.getInt("sourceType");
            borderId = bundle.getString("borderId");
            fromTag = bundle.getString("tag");
            userAvatar = bundle.getString("userAvatar");
            userNickame = bundle.getString("userNickame");
            borderTopUrl = bundle.getString("borderTopUrl");
            borderBottomUrl = bundle.getString("borderBottomUrl");
            borderTopRatio = bundle.getDouble("borderTopRatio");
            borderBottomRatio = bundle.getDouble("borderBottomRatio");
            // Falls back to "by031" when the key is absent, and is passed to the pay page as
            // "vip_paysource".
            mPaySource = bundle.getString("type_paysource", "by031");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_open_vip_from_paracomment_border, null);
        rl_container_openup = view.findViewById(R.id.rl_container_openup);
        NightModeUtil.addViewMask(getActivity(), rl_container_openup, R.id.rl_container_openup, R.drawable.bg_openup_dialogfragment);
        // Removes the dialog's title area. It runs before the returned view becomes the dialog
        // content.
        getDialog().requestWindowFeature(STYLE_NO_TITLE);
        // Tapping outside the dialog dismisses it.
        getDialog().setCanceledOnTouchOutside(true);
        return view;
    }

    @Override
    protected void initView() {
        paragraph_comment_container_rl = view.findViewById(R.id.paragraph_comment_container_rl);
        tv_title_opentup_bg = view.findViewById(R.id.tv_title_opentup_bg);
        btn_openup_bg = view.findViewById(R.id.btn_openup_bg);
        btn_close_openup_bg = view.findViewById(R.id.btn_close_openup_bg);
        iv_author_avatar = view.findViewById(R.id.iv_author_avatar);
        tv_author_name = view.findViewById(R.id.tv_author_name);
        border_top_iv = view.findViewById(R.id.border_top_iv);
        border_bottom_iv = view.findViewById(R.id.border_bottom_iv);
        btn_openup_bg.setOnClickListener(this);
        btn_close_openup_bg.setOnClickListener(this);
        // initData needs every view above to be bound, so it must run last.
        initData();
    }

    //页面数据展示
    protected void initData() {
        YWImageLoader.displayImageWithConfig(iv_author_avatar, userAvatar, YWImageOptionUtil.getInstance().defaultAvatarCachedConfig());
        tv_author_name.setText(userNickame);
        YWImageLoader.loadImage(border_top_iv, borderTopUrl);
        YWImageLoader.loadImage(border_bottom_iv, borderBottomUrl);
        // Measured height is still 0 before layout, so the resize is posted to run after the
        // container has been measured. For example, a 200 px container gives a bottom border of
        // (int)(200 × 0.58) = 116 px and a top border of 152 px.
        paragraph_comment_container_rl.post(new Runnable() {
            @Override
            public void run() {
                int paragraph_comment_container_height = paragraph_comment_container_rl.getMeasuredHeight();
                ViewGroup.LayoutParams layoutParams = border_bottom_iv.getLayoutParams();
                layoutParams.height = (int) (paragraph_comment_container_height * 0.58f);
                border_bottom_iv.setLayoutParams(layoutParams);
                layoutParams = border_top_iv.getLayoutParams();
                layoutParams.height = (int) (paragraph_comment_container_height * 0.76f);
                border_top_iv.setLayoutParams(layoutParams);
            }
        });
        View month_tag_v = view.findViewById(R.id.month_tag_v);
        // Monthly uses a 29 × 12 dp tag and yearly a 38 × 12 dp tag. Any other vipType leaves the
        // tag as the layout defines it.
        switch(vipType) {
            case 0:
                month_tag_v.setVisibility(View.GONE);
                break;
            case 1:
                month_tag_v.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams params = month_tag_v.getLayoutParams();
                params.height = YWCommonUtil.dpToPx(12.0f);
                params.width = YWCommonUtil.dpToPx(29.0f);
                month_tag_v.setLayoutParams(params);
                month_tag_v.setBackground(getResources().getDrawable(R.drawable.tag_month_gift));
                break;
            case 2:
                month_tag_v.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams params2 = month_tag_v.getLayoutParams();
                params2.height = YWCommonUtil.dpToPx(12.0f);
                params2.width = YWCommonUtil.dpToPx(38.0f);
                month_tag_v.setLayoutParams(params2);
                month_tag_v.setBackground(getResources().getDrawable(R.drawable.tag_year_gift));
                break;
            default:
                break;
        }
        // Runs after the views are bound because it writes into tv_title_opentup_bg and
        // btn_openup_bg.
        showBackground();
    }

    public void setOnOpenVipReturnListener(OnOpenVipReturnListener onOpenVipReturnListener) {
        this.onOpenVipReturnListener = onOpenVipReturnListener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so any result that carries data reaches the listener. A
        // result without data leaves the dialog open.
        if (onOpenVipReturnListener != null && data != null) {
            onOpenVipReturnListener.onOpenVipReturn(resultCode, data.getIntExtra("OpenMonth", 0));
            dismiss();
        }
    }

    /**
     * Request code 20002. When autoCallback is true, the pay page is asked to return after a
     * successful payment, and the result comes back through onActivityResult.
     */
    protected void goVipMonthly(String paySource, boolean autoCallback) {
        Intent intent = new Intent();
        intent.setClass(activity, PayVipActivity.class);
        intent.putExtra("LOCAL_STORE_IN_TITLE", "开通会员");
        intent.putExtra("vip_paysource", paySource);
        intent.putExtra("open_vip_success_need_auto_return", autoCallback);
        startActivityForResult(intent, 20002);
    }

    //背景色样式数据展示
    @Override
    protected void showBackground() {
        // Members at level 1 or 2 keep the layout's texts here, and openupType keeps its prior
        // value. Non-members get an "open" title for vipType 1 (openupType 0) or vipType 2
        // (openupType 1).
        if (userVipType == 1 || userVipType == 2) {

        } else {
            //如果vip类型为会员
            if (vipType == 1) {
                tv_title_opentup_bg.setText("开通会员， 即可使用");
                openupType = 0;
            } else if (vipType == 2) {
                //如果vip类型为年费会员
                tv_title_opentup_bg.setText("开通年费会员， 即可使用");
                openupType = 1;
            }
            btn_openup_bg.setText("立即开通");
        }
        //如果用户vip类型为会员，vip类型为年费会员
        if (userVipType == 1 && vipType == 2) {
            tv_title_opentup_bg.setText("升级年费会员， 即可使用");
            btn_openup_bg.setText("立即升级");
            openupType = 2;
        }
        // collect reads openupType when the binder calls it, not at bind time.
        StatisticsBinder.bind(tv_title_opentup_bg, new IStatistical() {
            @Override
            public void collect(DataSet dataSet) {
                dataSet.put("did", String.valueOf(openupType));
                dataSet.put("dt", "viptype");
            }
        });
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("dt", "viptype");
        dataMap.put("did", String.valueOf(openupType));
        // Exposure event with the same dt and did values as the click event in onClick.
        RDM.stat("event_B477", dataMap, getActivity());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_openup_bg:
                // Opens the pay page with auto-return on, then records the click event with the
                // current openupType.
                goVipMonthly(mPaySource, true);
                Map<String, String> dataMap = new HashMap<String, String>();
                dataMap.put("dt", "viptype");
                dataMap.put("did", String.valueOf(openupType));
                RDM.stat("event_B478", dataMap, getActivity());
                break;
            case R.id.btn_close_openup_bg:
                dismiss();
                break;
            default:
                break;
        }
        // Reported for every click, including ids not handled above.
        EventTrackAgent.onClick(view);
    }
}

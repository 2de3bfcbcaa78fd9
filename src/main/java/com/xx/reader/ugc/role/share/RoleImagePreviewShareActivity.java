/*
 * Shows a single role image in a preview screen and, when share is tapped, turns the role's base
 * info into a share payload for RoleShareUtil. startPreviewActivity packs the image, role id,
 * colour and base info into the Intent. onCreate reads the colour and base info back into fields
 * and binds page and button statistics keyed by the role id. onClickShare depends on those fields
 * having been set in onCreate; without a usable base info, tapping share does nothing.
 */
package com.xx.reader.ugc.role.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.StringRes;

import com.qq.reader.common.imagepicker.activity.ImagePreviewShareActivity;
import com.qq.reader.common.imagepicker.bean.ImageItem;
import com.qq.reader.common.stat.spider.AppStaticButtonStat;
import com.qq.reader.common.stat.spider.AppStaticUtils;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.view.ProgressDialogHelper;
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.xx.reader.ugc.role.bean.RoleMainInfo;
import com.xx.reader.ugc.role.bean.RoleShareBean;
import com.xx.reader.ugc.role.bean.ShareItem;

import java.io.Serializable;
import java.util.ArrayList;

public class RoleImagePreviewShareActivity extends ImagePreviewShareActivity {

    private RoleMainInfo.BaseInfo roleBaseInfo;
    private int shareColor;

    /**
     * Page statistics fields; the role id is read from the launching Intent on every call, so it
     * is null when that extra was never supplied.
     */
    private void addStatParams(DataSet dataSet){
        if (dataSet != null){
            dataSet.put("pdid","role_picture_page");
            dataSet.put("x2","0");
            dataSet.put("x5", AppStaticUtils.buildKeyValueJson("role_id",getIntent().getStringExtra("extra_share_role_id")));
        }
    }

    /**
     * The image list holds exactly the given item, with selected position 0. The activity is
     * started for a result with request code 0 and with no transition animation.
     */
    public static void startPreviewActivity(Activity activity, ImageItem item,String id,int color,
                                            RoleMainInfo.BaseInfo baseInfo) {
        Intent intent = new Intent(activity, RoleImagePreviewShareActivity.class);
        intent.putExtra("selected_image_position", 0);
        ArrayList<ImageItem> imageItems = new ArrayList<>();
        imageItems.add(item);
        intent.putExtra("extra_image_items", imageItems);
        intent.putExtra("extra_from_items", true);
        intent.putExtra("extra_share_role_id", id);
        intent.putExtra("extra_share_color", color);
        intent.putExtra("extra_share_role_base_info", baseInfo);
        activity.startActivityForResult(intent, 0);
        activity.overridePendingTransition(0, 0);
    }

    @Override
    public void onClickShare(ImageItem item) {
        // Any exception while copying fields or starting the share is caught and only printed, so
        // the screen stays open.
        try {
            // Null when the extra was missing or of another type; the tap is then ignored.
            if (roleBaseInfo !=null){
                RoleShareBean bean = new RoleShareBean();
                bean.setColor(shareColor);

                // Each role field is copied by hand into the share item, with the role's icon URL
                // used as the avatar URL.
                ShareItem shareItem =new ShareItem();
                shareItem.setFileInfoList(roleBaseInfo.getFileInfoList());
                shareItem.setAudioText(roleBaseInfo.getAudioText());
                shareItem.setCvName(roleBaseInfo.getCv());
                shareItem.setIntro(roleBaseInfo.getIntro());
                shareItem.setNickname(roleBaseInfo.getNickname());
                shareItem.setSex(roleBaseInfo.getSex());
                shareItem.setCbid(roleBaseInfo.getCbid());
                shareItem.setShareQurl(roleBaseInfo.getShareQurl());
                shareItem.setShareRoleImgHeight(roleBaseInfo.getShareRoleImgHeight());
                shareItem.setShareRoleImgWidth(roleBaseInfo.getShareRoleImgWidth());
                shareItem.setShareRoleImgUrl(roleBaseInfo.getShareRoleImgUrl());
                shareItem.setShareUnlockPercent(roleBaseInfo.getShareUnlockPercent());
                shareItem.setAvatarUrl(roleBaseInfo.getIconUrl());
                shareItem.setRoleId(roleBaseInfo.getRoleId());
                shareItem.setUserIconUrl(roleBaseInfo.getUserIconUrl());
                bean.setShareItem(shareItem);

                RoleShareUtil.INSTANCE.startRoleShare(0,this,bean);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void showProgress(@StringRes int resId) {
         ProgressDialogHelper.show(this,resId);
    }

    @Override
    public void onUserInteraction() {
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to 0 when the caller did not pass a colour.
        shareColor = getIntent().getIntExtra("extra_share_color",0);
        // The instanceof check covers both an absent extra (null) and an unexpected type, leaving
        // roleBaseInfo null.
        Serializable serializable = getIntent().getSerializableExtra("extra_share_role_base_info");
        if (serializable instanceof RoleMainInfo.BaseInfo){
            roleBaseInfo = (RoleMainInfo.BaseInfo) serializable;
        }


        // Page parameters are supplied through a callback, so addStatParams runs whenever the
        // binder asks for them.
        StatisticsBinder.bindActivityPage(RoleImagePreviewShareActivity.this, set -> addStatParams(set));
        StatisticsBinder.bindStatistical(shareButton,new AppStaticButtonStat("share",AppStaticUtils.buildKeyValueJson("role_id",getIntent().getStringExtra("extra_share_role_id"))));

    }


}

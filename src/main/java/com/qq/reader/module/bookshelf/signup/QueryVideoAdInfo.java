/*
 * Carries reward video-ad settings parsed from a server JSON object, and maps the reward type to
 * icon sizes and view backgrounds. The constructor reads every field with opt* calls, so an absent
 * key gives 0, an empty string, or -1 for the ad platform instead of throwing. The static helpers
 * take a reward type and resolve pixel sizes from dimension resources through the application
 * instance, so they can run only once the application exists. CheckInVideoAdInfo reuses these
 * fields and overwrites the button text after this constructor has run.
 */
package com.qq.reader.module.bookshelf.signup;

import android.view.View;
import android.widget.ImageView;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.xx.pay.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.imageloader.YWImageLoader;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 查询视频广告信息
 */

public class QueryVideoAdInfo implements Serializable {
    protected int rewardType;
    protected String bookicon;
    protected String btnText;
    protected int loadAdPlatform;
    protected String typeName;
    protected String unCheckBtnTxt;
    protected String adid;
    protected String tencentExperimentId;

    protected String bid ;

    public QueryVideoAdInfo(JSONObject obj) {
        rewardType = obj.optInt("type");
        typeName = obj.optString("typeName");
        bookicon = obj.optString("icon");
        btnText = obj.optString("adTxt");
        unCheckBtnTxt = obj.optString("unCheckBtnTxt");
        // Falls back to -1 rather than 0 when the key is absent.
        loadAdPlatform = obj.optInt("loadAdPlatform",-1);
        tencentExperimentId = obj.optString("tencentExperimentId");

        bid = obj.optString("bid");
        adid = obj.optString("adId");
    }

    /**
     * Leaves every field at its Java default: strings are null and ints are 0, so loadAdPlatform
     * is 0 here rather than the -1 the JSON constructor uses.
     */
    public QueryVideoAdInfo() {
        
    }


    /**
     * Type 2 resolves common_dp_54 and type 5 resolves common_dp_51. Types 0, 1 and 4 and any
     * unknown type all resolve common_dp_30. getDimension returns a float, and the cast truncates
     * it to whole pixels.
     */
    public static int getIconHeight(int rewardType){
        int height = 0;
        switch (rewardType){
            case 0:
                height = (int)ReaderApplication.getApplicationImp().getResources().getDimension(R.dimen.common_dp_30);
                break;
            case 2:
                height = (int)ReaderApplication.getApplicationImp().getResources().getDimension(R.dimen.common_dp_54);
                break;
            case 1:
            case 4:
                height = (int)ReaderApplication.getApplicationImp().getResources().getDimension(R.dimen.common_dp_30);
                break;
            case 5:
                height =(int) ReaderApplication.getApplicationImp().getResources().getDimension(R.dimen.common_dp_51);
                break;
            default:
                height = (int)ReaderApplication.getApplicationImp().getResources().getDimension(R.dimen.common_dp_30);
                break;
        }

        return height ;
    }
    /**
     * This is the width counterpart of getIconHeight. Type 2 uses common_dp_40 and type 5 uses
     * common_dp_43, so icons of those types are not square. Every other type uses common_dp_30,
     * the same value the height uses for it, so those icons come out square.
     */
    public static int getIconWidth(int rewardType){
        int width = 0;
        switch (rewardType){
            case 0:
                width = (int)ReaderApplication.getApplicationImp().getResources().getDimension(R.dimen.common_dp_30);
                break;
            case 2:
                width = (int)ReaderApplication.getApplicationImp().getResources().getDimension(R.dimen.common_dp_40);
                break;
            case 1:
            case 4:
                width = (int)ReaderApplication.getApplicationImp().getResources().getDimension(R.dimen.common_dp_30);
                break;
            case 5:
                width =(int) ReaderApplication.getApplicationImp().getResources().getDimension(R.dimen.common_dp_43);
                break;
            default:
                width = (int)ReaderApplication.getApplicationImp().getResources().getDimension(R.dimen.common_dp_30);
                break;
        }

        return width ;
    }

    /**
     * Styles the icon and its container by reward type. Type 0 clears the icon background and puts
     * reward_limit_free on the container. Type 2 loads the book icon with a radius-4 rounded gray
     * config and sets backgrounds on both views. Type 5 only clears the icon background, and all
     * other types leave both views untouched. adInfo is dereferenced for every type, so it must be
     * non-null.
     */
    public static void setIcon(QueryVideoAdInfo adInfo, final ImageView icon, View background){
        int rewardType = adInfo.getRewardType();
        switch (rewardType){
            case 0:
                icon.setBackground(null);
                background.setBackgroundResource(com.xx.reader.R.drawable.reward_limit_free);
                break;
            case 2:
                YWImageLoader.displayImageWithConfig(icon, adInfo.getBookicon(), YWImageOptionUtil.getInstance().roundedGrayConfigWithRadius(4));
                icon.setBackgroundResource(com.xx.reader.R.drawable.checkin_btn_bg_vip);
                background.setBackgroundResource(com.xx.reader.R.drawable.reward_limit_free);
                break;
            case 5:
                icon.setBackground(null);
                break;
            default:
                break;
        }
    }

    public int getLoadAdPlatform() {
        return loadAdPlatform;
    }

    public String getTencentExperimentId() {
        return tencentExperimentId;
    }

    public String getBid() {
        return bid;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getBookicon() {
        return bookicon;
    }

    public int getRewardType() {
        return rewardType;
    }

    public String getBtnText() {
        return btnText;
    }

    public String getUnCheckBtnTxt() {
        return unCheckBtnTxt;
    }

    public String getAdid() {
        return adid;
    }

    public String getGdtid() {
        return "";
    }
}

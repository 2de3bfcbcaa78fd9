/*
 * Extends the base request with a category id, a book id and three flags for native, non-reward
 * ads. The defaults are autoplay on, SDK-rendered video container on and no network warning
 * dialog, so a caller sets only what differs. The single-argument constructor leaves cateId and
 * bookId null, while the three-argument one fills both. The position and UUID still come from the
 * base constructor.
 */
package com.ixlefen.cooperate.adsdk.model.request;

import java.io.Serializable;

/**
 * 原生广告(非激励)的加载请求参数
 */
public class NativeAdRequestParam extends AdRequestParam implements Serializable {

    protected String cateId;//分类id
    protected String bookId;//书籍id
    /**
     * true means autoplay and false means manual play; it stays true unless
     * setVideoPlayPolicyAuto(false) is called.
     */
    protected boolean videoPlayPolicyAuto = true; //视频广告有两种播放策略，自动/手动，默认是自动播放
    /**
     * When true the SDK renders the container and fits the video size; when false the host app
     * does both.
     */
    protected boolean videoAdContainerRenderSdk = true; //视频广告容器渲染类型，true:sdk负责渲染容器以及适配视频尺寸，false:宿主app负责渲染容器以及适配视频尺寸,默认值true
    protected boolean showNetWarnDialog = false; //是否弹出网络提示弹框

    public NativeAdRequestParam(long adPosition) {
        super(adPosition);
    }

    /**
     * 获取书籍id
     */
    public String getBookId() {
        return bookId;
    }

    /**
     * 获取分类id
     */
    public String getCateId() {
        return cateId;
    }

    /**
     * 获取非WIFI是否弹出提示标识位
     */
    public boolean isShowNetWarnDialog() {
        return showNetWarnDialog;
    }

    /**
     * 获取视频广告容器是否由sdk负责渲染
     */
    public boolean isVideoAdContainerRenderSdk() {
        return videoAdContainerRenderSdk;
    }

    /**
     * 获取视频播放策略，true:自动播放，false:手动播放
     */
    public boolean isVideoPlayPolicyAuto() {
        return videoPlayPolicyAuto;
    }

    /**
     * 设置非WIFI是否弹出提示
     *
     * @param showNetWarnDialog 是否弹窗提示，true：弹窗提示，false：不弹窗提示
     */
    public void setShowNetWarnDialog(boolean showNetWarnDialog) {
        this.showNetWarnDialog = showNetWarnDialog;
    }

    /**
     * 设置视频广告容器渲染类型
     */
    public void setVideoAdContainerRenderSdk(boolean videoAdContainerRenderSdk) {
        this.videoAdContainerRenderSdk = videoAdContainerRenderSdk;
    }

    /**
     * 设置视频播放策略，是否为自动播放
     */
    public void setVideoPlayPolicyAuto(boolean videoPlayPolicyAuto) {
        this.videoPlayPolicyAuto = videoPlayPolicyAuto;
    }

    @Override
    public String toString() {
        // Starts with the base class label "AdRequestParam{" and leaves out uuid and loadType, so
        // these logs can't tell the request type or instance apart.
        StringBuilder stringBuilder = new StringBuilder()
                .append("AdRequestParam{")
                .append("adPosition=").append(adPosition).append(", ")
                .append("cateId='").append(cateId).append('\'').append(", ")
                .append("bookId='").append(bookId).append('\'').append(", ")
                .append("videoPlayPolicyAuto='").append(videoPlayPolicyAuto).append('\'').append(", ")
                .append("videoAdContainerRenderSdk='").append(videoAdContainerRenderSdk).append('\'').append(", ")
                .append("showNetWarnDialog='").append(showNetWarnDialog).append('\'')
                .append("}");
        return stringBuilder.toString();
    }

    /**
     * Stores cateId and bookId as given, so null values pass through unchanged.
     */
    public NativeAdRequestParam(long adPosition, String cateId, String bookId) {
        super(adPosition);
        this.cateId = cateId;
        this.bookId = bookId;
    }

}

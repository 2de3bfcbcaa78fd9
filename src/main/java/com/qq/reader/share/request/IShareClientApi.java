package com.qq.reader.share.request;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.qq.reader.share.ShareRequestAction;

import java.util.List;

/**
 * 分享模块供外部使用的服务接口
 */
public interface IShareClientApi extends IProvider {

    /**
     * 获取分享dialog
     *
     * @param context 上下文
     * @param action  请求数据
     */
    public IShareDialog createShareDialog(@NonNull Activity context, @NonNull ShareRequestAction action);

    /**
     * 获取分享的dialog
     * @param context 上下文
     * @param action 请求数据
     * @param shareWays 分享路径（非必传）
     * @param adapter 外部适配代理（非必传）
     * @param callback 分享方式点击的回调（非必传）
     */
    public IShareDialog createShareDialogWithOptions(@NonNull Activity context, @NonNull ShareRequestAction action, @Nullable List<Integer> shareWays,
                                                     @Nullable IShareDlgAdapter adapter, @Nullable OnShareWayClickListener callback);
}

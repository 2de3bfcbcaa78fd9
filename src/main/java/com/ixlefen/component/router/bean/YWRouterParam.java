/*
 * Mutable holder for the settings YWRouter.navigate needs besides the Intent's extras, flags and
 * action. Defaults of -1 mark the animations and request code as unset. The default timeout of 300
 * passes navigate's positive-timeout check, so it is applied unless changed. When both path and
 * uri are set, navigation uses path.
 */
package com.ixlefen.component.router.bean;

import android.content.Context;
import android.net.Uri;

import com.alibaba.android.arouter.facade.callback.NavigationCallback;

/**
 * 路由参数存放
 */
public class YWRouterParam {
    //路由路径，优先使用路由path
    public String path;
    //页面打开的uri
    public Uri uri;
    /**
     * 页面打开的flags
     */
    private int flags = -1;

    /**
     * 跳转时动画
     */
    private int enterAnim = -1;
    /**
     * 跳转时动画
     */
    private int exitAnim = -1;

    /**
     * 跳转时的requestCode
     */
    private int requestCode = -1;

    /**
     * 跳转时超时时间
     */
    private int timeout = 300;

    /**
     * Given to Postcard.setTag only when it is non-null.
     */
    private Object tag;

    /**
     * 跳转时回调
     */
    private NavigationCallback callback;
    /**
     * 是否使用绿色通道
     */
    private boolean greenChannel;

    /**
     * 跳转启动页面的context
     */
    private Context context;


    public Context getContext() {
        return context;
    }

    public int getEnterAnim() {
        return enterAnim;
    }

    public int getExitAnim() {
        return exitAnim;
    }

    public boolean isGreenChannel() {
        return greenChannel;
    }

    public NavigationCallback getCallback() {
        return callback;
    }

    public String getPath() {
        return path;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public Object getTag() {
        return tag;
    }

    public int getTimeout() {
        return timeout;
    }

    public Uri getUri() {
        return uri;
    }

    public void setPath(String path) {
        this.path = path;
    }

}

/*
 * Service contract, obtained through ARouter as an IProvider, through which shared code reaches
 * app-level features. These include activity skinning and lifecycle hooks, fragment setup, URI
 * jumps, permission checks, event receivers, JSON commands, cache clearing and version info.
 */
package com.qq.reader.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.common.receiver.EventReceiver;
import com.tencent.theme.ISkinnableActivityProcessor;

import org.json.JSONException;
import org.json.JSONObject;

public interface IAppClientApi extends IProvider {

    ISkinnableActivityProcessor getSkinnableActivityProcessor(Activity activity);

    /**
     * Receives an activity's result callback, with its request code, result code and data Intent,
     * so the implementation can act on it.
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    boolean isInitialized();

    void initFragmentHandler(boolean actionEnable, boolean isPadCanUseFragment, Handler handler, Fragment wrapper);

    void jumpToActivity(Activity activity, String uri, String host, JumpActivityParameter parameter);

    boolean checkPermission(Context context, String permission, String tips);

    void registerEventReceiver(EventReceiver eventReceiver);

    /**
     * Implementations write their output into the caller's result object and may throw
     * JSONException while reading the command or filling that object.
     */
    void handleJsonCommand(String jsonCommand, JSONObject result) throws JSONException;

    void clearCache();

    Bitmap drawableToBitmap(Drawable drawable);

    void attachViewToFragment(View rootView, Fragment wrapper);

    String getAppVersion();

    /** The uin the app uses while no account is signed in. */
    String getDefaultUin();

    /**
     * Gives the event receiver tied to the given fragment wrapper.
     */
    EventReceiver getEventReceiver(Fragment wrapper);

    void onActivityCreated(Activity activity);

    void onActivityDestroyed(Activity activity);
}

/*
 * Connects the H5 pages of the virtual character feature to native actions. These are: leaving the
 * transfer page for home, starting story creation or image setup through the IVirtualCharacterApi
 * router service, posting group and chat changes on LiveDataBus, and opening web links in the
 * system browser. createStory needs login; when the user is logged out inside a
 * ReaderBaseActivity, it waits until login finishes. createStory and setMyImage print JSON parse
 * failures and do nothing else.
 */
package com.qq.reader.common.web.js;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.component.offlinewebview.web.core.JsBridge;
import com.qq.reader.login.client.api.define.LoginManager;
import com.xx.reader.launch.CloudSwitchConfig;
import com.xx.reader.virtualcharacter.api.IVirtualCharacterApi;
import com.xx.reader.virtualcharacter.bean.ChatInfoUpdatedBean;
import com.ixlefen.baseutil.ext.JsonUtilKt;
import com.ixlefen.baseutil.livedatabus.LiveDataBus;
import com.ixlefen.component.router.YWRouter;

import org.json.JSONException;
import org.json.JSONObject;

public class JSVirtualCharacter extends JsBridge.JsHandler {
    private Activity activity;

    public JSVirtualCharacter(Activity activity) {
        this.activity = activity;
    }

    /**
     * 关闭搓搓的中转页
     */
    public void closeTransferBoard() {
        if (activity != null) {
            // The cloud switch decides between the new and the old home page, and the activity is
            // finished in both cases.
            if (CloudSwitchConfig.isNewHomeEnabled()) {
                JumpActivityUtil.goNewHome(activity, null);
            } else {
                JumpActivityUtil.goHome(activity, null);
            }
            activity.finish();
        }
    }

    /**
     * 创建故事
     */
    public void createStory(final String json) {
        Logger.i("JSVirtualCharacter", "[createStory] json =" + json, true);
        // When the user is logged out inside a ReaderBaseActivity, the call registers a next task
        // that calls createStory again with the same json when onNextStep fires, then starts login
        // and returns. Outside a ReaderBaseActivity the login check is skipped.
        if (!LoginManager.isLogin() && activity instanceof ReaderBaseActivity) {
            Logger.e("JSVirtualCharacter", "[createStory] not login.", true);
            ((ReaderBaseActivity) activity).setLoginNextTask(new ILoginNextTask() {
                @Override
                public void onNextStep(int what) {
                    createStory(json);
                }
            });

            ((ReaderBaseActivity) activity).startLogin();
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            // A missing callback or characterId becomes an empty string instead of failing; only
            // malformed JSON reaches the catch.
            String callbackId = jsonObject.optString("callback"); //js回调方法
            String sourceType = jsonObject.optString("characterId"); //搓搓的角色id
            YWRouter.getService(IVirtualCharacterApi.class).startCreateStory(activity, 60018, callbackId,
                    sourceType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void dissolveGroup(String json) {
        // The json argument is ignored, and every call posts true on the group-dissolved channel.
        LiveDataBus.getInstance().with("virtual_character:chat_group_dissolved", Boolean.class).postValue(Boolean.valueOf(true));
    }

    /**
     * 通知聊天信息已更新
     */
    public void notifyChatInfoUpdated(String json) {
        // If the conversion returns null, nothing is posted.
        ChatInfoUpdatedBean chatInfoUpdatedBean = JsonUtilKt.jsonToObject(json, ChatInfoUpdatedBean.class);
        if (chatInfoUpdatedBean != null) {
            LiveDataBus.getInstance().with("virtual_character:chat_info_updated_event", ChatInfoUpdatedBean.class)
                    .postValue(chatInfoUpdatedBean);
        }
    }

    /**
     * 进入系统浏览器打开
     *
     * @param url 浏览器地址
     */
    public void openWithSystemBrowser(String url) {
        Logger.i("JSVirtualCharacter", "[openWithSystemBrowser] url =" + url);
        try {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            // Only http and https links reach the system. Any other scheme is logged and dropped,
            // including the null scheme of a relative or empty url.
            if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                Logger.e("JSVirtualCharacter", "[openWithSystemBrowser] unsupported scheme: " + scheme);
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // CATEGORY_BROWSABLE limits matching to activities that accept links opened from a
            // browser.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置自己的形象
     *
     * @param json json参数
     */
    public void setMyImage(String json) {
        Logger.i("JSVirtualCharacter", "setMyImage json =" + json, true);
        try {
            JSONObject jsonObject = new JSONObject(json);
            String callbackId = jsonObject.optString("callback");
            // A missing gender or fromType is read as 0 by optInt.
            int gender = jsonObject.optInt("gender");
            int fromType = jsonObject.optInt("fromType");

            YWRouter.getService(IVirtualCharacterApi.class).startSetMyImage(activity,
                    60017, gender, fromType, callbackId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}

/*
 * Turns card-plugin URLs with the actions main, series and detail into launches of
 * CardPluginLauncher. With a userId parameter, each action opens that user's page; without one,
 * only series is handled, for the logged-in user or after login. parserURL returns false for
 * actions it does not handle and, for series and detail, when the numeric id is missing or not a
 * number.
 */
package com.qq.reader.common.qurl.impl;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.login.LoginCallback;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.qurl.URLServer;
import com.cydanex.ShadowFailureHandler;
import com.cydanex.plugin.card.CardPluginLauncher;
import com.tencent.shadow.dynamic.host.EnterCallback;

import java.util.List;

public class URLServerOfKapai extends URLServer {
    private final String mainTabKey = "main";
    private final String seriesTabKey = "series";
    private final String detailTabKey = "detail";

    public URLServerOfKapai(Activity activity, String url, String uuid) {
        super(activity, url, uuid);
    }

    @Override
    public void initValidActions(List<String> params) {
        params.add(mainTabKey);
        params.add(detailTabKey);
        params.add(seriesTabKey);
    }

    @Override
    public boolean parserURL() throws Exception {
        String userId = "";
        if(null != getParameterMap()){
            userId = getParameterMap().get("userId");
        }
        String tabId = getServerAction();
        if(!TextUtils.isEmpty(userId)){
            if(mainTabKey.equalsIgnoreCase(tabId)){
                // Only a failed launch does anything, and that is left to ShadowFailureHandler.
                CardPluginLauncher.openMain(userId, new EnterCallback() {
                    @Override public void onEnterComplete() { }

                    @Override public void onShowLoadingView(View loadView) { }

                    @Override public void onCloseLoadingView() { }

                    @Override public void onFailed(String reason) {
                        ShadowFailureHandler.handleEnterFailed();
                    }
                });
            }else if(seriesTabKey.equalsIgnoreCase(tabId)){
                return openSeries(getBindActivity(),userId);
            }else if(detailTabKey.equalsIgnoreCase(tabId)){
                int cardId = 0;
                try {
                    // A missing or non-numeric cardId leaves 0, which is then treated as invalid.
                    cardId = Integer.parseInt(getParameterMap().get("cardId"));
                }catch (Exception e){}
                if(cardId == 0)return false;
                CardPluginLauncher.openCardDetail(userId,cardId,0,null,null, null);
            }else{
                return false;
            }
            // Main and detail count as handled once the launch is requested, whatever its outcome.
            return true;
        }

        if(seriesTabKey.equalsIgnoreCase(tabId)){
            if(LoginManager.isLoggedIn()){
                // The result of openSeries is ignored here, so a bad sid still returns true.
                openSeries(getBindActivity(),LoginManager.getLoginUser().getUserId());
                return true;
            }else{
                try{
                    // If the bound activity is not a ReaderBaseActivity, the cast throws, the
                    // error is only printed, and the method still reports the URL as handled.
                    ReaderBaseActivity baseActivity = (ReaderBaseActivity) getBindActivity();
                    baseActivity.setLoginNextTask(new LoginCallback() {
                        @Override public void onLoginResult(int resultCode) {
                            // Runs after login without checking resultCode and reads the user from
                            // LoginManager.
                            openSeries(baseActivity,LoginManager.getLoginUser().getUserId());
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }
                return true;
            }
        }
        return false;
    }

    private boolean openSeries(Activity activity, String userId){
        try {
            // A missing or non-numeric sid makes this return false.
            int sid = Integer.parseInt(getParameterMap().get("sid"));
            CardPluginLauncher.openSeries(userId,sid,"",null);
            return true;
        }catch (Exception e){}
        return false;
    }

}

/*
 * Routed share service that sends a ShareRequestData to a target chosen by its display mode, then
 * records analytics. Modes 0 and 1 go to WXShareManager (timeline; or session, or shareByType when
 * a mini-app type is set). Modes 2 and 3 go to QQShareManager, mode 4 launches WeiboShareActivity,
 * and mode 5 builds plain text for BookSnsComm. The title, when present, goes into the event map
 * as "tid" and is passed with each reported event. commitEvents runs after the switch for every
 * mode, including unlisted ones that dispatch nothing.
 */
package com.qq.reader.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.qq.reader.cservice.sns.BookSnsComm;
import com.qq.reader.cservice.sns.qq.QQShareManager;
import com.qq.reader.share.server.api.IShareServerApi;
import com.qq.reader.share.server.api.MiniAppShareEnum;
import com.qq.reader.share.server.api.ShareRequestData;
import com.qq.reader.share.server.api.ShareServerRuntime;
import com.qq.reader.util.ShareServerUtil;
import com.qq.reader.weiboapi.WeiboShareActivity;
import com.qq.reader.wxapi.WXShareManager;

import java.util.HashMap;
import java.util.Map;

@Route(path = "/share_server/api")
public class ShareServerApiImpl implements IShareServerApi {
    @Override
    public void share(Activity activity, ShareRequestData requestData, ShareListener listener) {
        Map<String, String> dataMap = new HashMap<>();
        if (!TextUtils.isEmpty(requestData.getTitle())) {
            dataMap.put("tid", requestData.getTitle());
        }
        switch (requestData.getDisplayMode()) {
            case 0:
                WXShareManager.getInstance(activity).shareToTimeline(activity, requestData, listener);
                // Each mode reports its own event names; modes 0 and 1 both also report event_B37.
                ShareServerRuntime.getRdm().reportEvent("event_B37", dataMap, activity);
                ShareServerRuntime.getRdm().reportEvent("event_A114", dataMap, activity);
                break;
            case 1:
                // With a mini-app type set, the listener is not passed on, so this branch gives it
                // no callback.
                if (requestData.getMiniAppShareType() != MiniAppShareEnum.NONE) {
                    WXShareManager.getInstance(activity).shareByType(activity, requestData);
                } else {
                    WXShareManager.getInstance(activity).shareToSession(activity, requestData, listener);
                }
                ShareServerRuntime.getRdm().reportEvent("event_A119", dataMap, activity);
                ShareServerRuntime.getRdm().reportEvent("event_B37", dataMap, activity);
                break;
            case 2:
                QQShareManager.share(activity, requestData, listener);
                ShareServerRuntime.getRdm().reportEvent("event_A115", dataMap, activity);
                break;
            case 3:
                ShareServerUtil.isAppExist(activity, "com.tencent.mobileqq");
                QQShareManager.share(activity, requestData, listener);
                ShareServerRuntime.getRdm().reportEvent("event_A116", dataMap, activity);
                break;
            case 4:
                Intent intent = new Intent(activity, WeiboShareActivity.class);
                // The request and the listener are handed over as intent extras built by
                // getShareBundle.
                intent.putExtras(WeiboShareActivity.getShareBundle(activity, requestData, listener));
                activity.startActivity(intent);
                ShareServerRuntime.getRdm().reportEvent("event_A118", dataMap, activity);
                break;
            case 5:
                // Text is the source name followed by the text plus a space, with no separator
                // between them; e.g. source "Book" and text "Intro" give "BookIntro ".
                String text = "";
                if (!TextUtils.isEmpty(requestData.getSourceName())) {
                    text = text + requestData.getSourceName();
                }
                if (!TextUtils.isEmpty(requestData.getText())) {
                    text = text + requestData.getText() + " ";
                }
                if (!TextUtils.isEmpty(requestData.getImageUrl())) {
                    // With an image, the summary is appended to the text as the caption; e.g.
                    // "BookIntro " and summary "S" give "BookIntro S".
                    String url = text;
                    if (!TextUtils.isEmpty(requestData.getSummary())) {
                        url = text + requestData.getSummary();
                    }
                    BookSnsComm.shareImageWithText(activity, requestData.getImageUrl(), url);
                    break;
                } else if (!TextUtils.isEmpty(requestData.getSummary())) {
                    BookSnsComm.shareTextWithSummary(activity, text, requestData.getSummary());
                    break;
                } else {
                    BookSnsComm.shareText(activity, text);
                    break;
                }
        }
        // Flushes the events reported above, using the same map.
        ShareServerRuntime.getRdm().commitEvents(dataMap, activity);
    }

    @Override
    public void init(Context context) {
    }
}

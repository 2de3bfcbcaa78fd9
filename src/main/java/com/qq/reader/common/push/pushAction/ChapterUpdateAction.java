/*
 * Runs when a chapter-update push of notify or silent type arrives. It saves the push time, keeps
 * the push's stat fields, and starts a FollowNewContent query with this object as its listener. It
 * then reports a "push_do_following" stat. The stat is sent as soon as the query starts, not when
 * a result comes back.
 */
package com.qq.reader.common.push.pushAction;

import android.content.Context;

import com.qq.reader.appconfig.Config;
import com.qq.reader.common.push.PushHandle;
import com.qq.reader.common.push.PushStatUtil;
import com.qq.reader.cservice.bookfollow.FollowNewContent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChapterUpdateAction extends MsgAction implements FollowNewContent.FollowNewContentListener {
    private Map<String, String> statParams;

    public ChapterUpdateAction(Context context) {
        super(context);
    }

    @Override
    public void handleMessage(JSONObject jSONObject) {
        try {
            if (PushHandle.MSG_TYPE_NOTIFY.equals(this.msgType) || PushHandle.MSG_TYPE_SILENT.equals(this.msgType)) {
                Config.UserConfig.setLastChapterUpdatePushTime(getContext(), System.currentTimeMillis());
                // The parsed stat fields are kept in statParams so the stat report below can reuse
                // them.
                this.statParams = PushStatUtil.parseStatFromJson(jSONObject);
                FollowNewContent followNewContent = new FollowNewContent(getContext());
                followNewContent.setListener(this);
                followNewContent.queryNewContent(jSONObject, null);
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("handle", "end");
                // This putAll runs after "handle" is set, so a "handle" key in the push's stat
                // fields replaces "end".
                hashMap.putAll(this.statParams);
                PushStatUtil.reportStat(getContext(), "push_do_following", hashMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onQueryNewResult(int i, Object obj, int i2) {

    }
}

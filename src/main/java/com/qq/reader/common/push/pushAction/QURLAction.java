/*
 * Turns a push that carries a target URL into either a system notification or a direct activity
 * launch, chosen by the message type. Other types do nothing. A missing URL falls back to the main
 * page at the saved tab. Personalized pushes pass a once-a-day gate before either branch runs.
 */
package com.qq.reader.common.push.pushAction;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.qq.reader.TypeContext;
import com.qq.reader.appconfig.Config;
import com.qq.reader.common.push.PushHandle;
import com.qq.reader.common.push.PushStatUtil;
import com.qq.reader.common.push.platform.ywpush.YWPushStat;
import com.qq.reader.common.utils.Utility;
import com.xx.pay.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class QURLAction extends MsgAction {
    /**
     * This "yyyyMMdd" pattern makes the daily gate a plain comparison of day strings in the
     * device's default time zone.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

    public QURLAction(Context context) {
        super(context);
    }

    private String buildDefaultUrl() {
        return "uniteqqreader://nativepage/client/main?tabIndex=" + Config.UserConfig.getMainTabIndex(getContext());
    }

    @Override
    public void handleMessage(JSONObject jSONObject) {
        if (jSONObject != null) {
            jSONObject.optLong("time");
            String message = jSONObject.optString("message");
            String title = jSONObject.optString("title");
            String qurl = jSONObject.optString("qurl");
            int optInt = jSONObject.optInt("personalize");
            String stat = jSONObject.optString("stat");
            String pushStat = jSONObject.optString("pushstat");
            if (qurl == null || qurl.length() == 0) {
                qurl = buildDefaultUrl();
            }
            // The gate runs before the type branch, so a personalized click message also checks
            // and uses up the day's slot.
            if (optInt == 1) {
                // personalized pushes are shown at most once a day
                String lastDate = Config.UserConfig.getPersonalizePushDate(getContext());
                String strFormat = this.dateFormat.format(new Date());
                if (!TextUtils.isEmpty(lastDate) && lastDate.equals(strFormat)) {
                    return;
                }
                // The date is saved before anything is shown, so a second personalized push on the
                // same day returns early at the check above.
                Config.UserConfig.setPersonalizePushDate(getContext(), strFormat);
            }
            if (PushHandle.MSG_TYPE_NOTIFY.equals(this.msgType)) {
                showNotification(title, message, qurl, stat, pushStat);
            } else if (PushHandle.MSG_TYPE_CLICK.equals(this.msgType)) {
                Intent intent = new Intent();
                intent.putExtra("origin", "event_Z698");
                intent.putExtra("origin2", stat);
                intent.setClass(getContext(), TypeContext.class);
                // FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TOP
                intent.setFlags(335544320);
                intent.setData(Uri.parse(qurl));
                // The push stat goes onto the launch intent so the opened page can report it under
                // the action "bookqurl".
                PushStatUtil.putStatExtras(intent, pushStat, "bookqurl");
                getContext().startActivity(intent);
            }
        }
    }

    public void showNotification(String title, String message, String qurl, String stat, String pushStat) {
        Map<String, String> map;
        // The URL's hash is used as both the notification id and the PendingIntent request code.
        // Two pushes with the same URL therefore replace each other.
        int hashCode = qurl.hashCode();
        if (qurl.startsWith("unitexxreader://") || (message != null && message.length() != 0)) {
            NotificationManager notificationManager = (NotificationManager) getContext().getSystemService("notification");
            Intent intent = new Intent();
            // When called from handleMessage, stat comes from optString and is never null, so this
            // block runs. A direct caller that passes null skips the origin extras and the show
            // stats.
            if (stat != null) {
                map = new HashMap<>();
                map.put("origin", stat);
                RDM.stat("event_Z697", map, ReaderApplication.getApplicationImp());
                intent.putExtra("origin", "event_Z698");
                intent.putExtra("origin2", stat);
                HashMap map2 = new HashMap();
                map2.put("qr_push_stat", pushStat);
                map2.put("qr_push_action", "bookqurl");
                PushStatUtil.putStatExtras(intent, pushStat, "bookqurl");
                PushStatUtil.reportStat(getContext(), "push_show_notification", map2);
            }
            NotificationCompat.Builder builder = Utility.createNotificationBuilder(getContext().getApplicationContext());
            // An empty title falls back to the app name.
            if (title == null || title.length() == 0) {
                builder.setContentTitle(ReaderApplication.getApplicationImp().getString(R.string.app_name));
            } else {
                builder.setContentTitle(title);
            }
            builder.setContentText(message);
            intent.setClass(getContext(), TypeContext.class);
            intent.setFlags(335544320);
            intent.setData(Uri.parse(qurl));
            // The push message is present only if setPushMessage was called. Without it, the shown
            // report and the pass-through extras are skipped.
            if (this.pushMessage != null) {
                YWPushStat.reportNotificationShown(getContext(), this.pushMessage);
                YWPushStat.putPassThroughExtras(intent, this.pushMessage);
            }
            // 134217728 = PendingIntent.FLAG_UPDATE_CURRENT
            builder.setContentIntent(PendingIntent.getActivity(getContext(), hashCode, intent, 134217728));
            notificationManager.notify(hashCode, builder.build());
        }
    }
}

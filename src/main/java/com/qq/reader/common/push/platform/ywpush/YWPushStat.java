/*
 * Reports pass-through notification events to the push SDK or to RDM. putPassThroughExtras stores
 * the type pushsdk and the message in an Intent. When those extras come back as a Bundle,
 * handlePassThrough reads the type and either tells the SDK of the click or sends the named RDM
 * event. reportNotificationShown tells the SDK that a pass-through notification was shown.
 */
package com.qq.reader.common.push.platform.ywpush;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixlefen.component.rdm.RDM;
import com.ixlefen.push.YWPushSDK;
import com.ixlefen.push.message.YWPushMessage;

import java.io.Serializable;

public class YWPushStat {

    /**
     * @param passThroughBundle @see putPassThroughExtras
     */
    public static void handlePassThrough(Context context, Bundle passThroughBundle){
        if (context != null && passThroughBundle != null){
            String passThroughType = passThroughBundle.getString("stat_passthrough_type");
            // A missing or empty type, or one that is neither pushsdk nor rdm, reports nothing.
            if(!TextUtils.isEmpty(passThroughType)){
                if("pushsdk".equals(passThroughType)) {
                    Serializable pushMessageObj = passThroughBundle.getSerializable("stat_passthrough_pushmessage");
                    // A missing message, or one of another class, is skipped without a report.
                    if(pushMessageObj instanceof YWPushMessage){
                        YWPushSDK.onPassThroughNotificationClicked(context, (YWPushMessage) pushMessageObj);
                    }
                } else if ("rdm".equals(passThroughType)) {
                    String rdmevent = passThroughBundle.getString("stat_passthrough_rdmevent");
                    if(!TextUtils.isEmpty(rdmevent)){
                        // The rdm type sends the stored event name with no detail map.
                        RDM.stat(rdmevent,null,context);
                    }
                }
            }
        }
    }

    public static void reportNotificationShown(Context context, YWPushMessage ywPushMessage){
        if(context != null && ywPushMessage != null){
            YWPushSDK.onPassThroughNotificationShowed(context, ywPushMessage);
        }
    }

    public static void putPassThroughExtras(Intent intent, YWPushMessage ywPushMessage){
        if(intent != null && ywPushMessage != null){
            intent.putExtra("stat_passthrough_type", "pushsdk");
            intent.putExtra("stat_passthrough_pushmessage",ywPushMessage);
        }
    }

}

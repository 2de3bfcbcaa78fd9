/*
 * Describes one share option for a menu: the type code picks a localized name and an icon. Codes 0
 * to 5 are known; any other code leaves the name null and the icon 0. getPlatformKey maps the same
 * codes to platform key strings, and code 5 or an unknown code gives an empty string.
 */
package com.qq.reader.share;

import android.content.Context;

import com.xx.reader.R;
import com.qq.reader.share.server.api.ShareServerRuntime;

public class ShareWayImpl extends ShareWay {
    public ShareWayImpl(int sharetype) {
        // For codes 0 to 5 the runtime context must be available, because it is used to read the
        // name string.
        Context context = ShareServerRuntime.getContext();
        this.type = sharetype;
        switch (this.type) {
            case 0:
                this.name = context.getResources().getString(R.string.wxcircle);
                this.icon = R.drawable.xx_share_type_pengyouquan;
                return;
            case 1:
                this.name = context.getResources().getString(R.string.wxfriend);
                this.icon = R.drawable.xx_share_type_weixin;
                return;
            case 2:
                this.name = context.getResources().getString(R.string.qq);
                this.icon = R.drawable.xx_share_type_qq;
                return;
            case 3:
                this.name = context.getResources().getString(R.string.qzone);
                this.icon = R.drawable.xx_share_type_qzone;
                return;
            case 4:
                this.name = context.getResources().getString(R.string.sina_weibo);
                this.icon = R.drawable.xx_share_type_weibo;
                return;
            case 5:
                this.name = context.getResources().getString(R.string.more);
                this.icon = R.drawable.xx_icon_share_more;
                return;
            // Unknown codes keep only the type.
            default:
                return;
        }
    }

    public int getIcon() {
        return this.icon;
    }

    public String getName() {
        return this.name;
    }

    public int getType() {
        return this.type;
    }

    public static String getPlatformKey(int shareType) {
        switch (shareType) {
            case 0:
                return "wechattimeline";
            case 1:
                return "wechat";
            case 2:
                return "qq";
            case 3:
                return "qzone";
            case 4:
                return "weibo";
            // Type 5, the "more" option, has no platform key and ends up here with the unknown
            // codes.
            default:
                return "";
        }
    }

}

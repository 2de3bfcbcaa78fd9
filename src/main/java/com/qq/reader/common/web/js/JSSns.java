package com.qq.reader.common.web.js;

import android.net.Uri;
import android.text.TextUtils;

import com.qq.reader.component.offlinewebview.web.core.JsBridge;

import java.util.List;

/**
 * The web pages' social bridge (sharing an activity page to friends). The invite-friends share
 * dialog reports which activity page was shared: the page's activity id, the "act..." folder the
 * activity page stands in (".../event/act11911/index.html" is "act11911").
 */
public class JSSns extends JsBridge.JsHandler {

    /** The activity id of an activity page's address; "" for an address outside an "act..." folder. */
    public static String getWebPageActId(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        List<String> segments = Uri.parse(url).getPathSegments();
        for (int i = segments.size() - 1; i >= 0; i--) {
            String segment = segments.get(i);
            if (segment.startsWith("act") && segment.length() > 3 && TextUtils.isDigitsOnly(segment.substring(3))) {
                return segment;
            }
        }
        return "";
    }
}

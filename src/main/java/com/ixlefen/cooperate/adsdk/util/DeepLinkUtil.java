package com.ixlefen.cooperate.adsdk.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class DeepLinkUtil {
    public static Intent buildViewIntent(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /** True when some installed app can open the intent. */
    public static boolean canResolveIntent(Context context, Intent intent) {
        return context != null && intent != null && intent.resolveActivity(context.getPackageManager()) != null;
    }
}

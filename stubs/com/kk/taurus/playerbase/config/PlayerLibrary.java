// Stand-in for PlayerBase (com.kk.taurus.playerbase): an audio/video player that hands on to android.media.MediaPlayer.
package com.kk.taurus.playerbase.config;

import android.content.Context;

public class PlayerLibrary {
    private static Context sContext;

    /** init(context), under the library's obfuscated name. */
    public static void a(Context context) { sContext = context.getApplicationContext(); }
}

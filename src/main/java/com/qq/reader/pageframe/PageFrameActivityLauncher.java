/*
 * Starts CommonPageFrameActivity with the launch params' bundle, plus the fragment path under
 * PAGE_FRAME_FRAGMENT_PATH, as intent extras. A null context does nothing.
 */
package com.qq.reader.pageframe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opens CommonPageFrameActivity on the fragment of a route path; the launch params become the fragment's
 * arguments.
 */
public final class PageFrameActivityLauncher {

    private PageFrameActivityLauncher() {
    }

    public static void launch(Context context, String path, LaunchParams params) {
        if (context == null) {
            return;
        }
        Bundle bundle = params == null ? new Bundle() : params.toPageFrameBundle();
        bundle.putString("PAGE_FRAME_FRAGMENT_PATH", path);
        Intent intent = new Intent(context, CommonPageFrameActivity.class);
        intent.putExtras(bundle);
        // Starting an activity from a context that is not an Activity, such as the application,
        // needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}

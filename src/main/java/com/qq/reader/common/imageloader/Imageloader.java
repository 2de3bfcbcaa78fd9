package com.qq.reader.common.imageloader;

import android.content.Context;

import com.bumptech.glide.Glide;

/** The image requests of a screen, to pause them while its list flings and resume them after. */
public class Imageloader {

    private Imageloader() {
    }

    /** The requests of the context (its activity's, or the application's). */
    public static RequestManager getInstance(final Context context) {
        return new RequestManager() {
            @Override
            public void pauseRequests() {
                if (context != null) {
                    Glide.with(context).pauseRequests();
                }
            }

            @Override
            public void resumeRequests() {
                if (context != null) {
                    Glide.with(context).resumeRequests();
                }
            }
        };
    }

    public static RequestManager getImageLoader(Context context) {
        return getInstance(context);
    }
}

package com.qq.reader.weiboapi;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.qq.reader.share.ShareListener;
import com.qq.reader.share.server.api.ShareRequestData;

/**
 * Shares a request to Weibo. The Weibo SDK is not part of this build, so no share can be made:
 * the listener hears of a failure and the screen closes.
 */
public class WeiboShareActivity extends Activity {
    private static final String KEY_TITLE = "weibo_share_title";
    private static final String KEY_TEXT = "weibo_share_text";
    private static final String KEY_URL = "weibo_share_url";
    private static final String KEY_IMAGE_URL = "weibo_share_image_url";
    private static final String KEY_LISTENER = "weibo_share_listener";

    /** The extras that start this screen for one share request. */
    public static Bundle getShareBundle(Context context, ShareRequestData request, ShareListener listener) {
        Bundle bundle = new Bundle();
        if (request != null) {
            bundle.putString(KEY_TITLE, request.getTitle());
            bundle.putString(KEY_TEXT, request.getText());
            bundle.putString(KEY_URL, request.getShareUrl());
            bundle.putString(KEY_IMAGE_URL, request.getImageUrl());
        }
        if (listener != null) {
            bundle.putParcelable(KEY_LISTENER, listener);
        }
        return bundle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShareListener listener = getIntent() == null ? null : getIntent().getParcelableExtra(KEY_LISTENER);
        if (listener != null) {
            listener.onFailure();
        }
        finish();
    }
}

/*
 * Builds ACTION_SEND intents for plain text or for an image with text and hands each to start,
 * which wraps it in the system chooser. Image sharing falls back to a text/plain intent whenever
 * no content uri comes back for the path, so the caller gets a share either way.
 */
package com.qq.reader.cservice.sns;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.qq.reader.component.logger.Logger;
import com.qq.reader.util.ShareServerUtil;

import java.io.File;

/**
 * Shares through the system share sheet (ACTION_SEND) to whatever app the user picks.
 */
public class BookSnsComm {

    private static final String TAG = "BookSnsComm";

    /** Shares a local image with text; an image that is no local file is shared as text with its address. */
    public static void shareImageWithText(Activity activity, String imageUrl, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // A null uri, from an empty path or from createShareUri, selects the text branch below.
        Uri uri = TextUtils.isEmpty(imageUrl) ? null : ShareServerUtil.createShareUri(intent, new File(imageUrl), activity);
        if (uri != null) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.putExtra(Intent.EXTRA_TEXT, text);
        } else {
            intent.setType("text/plain");
            // Example: text "Read this" and path "/a.png" with no uri give "Read this /a.png"; an
            // empty path leaves the text alone.
            intent.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(imageUrl) ? text : text + " " + imageUrl);
        }
        start(activity, intent);
    }

    public static void shareTextWithSummary(Activity activity, String text, String summary) {
        // Null parts count as empty and are joined with no separator, so "Title" and null share
        // "Title".
        shareText(activity, (text == null ? "" : text) + (summary == null ? "" : summary));
    }

    public static void shareText(Activity activity, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        start(activity, intent);
    }

    private static void start(Activity activity, Intent intent) {
        // A null activity drops the share without a log, while a missing handler below is only
        // logged, so no caller sees the exception.
        if (activity == null) {
            return;
        }
        try {
            activity.startActivity(Intent.createChooser(intent, null));
        } catch (ActivityNotFoundException e) {
            Logger.w(TAG, "no app takes the share: " + e.getMessage());
        }
    }
}

/*
 * Creates notification builders preset with the current time, auto-cancel, the app name as title,
 * and large and small icons chosen by platform level. A helper decodes a raw drawable resource
 * into a bitmap.
 */
package com.qq.reader.common.notification;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.xx.reader.basic.R;

import java.io.IOException;
import java.io.InputStream;

public class NotificationBuilderFactory {
    public static NotificationCompat.Builder createBuilder(Context context, String channel) {
        NotificationCompat.Builder builder = null;
        // Notification channels exist from Android O, so the channel id is used only there and
        // ignored on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(context, channel);
        } else {
            //noinspection deprecation
            builder = new NotificationCompat.Builder(context);
        }

        builder.setWhen(System.currentTimeMillis());
        // 通知自动取消
        builder.setAutoCancel(true);

        // If decoding fails, the large icon is set to null.
        builder.setLargeIcon(decodeResourceBitmap(context.getApplicationContext(), R.drawable.icon_notify_large));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop onward, a separate small icon resource is used.
            builder.setSmallIcon(R.drawable.icon_notify_small_5_0_plus);
        } else {
            builder.setSmallIcon(R.drawable.icon_notify_small);
        }

        builder.setContentTitle(context.getResources().getString(R.string.app_name));

        return builder;
    }

    public static NotificationCompat.Builder createActiveBuilder(Context context) {
        // Shortcut for a builder on the channel named active.
        return createBuilder(context, "active");
    }

    public static Bitmap decodeResourceBitmap(Context context, int id) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inPurgeable = true;
        options.inInputShareable = true;
        InputStream is = null;
        Bitmap b = null;
        // Exceptions from opening or decoding are swallowed, so callers get null, and the stream
        // is still closed whenever it was opened.
        try {
            is = context.getResources().openRawResource(id);
            b = BitmapFactory.decodeStream(is, null, options);
        } catch (Exception e) {
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        return b;
    }
}

/*
 * Loads a loading animation's Lottie JSON, recolours its fill to the theme red and plays it on a
 * view. The JSON is cached in the static lottieJson and persisted through
 * CommonConfig.ProgressBar. On first use it is read from a file under the ResourceFrom7ZUtil base
 * path, and a fixed default colour literal is replaced. Later calls swap the colour from
 * cachedColor to the current one. The result is validated as JSON before use.
 */
package com.qq.reader.common.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.qq.reader.common.config.CommonConfig;
import com.qq.reader.component.logger.Logger;
import com.xx.reader.basic.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class LottieUtil {
    /**
     * Colour whose text is believed to be in lottieJson; recolouring depends on this matching the
     * JSON's literal text exactly.
     */
    private static int cachedColor;
    public static String lottieJson;

    public static void applyLoadingAnimation(@Nullable Context context, @Nullable LottieAnimationView lottieAnimationView) {
        if (context == null || lottieAnimationView == null) {
            return;
        }
        Resources resources = context.getResources();
        int color = resources.getColor(R.color.common_color_red500);
        int swipeRefreshColor = CommonConfig.SwipeRefresh.getColor();
        lottieJson = CommonConfig.ProgressBar.getLottieJson();
        // Zero means no colour recorded yet, so the SwipeRefresh colour is taken as the starting
        // guess.
        if (cachedColor == 0) {
            cachedColor = CommonConfig.SwipeRefresh.getColor();
        }
        InputStream fileInputStream = null;
        // Covers both null and empty, so a cleared cache forces a fresh read from disk.
        if (TextUtils.isEmpty(lottieJson)) {
            ByteArrayOutputStream byteArrayOutputStream = null;
            try {
                fileInputStream = new FileInputStream(new File(ResourceFrom7ZUtil.Companion.getBasePath() + "lottie/progressbar/loading/loading.json"));
                byteArrayOutputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                while (true) {
                    int bytesRead;
                    if ((bytesRead = fileInputStream.read(buffer)) == -1) break;
                    byteArrayOutputStream.write(buffer, 0, bytesRead);
                }
                lottieJson = new String(byteArrayOutputStream.toByteArray(), "UTF-8");
                // Lottie stores colour channels as 0–1 fractions; a channel of 255 becomes "1.0"
                // and 0 becomes "0.0".
                String red = String.valueOf(Color.red(color) / 255.0f);
                String green = String.valueOf(Color.green(color) / 255.0f);
                String blue = String.valueOf(Color.blue(color) / 255.0f);
                // Replace the animation's default fill color with the theme color
                lottieJson = lottieJson.replace("\"k\":[0.20000000298,0.600000023842,1,1]", "\"k\":[" + red + "," + green + "," + blue + ",1]");
                if (!TextUtils.isEmpty(lottieJson)) {
                    CommonConfig.ProgressBar.setLottieJson(lottieJson);
                }
            } catch (Exception exception) {
                // Read errors are only printed; the JSON check below decides whether anything is
                // shown.
                exception.printStackTrace();
            } finally {
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException iOException) {
                        iOException.printStackTrace();
                    }
                }
                if (byteArrayOutputStream != null) {
                    try {
                        byteArrayOutputStream.close();
                    } catch (IOException iOException) {
                        iOException.printStackTrace();
                    }
                }
            }
        } else {
            // If the old colour text is not found, replace leaves the JSON unchanged, but it is
            // still persisted.
            if (color != cachedColor || swipeRefreshColor != color) {
                String oldRed = String.valueOf(Color.red(cachedColor) / 255.0f);
                String oldGreen = String.valueOf(Color.green(cachedColor) / 255.0f);
                String oldBlue = String.valueOf(Color.blue(cachedColor) / 255.0f);
                String newRed = String.valueOf(Color.red(color) / 255.0f);
                String newGreen = String.valueOf(Color.green(color) / 255.0f);
                String newBlue = String.valueOf(Color.blue(color) / 255.0f);
                lottieJson = lottieJson.replace("\"k\":[" + oldRed + "," + oldGreen + "," + oldBlue + ",1]", "\"k\":[" + newRed + "," + newGreen + "," + newBlue + ",1]");
                CommonConfig.ProgressBar.setLottieJson(lottieJson);
            }
        }
        try {
            // Parsed only to validate; on failure both caches are cleared so the next call rereads
            // the file, and the view is left untouched.
            new JSONObject(lottieJson);
        } catch (JSONException jsonException) {
            Logger.e("LottieUtil", jsonException.getMessage());
            lottieJson = null;
            CommonConfig.ProgressBar.setLottieJson(null);
            return;
        }
        // The colour is passed as Lottie's cache key, so each recoloured variant is cached
        // separately.
        lottieAnimationView.setAnimationFromJson(lottieJson, String.valueOf(color));
        // Only the second half of the animation plays.
        lottieAnimationView.setMinAndMaxProgress(0.5f, 1.0f);
        // Recording the colour now in the JSON lets the next call's replacement find the matching
        // text.
        cachedColor = color;
    }
}

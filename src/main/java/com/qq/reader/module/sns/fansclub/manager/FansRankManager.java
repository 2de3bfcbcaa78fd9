/*
 * Provides static text helpers for fan ranking screens: zero-padding a number and building a
 * string whose middle part is red. The three nested classes have no members.
 */
package com.qq.reader.module.sns.fansclub.manager;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.xx.pay.R;

import java.util.Locale;

public class FansRankManager {



    public static class AnimationFromSource {}

    public static class BundleKey {}

    public static class ActionTags {}

    public static String formatTwoDigits(int value) {
        try {
            // Pads to at least two digits with the default locale: 7 gives "07", 12 stays "12" and
            // 123 stays "123". If formatting throws, the plain decimal string is returned.
            return String.format(Locale.getDefault(), "%02d", value);
        } catch (Exception e) {
            return value + "";
        }
    }

    public static CharSequence buildRedSpannable(Context context, String firstText, String key, String content) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(firstText);
        builder.append(key);
        builder.append(content);

        // Only key is coloured: with firstText "No." (3 chars) and key "12", the span covers 3 to
        // 5. Inclusive-exclusive means text later inserted at its start takes the colour and text
        // at its end does not.
        int start = firstText.length();
        int end = start + key.length();
        int color = context.getApplicationContext().getResources().getColor(R.color.common_color_red500);
        builder.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return builder;
    }
}

package com.qq.reader.common.emotion;

import android.content.Context;

/**
 * Emoticon parsing under its older name; the work is done by {@link EmoUtils}.
 */
public class EmotionParser {

    public static CharSequence parse(Context context, CharSequence text, float textSize) {
        return EmoUtils.parseEmotion(context, text, textSize);
    }

    public static CharSequence parse(Context context, CharSequence text, float textSize, float scale, int align) {
        return EmoUtils.parseEmotion(context, text, textSize, scale, align);
    }

    public static String filterEmotion(String text) {
        return EmoUtils.filterEmotion(text);
    }
}

package com.qq.reader.statistics.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;

import java.util.Map;

/** Small helpers of the selector's forms: field texts, parameter look-ups and the clipboard. */
public class Utility {

    /** The trimmed text of an input field, or def when the field is missing or holds nothing. */
    public static String c(EditText edit, String def) {
        if (edit == null || edit.getText() == null) {
            return def;
        }
        String text = edit.getText().toString().trim();
        return TextUtils.isEmpty(text) ? def : text;
    }

    /** The value under key, or def when the map is missing or holds no text for it. */
    public static String d(Map<String, String> params, String key, String def) {
        if (params == null || key == null) {
            return def;
        }
        String value = params.get(key);
        return TextUtils.isEmpty(value) ? def : value;
    }

    /** value, or def when value is empty (a detail the selection does not carry). */
    public static String e(String value, String def) {
        return TextUtils.isEmpty(value) ? def : value;
    }

    /** Puts text on the clipboard as plain text. */
    public static void b(Context context, String text) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (manager != null) {
            manager.setPrimaryClip(ClipData.newPlainText("spider", text));
        }
    }
}

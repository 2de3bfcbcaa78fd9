package com.qq.reader.plugin;

import android.content.Context;
import android.text.TextUtils;

import com.xx.reader.ReaderApplication;

/**
 * Turns a skin colour name that the server sends (the name of one of the app's colour or drawable
 * resources) into that resource's id.
 */
public class ColorMap {

    /** The name is a colour resource. */
    public static final int TYPE_COLOR = 0;
    /** The name is a drawable resource. */
    public static final int TYPE_DRAWABLE = 2;

    /**
     * The id of the resource that the name names (a drawable for TYPE_DRAWABLE, else a colour), or
     * defaultRes when the name is empty or names none.
     */
    public static int parseColor(String name, int defaultRes, int type) {
        if (TextUtils.isEmpty(name)) {
            return defaultRes;
        }
        Context context = ReaderApplication.getApplicationImp();
        if (context == null) {
            return defaultRes;
        }
        int id = context.getResources().getIdentifier(name.trim(), type == TYPE_DRAWABLE ? "drawable" : "color",
                context.getPackageName());
        return id != 0 ? id : defaultRes;
    }
}

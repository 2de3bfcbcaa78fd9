package com.qq.reader.common.emotion;

import android.content.Context;
import android.content.res.Resources;

import com.qq.reader.common.Init;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The system emoticon set: the app's drawables "emoticon_0", "emoticon_1", ... in order, each
 * written in text as "[n]". Loaded once; an app without such drawables has an empty set.
 */
public class SystemEmoticonInfo extends EmoticonInfo {

    private static List<EmoticonInfo> list;

    public static synchronized List<EmoticonInfo> getEmoticonList() {
        if (list == null) {
            List<EmoticonInfo> l = new ArrayList<>();
            Context ctx = Init.applicationContext;
            if (ctx != null) {
                Resources res = ctx.getResources();
                for (int i = 0; ; i++) {
                    int id = res.getIdentifier("emoticon_" + i, "drawable", ctx.getPackageName());
                    if (id == 0) {
                        break;
                    }
                    EmoticonInfo info = new SystemEmoticonInfo();
                    info.code = "[" + i + "]";
                    info.text = info.code;
                    info.resId = id;
                    l.add(info);
                }
            }
            list = Collections.unmodifiableList(l);
        }
        return list;
    }
}

/*
 * Looks up Android resource ids by type and name, first through Resources.getIdentifier in the
 * app's package, then through the generated R class; it returns 0 for a null context or when both
 * fail.
 */
package com.qq.reader.common.utils;

import android.content.Context;

import java.lang.reflect.Field;

public class ResourceUtil {

    public static int getLayoutResId(Context context, String layoutName) {
        return getResourceId(context, "layout", layoutName);
    }

    public static int getIdResId(Context context, String name) {
        return getResourceId(context, "id", name);
    }

    public static int getResourceId(Context context, String type, String name) {
        if (context == null) {
            return 0;
        }
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        if (id == 0) {
            try {
                // For type "layout" and name "main" this reads the static field main of
                // <package>.R$layout; because the field is static, the argument to getInt is
                // ignored.
                Class<?> clazz = Class.forName(context.getPackageName() + ".R$" + type);
                Field field = clazz.getField(name);
                id = field.getInt(clazz);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return id;
    }

}

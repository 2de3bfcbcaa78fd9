/*
 * Reads and writes a field by name through reflection, with access checks lifted. Only clz's own
 * declared fields are searched, not inherited ones; pass null as inObject for a static field.
 * Lookup and access failures propagate as the declared exceptions.
 */
package com.qq.reader.common.utils;

import java.lang.reflect.Field;

public class ReflectionUtils {
    public static Object getFieldValue(Object inObject, Class<?> clz, String fieldName) throws NoSuchFieldException,
            IllegalArgumentException, IllegalAccessException {
        Field field = clz.getDeclaredField(fieldName);
        field.setAccessible(true);

        return field.get(inObject);
    }

    public static void setFieldValue(Object inObject, Class<?> clz, String fieldName, Object value)
            throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
        Field field = clz.getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(inObject, value);
    }
}

/*
 * Reads an object's field by reflection and caches lookups at two levels: up to 20 ClassInfo
 * entries keyed by class name, each holding up to 10 resolved fields. getFieldValue takes the
 * object's runtime class name, getClassInfo turns it into a ClassInfo, and ClassInfo.getField
 * walks the class chain to find the field and make it accessible.
 */
package com.qq.reader.statistics.utils;

import android.util.LruCache;

import androidx.annotation.NonNull;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectorUtil {

    private static LruCache<String, ClassInfo> cache = new LruCache<>(20);

    private static ClassInfo getClassInfo(@NonNull String className) throws ClassNotFoundException {
        ClassInfo classInfo = cache.get(className);
        if (classInfo != null) {
            return classInfo;
        }
        // On a miss, Class.forName loads the class through this class's own loader. If two threads
        // miss at the same time, each builds a ClassInfo and the later put wins.
        classInfo = new ClassInfo(Class.forName(className));
        cache.put(className, classInfo);
        return classInfo;
    }

    public static Object getFieldValue(Object object, String fieldName) throws NoSuchFieldException, IllegalAccessException, ClassNotFoundException {
        return getClassInfo(object.getClass().getName()).getField(fieldName).get(object);
    }

    public static class ClassInfo {
        private Class<?> clazz;
        private LruCache<String, Method> methodCache;
        private LruCache<String, Field> fieldCache;

        public ClassInfo(Class<?> clazz) {
            this.clazz = clazz;
            this.methodCache = new LruCache<>(10);
            this.fieldCache = new LruCache<>(10);
        }

        public Field getField(@NonNull String fieldName) throws NoSuchFieldException {
            Field field = this.fieldCache.get(fieldName);
            if (field != null) {
                return field;
            }
            Class<?> current = this.clazz;
            // The search stops before Object, and the nearest declaration wins, so a subclass
            // field hides a superclass field with the same name.
            while (!Object.class.equals(current) && current != null && field == null) {
                try {
                    field = current.getDeclaredField(fieldName);
                } catch (NoSuchFieldException e) {
                    // 继续在父类中查找
                }
                current = current.getSuperclass();
            }
            if (field == null) {
                throw new NoSuchFieldException(fieldName);
            }
            field.setAccessible(true);
            this.fieldCache.put(fieldName, field);
            return field;
        }
    }
}

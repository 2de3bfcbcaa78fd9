/*
 * Provides string helpers that reuse one StringBuilder per thread, kept in a ThreadLocal and
 * cleared on every getBuilderWith call. concat and join build into that shared builder and return
 * its toString, so the strings they return stay valid. Any builder that a caller obtained earlier
 * from getBuilder on the same thread is wiped by the next call.
 */
package com.qq.reader.common.utils;

import android.text.TextUtils;

import androidx.annotation.Nullable;

public final class YWStringUtil {
    private static final ThreadLocal<StringBuilder> builderHolder = new ThreadLocal<StringBuilder>() {
        @Override
        protected StringBuilder initialValue() {
            return new StringBuilder();
        }
    };

    /**
     * 获取当前线程复用的{@link StringBuilder}。需要注意，其内容会被随后的调用覆盖。
     *
     * @return 通用builder。
     */
    public static StringBuilder getBuilder() {
        return getBuilderWith(null);
    }

    /**
     * 获取当前线程复用的{@link StringBuilder}。需要注意，其内容会被随后的调用覆盖。
     *
     * @param initialize 初始化内容。
     * @return 通用builder。
     */
    public static StringBuilder getBuilderWith(@Nullable String initialize) {
        ThreadLocal<StringBuilder> holder = builderHolder;
        StringBuilder sb = holder.get();
        if (sb == null) {
            if (initialize == null || initialize.length() == 0) {
                sb = new StringBuilder();
            } else {
                sb = new StringBuilder(initialize);
            }
            holder.set(sb);
        } else {
            // 清空内容。
            sb.setLength(0);
            // An empty initial value leaves the cleared builder empty rather than appending
            // nothing-strings.
            if (!TextUtils.isEmpty(initialize)) {
                sb.append(initialize);
            }
        }
        return sb;
    }

    /**
     * 拼接字符串。
     */
    @Nullable
    public static String concat(@Nullable String ... str) {
        // A null array returns null, while an array holding only null or empty strings returns "".
        if (str == null) {
            return null;
        }
        StringBuilder builder = getBuilder();
        for (String string : str) {
            if (!TextUtils.isEmpty(string)) {
                builder.append(string);
            }
        }
        return builder.toString();
    }

    /**
     * 用分隔符拼接字符串，空的部分跳过：join("·", "a", null, "b") 得 "a·b"。
     */
    @Nullable
    public static String join(@Nullable String separator, @Nullable String ... str) {
        if (str == null) {
            return null;
        }
        StringBuilder builder = getBuilder();
        for (String string : str) {
            if (TextUtils.isEmpty(string)) {
                continue;
            }
            // The separator goes only between non-empty parts, never first or last, and a null
            // separator just concatenates the parts.
            if (builder.length() > 0 && separator != null) {
                builder.append(separator);
            }
            builder.append(string);
        }
        return builder.toString();
    }
}

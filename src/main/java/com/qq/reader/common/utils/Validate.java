package com.qq.reader.common.utils;

public class Validate {
    /**
     * 如果表达式为false，则抛出{@link IllegalArgumentException}，否则忽略
     * @param expression 待检查的表达式
     * @param msg 异常信息的格式
     * @param msgargs 格式参数
     * @throws IllegalArgumentException
     */
    public static void checkArgument(boolean expression, String msg, Object...msgargs) throws IllegalArgumentException {
        if(!expression){
            // msg is a String.format pattern, so a literal % must be written as %%. Formatting
            // happens only on failure.
            throw new IllegalArgumentException(String.format(msg,msgargs));
        }
    }
}

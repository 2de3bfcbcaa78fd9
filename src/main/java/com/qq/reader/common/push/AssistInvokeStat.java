package com.qq.reader.common.push;

/**
 * Declares no fields or methods; only the type itself is available to callers.
 */
public class AssistInvokeStat {

}

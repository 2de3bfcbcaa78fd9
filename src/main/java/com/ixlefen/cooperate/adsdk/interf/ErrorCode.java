package com.ixlefen.cooperate.adsdk.interf;

/**
 * 错误码
 */
public interface ErrorCode {
}

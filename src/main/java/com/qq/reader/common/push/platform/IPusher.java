package com.qq.reader.common.push.platform;

/**
 * Declares no methods; only the type itself is available to implementers.
 */
public interface IPusher {

}

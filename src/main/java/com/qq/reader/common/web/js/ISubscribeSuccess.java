/*
 * An empty interface with no methods, so implementing it adds only the type.
 */
package com.qq.reader.common.web.js;

public interface ISubscribeSuccess {

}

/*
 * Marker interface that declares no methods, usable only as a type.
 */
package com.qq.reader.common.login;

public interface ReaderLoginListener {

}

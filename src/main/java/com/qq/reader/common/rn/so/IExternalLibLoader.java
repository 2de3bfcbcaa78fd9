/*
 * Empty interface implemented by BaseSoLibLoader; it declares no methods.
 */
package com.qq.reader.common.rn.so;

public interface IExternalLibLoader {
}

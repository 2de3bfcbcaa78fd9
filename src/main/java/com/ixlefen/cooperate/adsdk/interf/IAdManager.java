/*
 * Empty interface with no methods, so implementers must supply nothing.
 */
package com.ixlefen.cooperate.adsdk.interf;

public interface IAdManager {
}

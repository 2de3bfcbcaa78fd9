/*
 * Empty interface declaring no callbacks, so implementers need no methods.
 */
package com.ixlefen.cooperate.adsdk.interf;

public interface IAdVersionListener {
}

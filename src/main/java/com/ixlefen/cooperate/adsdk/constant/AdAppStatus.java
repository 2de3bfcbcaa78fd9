/*
 * Declares an interface with no constants or methods of its own.
 */
package com.ixlefen.cooperate.adsdk.constant;

public interface AdAppStatus {

}

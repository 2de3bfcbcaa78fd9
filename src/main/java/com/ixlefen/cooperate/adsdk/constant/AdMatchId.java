/*
 * Declares a class with no fields or methods of its own.
 */
package com.ixlefen.cooperate.adsdk.constant;

public class AdMatchId {

}

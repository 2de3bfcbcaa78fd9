/*
 * Declares a class whose only member is the empty nested class Internal.
 */
package com.ixlefen.cooperate.adsdk.constant;

public class AdStatKeyConstant {

  public static class Internal {

  }

}

/*
 * Declares a public class with no fields or methods.
 */
package com.ixlefen.cooperate.adsdk.imageloader;

public class ImageUtils {

}

/*
 * Class with no members.
 */
package com.qq.reader.view.splash;

public class SplashConstant {
}

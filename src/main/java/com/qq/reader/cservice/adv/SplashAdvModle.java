/*
 * Empty model class with no fields or methods.
 */
package com.qq.reader.cservice.adv;

public class SplashAdvModle {
}

/*
 * Declares a class with no fields or methods.
 */
package com.qq.reader.apm.constants;

public class SampleConstants {

}

/*
 * Declares an annotation with no elements, kept only in source and dropped at compile time.
 */
package com.ixlefen.cooperate.adsdk.constant;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface AdLoadType {

}

/*
 * Empty annotation kept only in source, discarded at compile time.
 */
package com.qq.reader.common.define;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface JumpAction {
}

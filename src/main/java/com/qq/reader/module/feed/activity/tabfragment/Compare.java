/*
 * Marks the FeedTabInfo fields that shallowEqual compares; runtime retention lets getAnnotation
 * find it.
 */
package com.qq.reader.module.feed.activity.tabfragment;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Compare{

}

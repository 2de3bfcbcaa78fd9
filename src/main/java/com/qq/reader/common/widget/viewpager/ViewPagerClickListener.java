/*
 * Empty marker interface; it declares no methods for implementers.
 */
package com.qq.reader.common.widget.viewpager;

public interface ViewPagerClickListener {
}

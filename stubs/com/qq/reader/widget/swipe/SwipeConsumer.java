/*
 * Stands for the SmartSwipe library's swipe consumer (the library's copy under this package is not in the tree, and
 * no registry serves it): the handler of one kind of swipe on a SmartSwipeWrapper; none is written here.
 */
package com.qq.reader.widget.swipe;

public abstract class SwipeConsumer {
}

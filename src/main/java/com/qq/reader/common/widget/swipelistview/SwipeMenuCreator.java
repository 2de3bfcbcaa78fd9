package com.qq.reader.common.widget.swipelistview;

/**
 * Declares no methods, so implementing it adds no contract.
 */
public interface SwipeMenuCreator {

}

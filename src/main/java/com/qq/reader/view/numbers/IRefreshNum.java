/*
 * An interface with no members, implemented by WeekReadTimeView.
 */
package com.qq.reader.view.numbers;

public interface IRefreshNum {

}

/*
 * Plain mutable pair of integer coordinates, locationX and locationY.
 */
package com.qq.reader.module.feed.model;

public class ViewLocation {
    public int locationX;
    public int locationY;
}

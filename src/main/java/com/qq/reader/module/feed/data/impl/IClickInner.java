package com.qq.reader.module.feed.data.impl;

/**
 * Cards with several click areas inside: the area last pressed is known by its position.
 */
public interface IClickInner {

    int getPressedPosition();
}

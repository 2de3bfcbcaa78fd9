package com.qq.reader.view.component;

/**
 * 叶子组件
 */
public abstract class BaseLeafComponent extends BaseComponentImpl {

}

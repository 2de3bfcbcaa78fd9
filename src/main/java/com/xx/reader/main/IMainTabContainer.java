package com.xx.reader.main;

/**
 * Tab容器需要实现的接口
 */
public interface IMainTabContainer {
}

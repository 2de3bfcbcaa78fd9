package com.qq.reader.common.web;

/**
 * A web screen that runs page actions the page asks for through the JS bridge.
 */
public interface IWebPageActionHandle {
    void doPageAction(String actionType);
}

package com.qq.reader.cservice.adv;

/**
 * 阅读页底部帮助消息的观察者接口
 */
public interface IReaderHelperMessageObserver {
}

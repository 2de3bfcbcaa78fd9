/*
 * A single shared observer with no behaviour; the private constructor keeps instance the only one.
 */
package com.qq.reader.cservice.adv;

/**
 * 空的帮助消息观察者
 */
public final class EmptyReaderHelperMessageObserver implements
        IReaderHelperMessageObserver {

    public static final EmptyReaderHelperMessageObserver instance = new EmptyReaderHelperMessageObserver();

    private EmptyReaderHelperMessageObserver() {
    }
}

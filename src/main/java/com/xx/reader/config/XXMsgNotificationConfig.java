/*
 * A KVStorage subclass declaring only an empty nested Key interface.
 */
package com.xx.reader.config;

import com.ixlefen.component.kvstorage.KVStorage;

public class XXMsgNotificationConfig extends KVStorage{

    interface Key {
    }

}

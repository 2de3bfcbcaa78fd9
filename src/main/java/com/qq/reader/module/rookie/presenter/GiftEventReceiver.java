/*
 * Event receiver typed to RookieGift, with an empty annotation for gift event types that is kept
 * only in source and dropped at compile time.
 */
package com.qq.reader.module.rookie.presenter;

import com.qq.reader.common.receiver.EventReceiver;
import com.qq.reader.module.rookie.model.RookieGift;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface GiftEventReceiver extends EventReceiver<RookieGift> {

  @Retention(RetentionPolicy.SOURCE)
  @interface GiftEventType {

  }
}

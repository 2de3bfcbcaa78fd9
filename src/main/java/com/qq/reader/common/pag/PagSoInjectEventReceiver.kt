/*
 * Defines the receiver type for PAG library load events and its two codes: 0 when loaded, 1 when
 * failed.
 */
package com.qq.reader.common.pag

import androidx.annotation.IntDef
import com.qq.reader.common.receiver.EventReceiver

interface PagSoInjectEventReceiver: EventReceiver<Any> {

  companion object {
    const val INJECT_SUCCEED = 0

    const val INJECT_FAILED = 1
  }

  @IntDef(INJECT_SUCCEED, INJECT_FAILED)
  @Retention(AnnotationRetention.SOURCE)
  annotation class EventType

}

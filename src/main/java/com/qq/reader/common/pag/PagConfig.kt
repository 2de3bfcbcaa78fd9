/*
 * Keeps a process-wide flag for whether the PAG native library is loaded, and notifies registered
 * receivers each time the flag is set.
 */
package com.qq.reader.common.pag

import com.qq.reader.common.receiver.EventReceiver
import com.qq.reader.component.logger.Logger

class PagConfig {

  companion object {

    private var soInjected = false

    val isSoInjected: Boolean
      get() = soInjected

    private val receiverHelper = EventReceiver.ReceiverHelper<Any>()

    fun setSoInjected(injected: Boolean) {
      this.soInjected = injected
      // Sends 0 (INJECT_SUCCEED) or 1 (INJECT_FAILED). The flag is set first, so a receiver
      // reading isSoInjected sees the new value.
      if (injected) {
        receiverHelper.sendEvent(0, null)
      } else {
        receiverHelper.sendEvent(1, null)
      }
      Logger.i("PagConfig", "isSoInject = $isSoInjected", true)
    }

    fun addReceiver(receiver: PagSoInjectEventReceiver) {
      receiverHelper.addReceiver(receiver)
    }

    fun removeReceiver(receiver: PagSoInjectEventReceiver) {
      receiverHelper.removeReceiver(receiver)
    }
  }

}

/*
 * Takes a Boolean result for a TtsBuyDialog. On success it tells the dialog's buyStatusListener
 * the purchase finished, and on every result it dismisses the dialog while allowing state loss.
 */
package com.xx.reader.ttsplay.dialog

import com.xx.reader.ttsplay.dialog.view.TtsBuyDialog

internal class EnjoyCardResultCallback(private val dialog: TtsBuyDialog) :
    Function1<Boolean, Unit> {
    override fun invoke(isSuccess: Boolean) {
        if (isSuccess) {
            dialog.buyStatusListener?.onBuyFinished()
        }
        // 除此之外，失败之处均需关闭弹窗
        dialog.dismissAllowingStateLoss()
    }
}

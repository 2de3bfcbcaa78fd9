/*
 * Contract for one step of the backup flow: display text, icon, button, busy and finished flags,
 * and execute, which the handler calls.
 */
package com.xx.reader.virtualcharacter.ui.transfer.state

interface ITransferState {
    /**
     * 显示的标题
     */
    val title: String

    /**
     * icon
     */
    val iconRes: Int?

    /**
     * 显示的描述
     */
    val description: String

    /**
     * 提示
     */
    val hint: String?

    /**
     * 按钮文字
     */
    val actionText: String?

    fun isButtonVisible(): Boolean {
        return true
    }

    /**
     * 这个状态不允许任何交互
     */
    fun isBusy(): Boolean {
        return false
    }

    /**
     * 这个状态是不是结束状态
     */
    fun isCompleted(): Boolean {
        return false
    }

    /**
     * 被状态机调用，用于执行状态
     */
    fun execute()

    /**
     * Taken from the runtime class, so a TransferFail instance logs as "TransferFail".
     */
    val stateName: String
        get() = this.javaClass.simpleName
}

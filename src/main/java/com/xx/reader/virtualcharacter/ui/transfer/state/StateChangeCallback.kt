package com.xx.reader.virtualcharacter.ui.transfer.state

interface StateChangeCallback {
    fun onStateChanged(state: ITransferState)
}

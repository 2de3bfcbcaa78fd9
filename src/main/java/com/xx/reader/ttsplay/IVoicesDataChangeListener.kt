/*
 * A single callback that receives the new voice data whenever it changes.
 */
package com.xx.reader.ttsplay

interface IVoicesDataChangeListener {

    fun onVoicesDataChanged(xxVoicesData: XxVoicesData )
}

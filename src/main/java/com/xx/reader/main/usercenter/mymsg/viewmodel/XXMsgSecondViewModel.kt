/*
 * Serves the second message page from one notification message kept in companion state instead of
 * from a request. A caller stores it with updateNotificationMsg; loadLiveData then runs a Zebra
 * load whose loader reads that value, marks it loaded and wraps it in an observer entity. The item
 * builder turns each aggregativeList entry into a row. Every instance shares the stored message,
 * so a row deletion also changes later loads.
 */
package com.xx.reader.main.usercenter.mymsg.viewmodel

import android.os.Bundle
import com.qq.reader.pageframe.BasePageFrameViewModel
import com.xx.reader.main.usercenter.mymsg.entity.NotificationMsg
import com.xx.reader.main.usercenter.mymsg.item.XXMyMsgNotificationViewItem
import com.ixlefen.reader.zebra.Zebra
import com.ixlefen.reader.zebra.ZebraLiveData
import com.ixlefen.reader.zebra.loader.ObserverEntity

class XXMsgSecondViewModel: BasePageFrameViewModel() {

    companion object {
        /**
         * Shared by every instance and kept until replaced; it stays null until
         * updateNotificationMsg is called.
         */
        private var notificationMsg: NotificationMsg? = null
        
        fun updateNotificationMsg(msg: NotificationMsg?) {
            notificationMsg = msg
        }

        private fun buildZebraLiveData(zebra: Zebra<NotificationMsg>): ZebraLiveData  {
            val zebraLiveData = ZebraLiveData()
            // An exception from setting data or from onDataLoaded is caught, and the same zebra is
            // then returned in a state-1 entity.
            try {
                zebra.data = resolveNotificationMsg("ignore", zebra.responseClass)
                zebra.onDataLoaded()
                val observer = ObserverEntity<NotificationMsg>()
                observer.zebra = zebra
                observer.state = 0 //加载成功为0 ， 加载失败为1
                zebraLiveData.value = observer
            } catch (e: Exception) {
                val observer = ObserverEntity<NotificationMsg>()
                observer.zebra = zebra
                observer.state = 1 //加载成功为0 ， 加载失败为1
                zebraLiveData.value = observer
            }
            return zebraLiveData
        }

        /**
         * Both arguments are ignored; the result is always the stored message, which may be null.
         */
        private fun resolveNotificationMsg(content: String?, clazz: Class<*>?): NotificationMsg? {
            return notificationMsg
        }

        private fun toViewItems(notificationMsg: NotificationMsg): List<XXMyMsgNotificationViewItem> {
            val items = arrayListOf<XXMyMsgNotificationViewItem>()
            val list = notificationMsg.aggregativeList
            // A null or empty aggregativeList yields an empty row list.
            if (list.isNullOrEmpty()) {
                return items
            }

            for (msg in list) {
                items.add(XXMyMsgNotificationViewItem(msg))
            }
            return items
        }
    }

    /**
     * A row deleted on the second page leaves the stored message, so a reload does not show it again.
     */
    fun onItemDeleted(msg: NotificationMsg?) {
        (notificationMsg?.aggregativeList as? MutableList<NotificationMsg>)?.remove(msg)
    }

    override fun loadLiveData(params: Bundle): ZebraLiveData {
        return Zebra.with(NotificationMsg::class.java)
                .url("ignore")
                .loader { zb -> buildZebraLiveData(zb) }
                .itemBuilder { toViewItems(it) }
                .load(0)
    }
}

/*
 * Holds one avatar dress item's display data; only selected can change, and
 * XXAvatarDressListAdapter sets it when the user picks an item.
 */
package com.xx.reader.main.usercenter.decorate.avatardress.list.adapter

class XXAvatarDressListSingleModel(
    val type: Int? = null,
    val itemId: Long? = null,
    val imageUrl: String? = null,
    val title: String? = null,
    val desc: String? = null,
    val using: Boolean = false,
    var selected: Boolean = false
)

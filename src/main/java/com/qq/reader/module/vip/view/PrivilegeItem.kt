package com.qq.reader.module.vip.view

/**
 * One VIP privilege of the open-VIP offer: its icon, title and short description, and the tab of the
 * privilege page that tells more about it.
 */
class PrivilegeItem(
    val iconRes: Int,
    val title: String,
    val des: String,
    val tabIndex: String
)

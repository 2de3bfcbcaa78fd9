package com.xx.reader.bookreader

import com.xx.reader.common.ui.widget.CommonDialog

/**
 * 自动购买的弹框
 */
val AutoPayTipsDialogAction: (CommonDialog) -> Unit = {}

package com.xx.reader.bookshelf.impl.temp

import com.xx.reader.api.listener.BaseMainTabDialogControl

/**
 * 书架TAB
 */
class BookShelfFragment : BaseMainTabDialogControl

/*
 * Declares the bookshelf's main-tab dialog control, adding nothing to its base type.
 */
package com.xx.reader.bookshelf

import com.xx.reader.api.listener.BaseMainTabDialogControl

class BookshelfTabDialogControlImpl : BaseMainTabDialogControl

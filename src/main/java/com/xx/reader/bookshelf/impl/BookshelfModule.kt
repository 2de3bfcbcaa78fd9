/*
 * Keeps bookshelf dependencies on one shared instance held by the companion object. Each setter
 * stores its service and returns that same instance so calls can be chained, and init stores the
 * tab dialog control the same way.
 */
package com.xx.reader.bookshelf.impl

import com.xx.reader.api.listener.BaseMainTabDialogControl
import com.xx.reader.api.service.IAccountService
import com.xx.reader.api.service.IYoungerModeService

class BookshelfModule private constructor() {
    private var tabDialogControl: BaseMainTabDialogControl? = null

    private var accountService: IAccountService? = null
    private var youngerModeService: IYoungerModeService? = null

    fun setAccountService(accountService: IAccountService?): BookshelfModule {
        this@BookshelfModule.accountService = accountService
        return this
    }

    fun setYoungerModeService(youngerModeService: IYoungerModeService?): BookshelfModule {
        this@BookshelfModule.youngerModeService = youngerModeService
        return this
    }

    fun getYoungerModeService(): IYoungerModeService? {
        return youngerModeService
    }

    companion object {
        /**
         * Built once, eagerly, so later setter calls overwrite earlier values for every caller.
         */
        val instance: BookshelfModule = BookshelfModule()

        /**
         * Null until setYoungerModeService is called with a value.
         */
        val youngerModeService: IYoungerModeService?
            get() = instance.getYoungerModeService()

        @JvmStatic
        fun init(control: BaseMainTabDialogControl): BookshelfModule {
            val holder: BookshelfModule = instance
            holder.tabDialogControl = control
            return holder
        }
    }
}

/*
 * Holds module-wide references to the Application and an IAccountService. Both start null and are
 * set through static setters, and initAccountService returns the module so calls can be chained.
 */
package com.xx.reader.virtualcharacter.impl

import android.app.Application
import com.xx.reader.api.service.IAccountService

object VirtualCharacterModule {
    var application: Application? = null
        private set

    private var accountService: IAccountService? = null

    @JvmStatic
    fun initAccountService(accountService: IAccountService?): VirtualCharacterModule {
        this.accountService = accountService
        return this
    }

    @JvmStatic
    fun setApplication(application: Application?) {
        this.application = application
    }
}

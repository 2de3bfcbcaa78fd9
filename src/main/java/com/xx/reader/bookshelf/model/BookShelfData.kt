/*
 * Carries an optional countDown value, null when it is not set.
 */
package com.xx.reader.bookshelf.model

import com.xx.reader.common.IgnoreProguard

class BookShelfData(var countDown: Long? = null) : IgnoreProguard()

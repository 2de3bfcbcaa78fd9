/*
 * Holds a single optional countDown value, null by default, and is used as the payload of
 * XXBookShelfResponse.
 */
package com.xx.reader.newuser.data

import com.xx.reader.common.IgnoreProguard

class BookShelfData(var countDown: Long? = null) : IgnoreProguard()

/*
 * Holds one optional URL, carried as the data payload of XXNavigateResponse.
 */
package com.xx.reader.newuser.data

import com.xx.reader.common.IgnoreProguard

class NavigateData(
var url : String? = null,
): IgnoreProguard()

/*
 * Gives Gson the full generic type for a NetResult wrapping BookInfo.
 */
package com.xx.reader.bookreader

import com.google.gson.reflect.TypeToken
import com.xx.reader.api.bean.BookInfo
import com.xx.reader.api.bean.NetResult

class BookInfoNetResultTypeToken : TypeToken<NetResult<BookInfo>>()

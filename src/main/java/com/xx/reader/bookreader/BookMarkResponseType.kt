/*
 * Runtime generic type NetResult<BookMarkResponse> that Gson uses to parse bookmark responses.
 */
package com.xx.reader.bookreader

import com.google.gson.reflect.TypeToken
import com.xx.reader.api.bean.BookMarkResponse
import com.xx.reader.api.bean.NetResult

class BookMarkResponseType : TypeToken<NetResult<BookMarkResponse>>()

/*
 * Keeps the generic type NetResult<AddBookMarkResponse> at runtime, so Gson can parse bookmark-add
 * responses.
 */
package com.xx.reader.bookreader

import com.google.gson.reflect.TypeToken
import com.xx.reader.api.bean.AddBookMarkResponse
import com.xx.reader.api.bean.NetResult

class AddBookMarkResponseType : TypeToken<NetResult<AddBookMarkResponse>>()

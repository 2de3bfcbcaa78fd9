/*
 * Gives Gson the full generic type for a NetResult wrapping a chapter list.
 */
package com.xx.reader.bookreader

import com.google.gson.reflect.TypeToken
import com.xx.reader.api.bean.ChapterInfo
import com.xx.reader.api.bean.NetResult

class ChapterListNetResultTypeToken : TypeToken<NetResult<List<ChapterInfo>>>()

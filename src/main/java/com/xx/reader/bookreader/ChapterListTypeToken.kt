/*
 * Gives Gson the full generic type for a bare list of ChapterInfo.
 */
package com.xx.reader.bookreader

import com.google.gson.reflect.TypeToken
import com.xx.reader.api.bean.ChapterInfo

class ChapterListTypeToken : TypeToken<List<ChapterInfo>>()

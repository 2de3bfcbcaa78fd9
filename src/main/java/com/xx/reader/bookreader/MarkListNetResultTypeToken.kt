/*
 * Gives Gson the full generic type for a NetResult wrapping MarkResponse.
 */
package com.xx.reader.bookreader

import com.google.gson.reflect.TypeToken
import com.xx.reader.api.bean.MarkResponse
import com.xx.reader.api.bean.NetResult

class MarkListNetResultTypeToken : TypeToken<NetResult<MarkResponse>>() {
}

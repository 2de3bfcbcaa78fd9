/*
 * Runtime generic type NetResult<AddMarkResponse> that Gson uses to parse add-mark responses.
 */
package com.xx.reader.bookreader

import com.google.gson.reflect.TypeToken
import com.xx.reader.api.bean.AddMarkResponse
import com.xx.reader.api.bean.NetResult

class AddMarkResponseType : TypeToken<NetResult<AddMarkResponse>>()

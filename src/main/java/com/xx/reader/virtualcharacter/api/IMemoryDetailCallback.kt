/*
 * Delivers a memory's detail, which may be null, or an error code and an optional message.
 */
package com.xx.reader.virtualcharacter.api

import com.xx.reader.ugc.role.bean.VcMemoryDetailBean

/** The answer of IVirtualCharacterApi.loadMemoryDetail. */
interface IMemoryDetailCallback {
    fun onSuccess(detail: VcMemoryDetailBean?)

    fun onError(code: Int, msg: String?)
}

/*
 * Callback that receives the Choice picked during inspiration selection; it has no error path.
 */
package com.xx.reader.virtualcharacter.api

import com.xx.reader.virtualcharacter.bean.Choice

interface IInspirationSelectCallback {
    fun onSuccess(choice: Choice)
}

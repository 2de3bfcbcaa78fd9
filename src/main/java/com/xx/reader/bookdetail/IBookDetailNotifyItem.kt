/*
 * Contract for items exposing an optional MutableLiveData that carries the book detail response.
 */
package com.xx.reader.bookdetail

import androidx.lifecycle.MutableLiveData

interface IBookDetailNotifyItem {
    val bookInfo: MutableLiveData<XXBookDetailResponseBean>?
}

/*
 * Describes the enjoy card detail with non-null fields; its nested Rights holds a list of
 * DetailInnerBean entries plus a qurl.
 */
package com.xx.reader.main.enjoycard.bean

import com.xx.reader.common.IgnoreProguard

class EnjoyCardDetailBean(
    val activeStatus: Int,
    val buy: Buy,
    val header: Header,
    val rights: Rights
):IgnoreProguard(){
    data class Rights(
        val list: List<DetailInnerBean>,
        val qurl: String
    ):IgnoreProguard()
    data class DetailInnerBean(
        val id: Int,
        val imgUrl: String,
        val txt1: String,
        val txt2: String,
        val txt3: String
    ):IgnoreProguard()
}

/*
 * Serializable pair of a link URL and its display name, both starting empty.
 */
package com.xx.reader.api.bean

import java.io.Serializable

class BlueLinkContexModel : Serializable{
    var linkUrl = ""

    //文案展示名称
    var linkName = ""
}

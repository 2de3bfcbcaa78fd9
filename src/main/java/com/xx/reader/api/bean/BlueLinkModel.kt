/*
 * Serializable link descriptor whose type defaults to 1 and context to empty.
 */
package com.xx.reader.api.bean

import java.io.Serializable

class BlueLinkModel : Serializable{
    var type = 1

    var context = ""
}

/*
 * Serializable holders for a book club's tab list, where each Tab carries its own optional subTab
 * list.
 */
package com.xx.reader.api.bean

import java.io.Serializable

class BookClubTabModel : Serializable {
    var tabs: List<Tab>? = null

    class Tab : Serializable {
        var subTabList: List<subTab>? = null
        var tabId: String = ""
        var tabName: String = ""
        /**
         * -1 is the default when no post type is given.
         */
        var postType = -1
    }

    class subTab : Serializable {
        var tabId: String = ""
        var subTabId: String = ""
        var subTabName: String = ""
    }
}

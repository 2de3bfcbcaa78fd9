/*
 * Points a protocol JSON task at the search-suggestion URL, with the keyword appended directly,
 * and hands the listener to the base task.
 */
package com.xx.reader.search.tasks

import com.xx.reader.appconfig.ServerUrl
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask

class GetSearchBookInfoTask(keyword:String?,listener:ReaderJSONNetTaskListener?) :ReaderProtocolJSONTask(listener) {

    init {
        mUrl = ServerUrl.Search.suggestionUrl + keyword
    }

}

/*
 * Implements MarkLineDBUtil's empty cursor listener interface and adds nothing to it.
 */
package com.xx.reader.read.db.markLine

class QueryMarkLineListListener:MarkLineDBUtil.ICursorListener {



}

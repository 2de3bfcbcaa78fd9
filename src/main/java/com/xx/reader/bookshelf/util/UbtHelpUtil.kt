/*
 * Turns bookshelf sort, expand and filter states into one-key JSON strings, each from a fresh
 * JSONObject; the helpers share no state.
 */
package com.xx.reader.bookshelf.util

import com.xx.reader.bookshelf.SortBy
import org.json.JSONObject

class UbtHelpUtil{
 companion object {

  fun buildSortJson(sortBy: SortBy?): String {
   val jo = JSONObject()
   // Only LATEST_READ gives "0"; null and any other value give "1".
   val value = if(sortBy == SortBy.LATEST_READ){
    "0"
   }else{
    "1"
   }
   jo.put("text",value)
   return jo.toString()
  }



  fun getSortName(sortBy: SortBy?): String {
   val jo = JSONObject()
   // Null falls back to LATEST_READ before its value is read.
   jo.put("text", (sortBy ?: SortBy.LATEST_READ).value.toString())
   return jo.toString()
  }

  fun getStatusName(expanded: Boolean): String {
   val jo = JSONObject()
   jo.put("text", if (expanded) "1" else "0")
   return jo.toString()
  }

  fun buildIsFilterJson(isFilter: Boolean): String {
   val jo = JSONObject()
   val value = if(isFilter){
    "1"
   }else{
     "0"
   }
   jo.put("is_filter", value)
   return  jo.toString()
  }
 }
}

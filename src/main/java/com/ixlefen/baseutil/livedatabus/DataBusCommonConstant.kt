/*
 * Empty holder class whose companion object declares no constants here.
 */
package com.ixlefen.baseutil.livedatabus

class DataBusCommonConstant {
    companion object
}

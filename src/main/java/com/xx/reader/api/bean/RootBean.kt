/*
 * Holds one nullable Task, null until assigned, and extends IgnoreProguard instead of
 * Serializable.
 */
package com.xx.reader.api.bean

import com.xx.reader.common.IgnoreProguard

class RootBean : IgnoreProguard() {
    var task: Task? = null
}

/*
 * Holds a medal total and its per-medal info list, both nullable.
 */
package com.xx.reader.honor

import com.xx.reader.common.IgnoreProguard

class MedalBean constructor(
    var total: Int?,
    var infos: List<MedalInfoBean>?
): IgnoreProguard()

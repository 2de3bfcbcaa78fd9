package com.xx.reader.api.bean

import java.io.Serializable

/**
 * One step of a reading mission: reach [limit] minutes of reading to earn [score] points and
 * [experience]. status 0: not reached yet, 1: reached and waiting to be collected, 2: collected.
 */
class TaskBean : Serializable {
    var type: Int = 0
    var status: Int? = null
    var limit: Int = 0
    var score: Int? = null
    var experience: Int? = null

    fun unfinished(): Boolean = status == 0

    fun finished(): Boolean = status == 1

    fun received(): Boolean = status == 2
}

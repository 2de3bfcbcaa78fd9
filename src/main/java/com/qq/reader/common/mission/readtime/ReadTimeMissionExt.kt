/*
 * Holds a mission's id, title and tip as private strings that default to empty.
 */
package com.qq.reader.common.mission.readtime

class ReadTimeMissionExt {
    private var missionId: String = ""
    private var missionTitle: String = ""
    private var missionTip: String = ""
}

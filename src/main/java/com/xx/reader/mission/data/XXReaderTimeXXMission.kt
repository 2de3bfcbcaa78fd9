/*
 * Reading-duration mission data; duration defaults to -1, start and end times to 0.
 */
package com.xx.reader.mission.data

/**
 * 阅读时长任务
 */
class XXReaderTimeXXMission: XXMission() {
    var readDuration: Long = -1L
    var startTime = 0L
    var endTime = 0L
}

package com.xx.reader.mission.data

/**
 * 分享任务
 */
class XXShareBookXXMission: XXMission() {


}

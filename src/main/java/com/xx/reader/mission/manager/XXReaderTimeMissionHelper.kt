/*
 * Declares an empty helper class; XXMissionManger creates it when a type-1 scene exists.
 */
package com.xx.reader.mission.manager

class XXReaderTimeMissionHelper

/*
 * Routes mission requests to the scene that handles a numeric mission type. One shared instance is
 * created lazily, and the scenes live in a companion list shared by all callers. requestMission
 * looks up the scene and queues a network task with a delay. It then hands any non-empty response
 * body, plus the book id, to that scene's loadMissions. Connection errors and empty bodies are
 * only logged.
 */
package com.xx.reader.mission.manager

import com.xx.reader.mission.common.XXMissionLogger
import com.xx.reader.mission.scenes.ReaderTimeScenes
import com.xx.reader.mission.scenes.ShareBookScenes
import com.xx.reader.mission.scenes.XXBaseScenes
import com.xx.reader.mission.task.XXMissionTask
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import com.ixlefen.component.task.ReaderTaskHandler

class XXMissionManger {

    companion object {

        private val instanceLazy = lazy(
            mode = LazyThreadSafetyMode.SYNCHRONIZED,
            initializer = {
                XXMissionManger()
            }
        )

        fun getInstance(): XXMissionManger {
            return instanceLazy.value
        }
        /**
         * Lookup walks this list in order, so the first scene reporting a given type wins.
         */
        val scenesList = arrayListOf<XXBaseScenes>(
            ReaderTimeScenes(),
            ShareBookScenes(),
        )
    }

    private var readerTimeHelper: XXReaderTimeMissionHelper? = null

    /**
     * The reader-time helper is created only when some scene reports type 1.
     */
    init {
        getScenesForType(1)?.let{
            readerTimeHelper = XXReaderTimeMissionHelper()
        }

    }

    /**
     * Returns null for non-positive types or when no scene matches. Scenes that report a type of 0
     * or below are skipped, so they can never be selected.
     */
    private fun getScenesForType(type: Int): XXBaseScenes?{
        if (scenesList.isEmpty()){
            XXMissionLogger.logError("XXMissionManger", "getScenesForType scenesList isNullOrEmpty")
            return null
        }
        if (type <= 0){
            XXMissionLogger.logError("XXMissionManger", "getScenesForType type <= 0")
            return null
        }
        for (scenes in scenesList) {
            val sceneType = scenes.getSceneType()
            if (sceneType <= 0){
                continue
            }
            if (type == sceneType){
                return scenes
            }
        }
        return null

    }

    // 请求任务, 统一入口
    fun requestMission(cBid: String, type: Int, delay: Long) {
        if (scenesList.isEmpty()){
            XXMissionLogger.logError("XXMissionManger", "requestMission scenesList isNullOrEmpty")
            return
        }
        // An unmatched type ends the request before any network task is built.
        val scenes = getScenesForType(type) ?: return
        val task = XXMissionTask(type, cBid)
        task.registerNetTaskListener(object: ReaderJSONNetTaskListener{
            override fun onConnectionError(readerProtocolTask: ReaderProtocolTask?, e: Exception?) {
                XXMissionLogger.logError("XXMissionManger", "requestMission onConnectionError e ${e?.message}")
            }

            override fun onConnectionRecieveData(readerProtocolTask: ReaderProtocolTask?, str: String?, httpCode: Long) {
                if (str.isNullOrEmpty()){
                    XXMissionLogger.logError("XXMissionManger", "requestMission onConnectionRecieveData str is empty")
                    return
                }
                scenes.loadMissions(str, cBid)
            }

        })
        // The task is only queued here; the listener above fires later, once the handler runs the
        // task.
        ReaderTaskHandler.getInstance().addTask(task, delay)

    }

}

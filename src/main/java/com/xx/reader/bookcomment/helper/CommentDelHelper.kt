/*
 * Deletes a comment or reply on the server and reports the outcome through a boolean callback.
 * deleteReply packs the entity's ids and delete type into a Bundle for ReplyUtil's delete task.
 * Every listener branch posts back through a main-looper handler, where it shows a toast with the
 * application context and then invokes the callback once.
 */
package com.xx.reader.bookcomment.helper

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.qq.reader.common.Init
import com.qq.reader.component.logger.Logger
import com.qq.reader.module.sns.reply.util.ReplyUtil
import com.qq.reader.view.ReaderToast
import com.xx.reader.R
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import org.json.JSONException
import org.json.JSONObject

/**
 * Describe: 段评删除
 */
class CommentDelHelper {

    /**
     * Bound to the main looper, so toasts and the callback always run on the main thread,
     * whichever thread the listener fires on.
     */
    private val mainHandler = Handler(Looper.getMainLooper())


    fun deleteReply(entity: Entity, callback: (success: Boolean) -> Unit) {
        Logger.i(
            "CommentDelHelper",
            "delReply | type: ${entity.type} cbid: ${entity.cbid} ugcId: ${entity.ugcId} ",
            true
        )
        val bundle = Bundle()
        bundle.putString("BID", entity.cbid)
        bundle.putString("UGC_ID", entity.ugcId)


        // These three keys make up the whole request; extraType and item are not sent.
        bundle.putInt("NOTE_DEL_TYPE", entity.type)
        ReplyUtil.startDeleteTask(bundle, object : ReaderJSONNetTaskListener {
            // Connection failures show the generic network error text and report false.
            override fun onConnectionError(task: ReaderProtocolTask, e: Exception) {
                Logger.w("CommentDelHelper", "delReply | onConnectionError | e: $e", true)
                mainHandler.post {
                    ReaderToast.makeText(Init.applicationContext, R.string.net_error_toast, Toast.LENGTH_SHORT)
                        .show()
                    callback(false)

                }
            }

            override fun onConnectionRecieveData(
                task: ReaderProtocolTask,
                response: String,
                time: Long
            ) {
                try {
                    val jsonObject = JSONObject(response)
                    // A code of 0 means success; any other value shows the server's msg text,
                    // which may be empty, and reports false.
                    val code = jsonObject.optInt("code")
                    val message = jsonObject.optString("msg")
                    Logger.i(
                        "CommentDelHelper",
                        "delReply | onConnectionRecieveData | code: $code",
                        true
                    )
                    mainHandler.post {
                        if (code == 0) {
                            ReaderToast.makeTextWithMessage(
                                Init.applicationContext, "删除成功", Toast.LENGTH_SHORT
                            ).show()
                            callback(true)
                        } else {
                            ReaderToast.makeTextWithMessage(
                                Init.applicationContext, message, Toast.LENGTH_SHORT
                            )
                                .show()
                            callback(false)
                        }
                    }
                } catch (e: JSONException) {
                    mainHandler.post {
                        ReaderToast.makeText(Init.applicationContext, R.string.net_error_toast, Toast.LENGTH_SHORT)
                            .show()
                        callback(false)
                    }
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * deleteReply reads only type, cbid and ugcId; extraType is private and item is never read
     * here, so both only travel with the entity.
     */
    class Entity @JvmOverloads constructor(
        val type: Int, //删除类型
        val cbid: String,
        val ugcId: String,
        private val extraType: Int,
        val item: Any? = null //删除后从列表移除的条目
    )

    @Retention(AnnotationRetention.SOURCE)
    annotation class Type {
        companion object
    }
}

/*
 * Queues rewards by priority and shows them one at a time. A PAG gift animation plays first, then
 * a dialog for the same reward, and dismissing the dialog drops the queue head and starts the next
 * one. distributeGift feeds the queue, showNextGift starts a display, and release stops the chain.
 * isShowingGift links these steps: it is set when a display starts, checked before the dialog
 * opens and before chaining, and cleared by dismissal or release.
 */
package com.xx.reader.mission.manager

import android.content.DialogInterface
import com.qq.reader.common.utils.NightModeUtil
import com.qq.reader.view.OnNightModeDialogDismissListener
import com.xx.reader.ReaderApplication
import com.xx.reader.mission.common.XXMissionLogger
import com.xx.reader.mission.data.XXReward
import com.xx.reader.mission.ui.IGiftAnimListener
import com.xx.reader.mission.ui.XXGiftPagAnimView
import com.xx.reader.mission.ui.XXMissionDialog
import org.libpag.PAGView
import java.util.Collections

/**
 * 提供设施不处理 多场景 优先级 动画/弹窗 的安排
 */
class XXPriorityManger {

    companion object {
        private val instanceLazy = lazy(
            mode = LazyThreadSafetyMode.SYNCHRONIZED,
            initializer = {
                XXPriorityManger()
            }
        )

        fun getInstance(): XXPriorityManger {
            return instanceLazy.value
        }

    }

    // <editor-fold desc="Reward">

    /**
     * 待处理的 礼物队列 优先级处理
     */
    private val rewardQueue = mutableListOf<XXReward>()

    /**
     * Merges the new rewards into the queue, re-sorts by ascending priority and drops duplicates.
     * For example, queue priorities [2, 5] plus new [1, a duplicate 5] become [1, 2, 5]. Null or
     * empty input leaves the queue untouched.
     */
    private fun addRewards(list: List<XXReward>?) {

        if (list.isNullOrEmpty()){
            XXMissionLogger.logError("XXPriorityManger", "addListForPriority rewardList isNullOrEmpty")
            return
        }
        val newList = mutableListOf<XXReward>()
        newList.addAll(rewardQueue)
        for (reward in list) {
            newList.add(reward)
        }
        Collections.sort(newList, XXReward.Companion.comparator)
        rewardQueue.clear()
        rewardQueue.addAll(removeDuplicates(newList))

    }

    /**
     * The head has the smallest priority value, because the queue is kept sorted.
     */
    private fun peekReward(): XXReward?{
        if (rewardQueue.isEmpty()){
            return null
        }
        return rewardQueue[0]
    }

    // </editor-fold desc="Reward">

    // 当前优先级标记
    private var currentPriority: Int = -1

    // Gift
    private var giftView: XXGiftPagAnimView? = null

    private var dialog: XXMissionDialog? = null

    // 礼物展示进行中；release() 后清除，之后不再弹窗或续播
    private var isShowingGift = false

    /**
     * Runs after the animation ends or is cancelled. It does nothing if release cleared the flag
     * in the meantime, and a missing top activity stops the chain until showNextGift is called
     * again.
     */
    private fun showGiftDialog(reward: XXReward) {
        if (!isShowingGift) {
            return
        }
        val topAct = ReaderApplication.getInstance().topAct
        if (topAct == null) {
            XXMissionLogger.logError("ShareBookScenes", "showGiftDialog topAct is null")
            isShowingGift = false
            return
        }
        val missionDialog = XXMissionDialog(topAct)
        missionDialog.bindReward(reward)
        missionDialog.setOnDismissListener(object: OnNightModeDialogDismissListener(){
            override fun getNightModeUtil(): NightModeUtil {
                return missionDialog.getNightModeUtil()
            }

            override fun onDismiss(p0: DialogInterface?) {
                super.onDismiss(p0)
                // The flag is read before it is cleared, so a release that already cleared it
                // prevents chaining to the next gift.
                val showNext = isShowingGift
                isShowingGift = false
                removeFirstReward()
                if (showNext) {
                    showNextGift()
                }
            }
        })
        dialog = missionDialog
        missionDialog.show()
    }

    fun removeFirstReward(): Boolean {
        if (rewardQueue.isEmpty()) {
            return  false
        }
        rewardQueue.removeAt(0)
        return true
    }

    // 去重，相同的礼物只保留最后一个
    private fun removeDuplicates(inputList: List<XXReward>): List<XXReward> {
        // An element is kept only when no equal element follows it, so among duplicates the later
        // one in sorted order survives.
        val result = mutableListOf<XXReward>()
        for (i in inputList.indices) {
            var isDuplicate = false
            for (j in i + 1..<inputList.size) {
                if (inputList[i] == inputList[j]) {
                    isDuplicate = true
                    break
                }
            }
            if (!isDuplicate) {
                result.add(inputList[i])
            }

        }
        return result
    }

    fun showNextGift(){
        // 动画或弹窗仍在展示时不并行展示（动画加载失败不回调，故不以标记判断）
        if (giftView?.isShowing == true || dialog?.isShowing == true) {
            return
        }
        // With nothing queued, this returns here. A reward stays queued until its dialog is
        // dismissed, so a later call shows the same head again.
        val reward = peekReward() ?: return
        val topAct = ReaderApplication.getInstance().topAct
        if (topAct == null) {
            XXMissionLogger.logError("ShareBookScenes", "showGiftDialog topAct is null")
            return
        }
        isShowingGift = true
        // Creating the animation view is posted to the decor view, so it runs on that view's
        // message queue.
        topAct.window.decorView.post {
            // 发送礼物的动画
            val view = XXGiftPagAnimView(topAct, object: IGiftAnimListener{
                override fun onAnimationCancel(pagView: PAGView?) {
                    showGiftDialog(reward)
                }

                override fun onAnimationEnd(pagView: PAGView?) {
                    showGiftDialog(reward)
                }

                override fun onAnimationRepeat(pagView: PAGView?) {

                }

                override fun onAnimationStart(pagView: PAGView?) {

                }

            })
            view.loadData(reward.imageUrl)

            giftView = view
        }
    }

    /**
     * Only a negative type is rejected; type plays no other part in queueing or display.
     */
    fun distributeGift(type: Int, rewardList: List<XXReward>?){
        if (type < 0) {
            XXMissionLogger.logError("XXPriorityManger", "distributeGift type < 0")
            return
        }
        addRewards(rewardList)
        showNextGift()
    }

    fun release() {
        // The flag is cleared before dismissing, so the dialog's dismiss callback does not start
        // the next gift, though it still removes the queue head.
        isShowingGift = false
        giftView?.release()
        dialog?.dismiss()
        giftView = null
        dialog = null
    }

}

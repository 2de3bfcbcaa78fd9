/*
 * Shows bubble barrage views in a container, adding one adapter item per duration tick on the
 * handler of the constructing thread's looper. Adapter changes reach dataObserver, which clears
 * everything, clamps index or starts scheduling. Each tick runs addBarrageRunnable, then
 * addBarrage, which reuses or creates a holder from a ring of maxCount slots, binds it and adds
 * its view, then decides whether to post the next tick. When no free slot exists, each added view
 * gets fade animators and its own delayed removal. After release no more work can be posted.
 */
package com.qq.reader.qrbubblebarrage

import android.animation.Animator
import android.animation.LayoutTransition
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.annotation.SuppressLint
import android.content.Context
import android.database.Observable
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.qq.reader.statistics.EventTrackAgent
import com.ixlefen.reader.zebra.utils.CastUtils

/**
 * 气泡弹幕。
 */
class QRBubbleBarrage private constructor(private val builder: Builder) {
    private companion object {
        private const val LOG_TAG = "QRBubbleBarrage"
    }

    /**
     * notifyChanged calls onChanged on each observer in the protected mObservers list of
     * android.database.Observable, in registration order.
     */
    class AdapterDataObservable : Observable<AdapterDataObserver>() {
        fun notifyChanged() {
            mObservers.forEach { it.onChanged() }
        }
    }

    interface AdapterDataObserver {
        fun onChanged()
    }

    /**
     * Each adapter owns its own observable, so notifyDataSetChanged reaches every QRBubbleBarrage
     * registered on it in init. createViewHolder is passed the barrage container as itemView, not
     * a ready-made view.
     */
    abstract class Adapter<T : ViewHolder> {
        private val observable = AdapterDataObservable()

        abstract fun getItemCount(): Int

        abstract fun createViewHolder(itemView: View, position: Int): T

        abstract fun bindViewHolder(holder: T, position: Int)

        fun notifyDataSetChanged() {
            observable.notifyChanged()
        }


        fun registerObserver(observer: AdapterDataObserver) {
            observable.registerObserver(observer)
        }

        fun unregisterObserver(observer: AdapterDataObserver) {
            observable.unregisterObserver(observer)
        }
    }

    open class ViewHolder(val itemView: View)

    /**
     * Checks run in order. Empty data stops and clears. If the data shrank, for example to 3 items
     * while index is 5, index becomes 2 and nothing is scheduled. Only otherwise does a stopped
     * barrage restart.
     */
    private val dataObserver = object : AdapterDataObserver {
        override fun onChanged() {
            val viewCount = builder.adapter.getItemCount()
            if (viewCount <= 0) {
                clearBarrages()
                //重置index
                index = 0
                return
            }
            //适配器中的数量 <= 当前index 时，index 指向最后一项
            if (viewCount <= index) {
                index = viewCount - 1
                return
            }
            //启动调度
            if (!running) {
                //此前暂停过调度、且现在数据已足够填满容器时，先清理容器
                if (pending && !hasFreeSlot()) {
                    clearBarrages()
                }
                startScheduling()
            }
        }
    }

    /**
     * Adapter position of the next barrage to add. addBarrage advances it, and it returns to 0 on
     * a cyclic wrap or on empty data.
     */
    var index = 0
        private set

    var running = false
        private set

    /**
     * 当前添加的弹幕序号，与 [index] 的区别是index到了最后一个时会重置。
     * 而 sequence 会自增，主要用于轮询 [holders]
     */
    private var sequence = 0

    /**
     * 数据不足且容器已满而暂停调度后置为 true，数据更新时据此决定是否先清理容器
     */
    private var pending = false

    /**
     * Runs on handler. If index has passed the end, it wraps to 0 only when cyclic is set and
     * there is no free slot; otherwise scheduling stops. With loop off, hasFreeSlot is always
     * false, so cyclic alone decides.
     */
    private val addBarrageRunnable = Runnable {
        if (!running) {
            return@Runnable
        }
        val viewCount = builder.adapter.getItemCount()
        logDebug("barrageRunnable | index: $index viewCount: $viewCount")
        if (viewCount <= 0) {
            running = false
            return@Runnable
        }
        if (index >= viewCount) {
            if (!hasFreeSlot() && builder.cyclic) {
                index = 0
                addBarrage()
            } else {
                running = false
            }
        } else {
            addBarrage()
        }
    }

    private var removeViewRunnable: Runnable? = null

    /**
     * Ring of reusable holders, indexed by sequence % maxCount. It becomes null after release, and
     * createBarrageView then builds a fresh holder every time without storing it.
     */
    private var holders: Array<ViewHolder?>? = arrayOfNulls(builder.maxCount)

    /**
     * Null when the constructing thread has no looper; every post then does nothing.
     */
    private var handler: Handler? = Looper.myLooper()?.let { Handler(it) }

    private val layoutTransition = LayoutTransition()

    /**
     * Delay before an added view is removed, for example 2000 ms × 3 = 6000 ms.
     */
    private val removeDelay = 1L * builder.duration * builder.maxCount

    /**
     * The first two branches both post the next tick after duration. Only loop mode with a free
     * slot can stop here, once canShowMore fails.
     */
    private fun addBarrage() {
        addBarrageView(index)
        index += 1
        sequence += 1
        if (!hasFreeSlot()) {
            scheduleRunnable(addBarrageRunnable, builder.duration)
        } else if (canShowMore()) {
            //未满 继续添加
            scheduleRunnable(addBarrageRunnable, builder.duration)
        } else {
            //容器已满，停止调度并等待数据更新
            running = false
            pending = true
        }
    }

    /**
     * Each view gets its own removal runnable, so scheduleRunnable cancels nothing else.
     * removeViewRunnable keeps only the latest one. The removal also reports the view to
     * EventTrackAgent.
     */
    private fun addBarrageView(position: Int) {
        val view = createBarrageView(position)
        builder.barrageContainer.addView(view, builder.layoutParams)
        if (!hasFreeSlot()) {
            //延时移除弹幕 View，每个 View 各自创建移除任务
            val runnable = (Runnable {
                builder.barrageContainer.removeView(view)
                logDebug("addBarrageToContainer | 当前删除的 View ${view.getTag()}")
                EventTrackAgent.onClick(view)
            }).also { removeViewRunnable = it }
            scheduleRunnable(runnable, removeDelay)
        }
    }

    /**
     * 循环模式下，index 达到 maxCount - 2 后不再继续添加。
     * @see index
     */
    private fun canShowMore(): Boolean {
        // For example, with loop on and maxCount 5, adding continues while index is 0, 1 or 2.
        if (!builder.loop) {
            return true
        }
        return index < builder.maxCount - 2
    }

    /**
     * The observer is registered last, so a data change can only start scheduling once the
     * container transitions are in place.
     */
    init {
        //设置布局过渡动画
        builder.barrageContainer.layoutTransition = layoutTransition
        configAppearTransition()
        configDisappearTransition()
        //添加数据更新监听
        builder.adapter.registerObserver(dataObserver)
    }

    /**
     * LayoutTransition runs this animator on the appearing child, which is why the listener reads
     * the target as a View. The pivot is set in post because height is only known after layout, so
     * scaling grows from the bottom-left corner.
     */
    @SuppressLint("ObjectAnimatorBinding")
    private fun configAppearTransition() {
        //Item的添加工作由自己控制
        val appearAnimator = ObjectAnimator.ofPropertyValuesHolder(
            this,
            PropertyValuesHolder.ofFloat("alpha", 0f, 1f),
            PropertyValuesHolder.ofFloat("scaleX", 0f, 1f),
            PropertyValuesHolder.ofFloat("scaleY", 0f, 1f)
        ).setDuration(layoutTransition.getDuration(LayoutTransition.APPEARING))
        appearAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                if (animation is ObjectAnimator) {
                    val view = animation.target as? View
                    view?.visibility = View.VISIBLE
                    //以View的左下角为起点做缩放动画
                    view?.post {
                        view.pivotX = 0f
                        view.pivotY = view.height.toFloat()
                    }
                }
            }

            override fun onAnimationEnd(p0: Animator) = Unit
            override fun onAnimationCancel(p0: Animator) = Unit
            override fun onAnimationRepeat(p0: Animator) = Unit
        })
        layoutTransition.setAnimator(LayoutTransition.APPEARING, appearAnimator)
    }

    /**
     * Alpha stays at 0 for the whole DISAPPEARING duration, so a removed view vanishes at once
     * instead of fading.
     */
    @SuppressLint("ObjectAnimatorBinding")
    private fun configDisappearTransition() {
        //消失过程由自己控制
        val disappearAnimation = ObjectAnimator.ofPropertyValuesHolder(
            this,
            //即刻消失
            PropertyValuesHolder.ofFloat("alpha", 0f, 0f)
        ).setDuration(layoutTransition.getDuration(LayoutTransition.DISAPPEARING))
        layoutTransition.setAnimator(LayoutTransition.DISAPPEARING, disappearAnimation)
    }


    /**
     * A reused holder keeps the tag set when it was created, not the current position. The view is
     * detached from any old parent before being re-added, and its alpha and visibility are reset
     * because the previous fades may have left it hidden.
     */
    private fun createBarrageView(position: Int): View{
        val viewHolder = holders?.get(sequence % builder.maxCount)?.takeIf { holders != null }
            ?: run {
                logDebug("createBarrageView | create $position View")
                builder.adapter.createViewHolder(builder.barrageContainer, position).also {
                    holders?.set(sequence % builder.maxCount, it)
                    it.itemView.setTag(position)
                }
            }
        val viewHolderCur: ViewHolder = CastUtils.cast(viewHolder)
        @Suppress("UNCHECKED_CAST")
        (builder.adapter as Adapter<ViewHolder>).bindViewHolder(viewHolderCur,position)
        val view = viewHolder.itemView
        logDebug("createBarrageView | cur $position View")
        (view.parent as? ViewGroup)?.removeView(view)
        view.visibility = View.VISIBLE
        view.alpha = 1f
        // 动画设置是总时长一定，比如说：4个 气泡的 time 都是 2s
        // 那么第4个气泡显示时，总共的时间为 4 * 2s  = 8 s
        // 那么 气泡的第一个气泡什么时候删除，此时应该是 8s - 2s = 6s
        // 设置 显示的动画：
        val alphaShow = ObjectAnimator.ofFloat(view, "alpha", 1F,0.5F)
        // With duration 2000 and maxCount 4, alphaShow starts at 3900 ms and alphaHide at 6000 ms,
        // each lasting 300 ms, while removal comes at 8000 ms.
        var time = builder.duration*(builder.maxCount-2) - 100F
        alphaShow.setStartDelay(time.toLong())
        alphaShow.setDuration(300)
        alphaShow.start()

        // 消失的动画
        val alphaHide = ObjectAnimator.ofFloat(view, "alpha", 0.5F,0F)
        alphaHide.setStartDelay(builder.duration*(builder.maxCount-1) )
        alphaHide.setDuration(300)
        alphaHide.start()

        // In free-slot mode, views stay fully opaque because both fades are paused straight after
        // starting.
        if(hasFreeSlot()){
            alphaShow.pause()
            alphaHide.pause()
        }
        return view
    }

    /**
     * 判断是否有空余的槽位，
     * 如果假设刚好有 马上一个是空余的，出现的几率很低，就暂定有多少放多少吧
     */
    private fun hasFreeSlot(): Boolean {
        // True only when loop is on and the item count is below maxCount - 1. For example, with
        // maxCount 4, counts 0 to 2 qualify.
        return builder.adapter.getItemCount() < builder.maxCount - 1 && builder.loop
    }

    private fun logDebug(msg: String) {
        Log.d(LOG_TAG, msg)
    }

    /**
     * Removing any queued copy of this runnable first keeps at most one copy pending.
     */
    private fun scheduleRunnable(runnable: Runnable, delayMillis: Long) {
        handler?.removeCallbacks(runnable)
        handler?.postDelayed(runnable, delayMillis)
    }

    /**
     * This also cancels pending per-view removals. index is left unchanged here; dataObserver
     * resets it itself.
     */
    fun clearBarrages() {
        running = false
        handler?.removeCallbacksAndMessages(null)
        builder.barrageContainer.removeAllViews()
    }

    /**
     * Once handler is null, startScheduling still sets running but posts nothing.
     */
    fun release() {
        running = false
        builder.adapter.unregisterObserver(dataObserver)
        handler?.removeCallbacksAndMessages(null)
        handler = null
        holders = null
    }

    /**
     * The first barrage appears after interval, which defaults to 0.
     */
    fun startScheduling() {
        if (running) return
        running = true
        scheduleRunnable(addBarrageRunnable, builder.interval)
    }

    /**
     * barrageContainer and adapter are lateinit and must be set before build, because the
     * constructor's init reads both.
     */
    class Builder(private val context: Context) {
        lateinit var barrageContainer: ViewGroup
            private set

        var layoutParams: ViewGroup.LayoutParams? = null
            private set

        var duration: Long = 2000L
            private set

        var interval: Long = 0
            private set

        var maxCount: Int = 3
            private set

        var cyclic: Boolean = false
            private set

        var loop: Boolean = false
            private set

        lateinit var adapter: Adapter<out ViewHolder>
            private set

        fun setAdapter(adapter: Adapter<out ViewHolder>): Builder {
            this.adapter = adapter
            return this
        }

        fun setLayoutParams(barrageLayoutParams: ViewGroup.LayoutParams): Builder {
            this.layoutParams = barrageLayoutParams
            return this
        }

        fun setBarrageContainer(barrageContainer: ViewGroup): Builder {
            this.barrageContainer = barrageContainer
            return this
        }

        /**
         * duration is the spacing between additions and also scales the fade delays and
         * removeDelay.
         */
        fun setDuration2(duration: Long): Builder {
            this.duration = duration
            return this
        }

        fun setLoop(bool: Boolean): Builder {
            this.loop = bool
            return this
        }

        fun setCyclic(cyclic: Boolean): Builder {
            this.cyclic = cyclic
            return this
        }

        fun setMaxCount(maxCount: Int): Builder {
            this.maxCount = maxCount
            return this
        }

        fun build() = QRBubbleBarrage(this)
    }
}

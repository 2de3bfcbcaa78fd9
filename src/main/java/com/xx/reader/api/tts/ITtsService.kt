package com.xx.reader.api.tts

import android.content.Context
import android.widget.FrameLayout
import com.xx.reader.api.bean.BookInfo
import com.xx.reader.api.bean.ReadProgressInfo

/**
 * Every parameter is nullable, so implementations must accept a null context, null ids and a null
 * callback. startPlayWithCallback reports its outcome only as a Boolean. The current state can be
 * read from getPlayState or pushed to observers registered through addStateObserver.
 */
interface ITtsService {
    /**
     * 初始化SDK
     */
    fun init()

    /**
     * 开始播放
     * @param context 上下文
     * @param params 页面跳入时的参数
     */
    fun start(context: Context?, params: TtsStartParams?)

    /**
     * 主动触发开始播放
     */
    fun play()

    /**
     * 是否播放中
     * @return true 播放中，false 不在播放中
     */
    fun isPlaying(): Boolean

    /**
     * 主动触发暂停播放
     */
    fun pause()

    /**
     * 是否暂停中
     * @return true 暂停中，false 不在暂停中
     */
    fun isPaused(): Boolean

    /**
     * 停止播放
     */
    fun stop()

    /**
     * 获取当前朗读状态
     * @return 朗读状态信息
     */
    fun getPlayState(): TtsPlayState

    /**
     * 绑定朗读服务到视图上
     * @param rootView 挂在那个view上
     * @param params 子view的布局参数
     */
    fun attachToView(rootView: FrameLayout?, params: FrameLayout.LayoutParams)

    /**
     * 从视图上解绑朗读服务
     * @param rootView 挂在那个view上
     */
    fun detachFromView(rootView: FrameLayout?)

    /**
     * 设置是否自动播放
     * @param isAutoPlay 是否自动播放
     */
    fun setAutoPlay(isAutoPlay: Boolean)

    /**
     * 添加状态观察者
     */
    fun addStateObserver(ttsStateObserver: ITtsStateObserver?)

    /**
     * 移除状态观察者
     */
    fun removeStateObserver(ttsStateObserver: ITtsStateObserver?)

    /**
     * 获取阅读进度信息
     * @return 阅读进度信息
     */
    fun getReadProgress(): ReadProgressInfo?


    /**
     * 获取朗读图书信息
     * @return 朗读图书信息
     */
    fun getBookInfo(): BookInfo?

    /**
     * 跳转到某个位置
     * @param bookId 图书ID
     * @param ccId 章节ID
     * @param offset 偏移量
     */
    fun seekTo(bookId: Long?, ccId: Long?, offset: Long?)

    /**
     * 开始播放
     * @param context 上下文
     * @param bookId 图书ID
     * @param ccId 章节ID
     * @param callback 开始播放的回调
     */
    fun startPlayWithCallback(context: Context?, bookId: Long?, ccId: Long?, callback: ((Boolean) -> Unit)?)
}

/*
 * Shows the bottom bar used during text-to-speech reading, with a left-aligned container for the
 * TTS service's mini player and a right-aligned pill button that restarts reading from the visible
 * page. When built with an activity context, it takes the shared ReaderViewModel. When the context
 * is also a LifecycleOwner, it observes TTS state and text position, and each change calls
 * refreshUI. refreshUI is the single place that decides what shows: nothing while the service is
 * playing or absent, and while paused the button only for the same book plus a mini-player attach
 * or detach.
 */
package com.xx.reader.read.ui.tts

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.annotation.Keep
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.hook.view.HookFrameLayout
import com.qq.reader.statistics.hook.view.HookTextView
import com.xx.reader.read.R
import com.xx.reader.read.ReadResUtils
import com.xx.reader.read.ReadSettingHolder
import com.xx.reader.read.ReaderModule
import com.xx.reader.read.ui.INoDoubleOnClickListener
import com.xx.reader.read.ui.ReaderViewModel
import com.xx.reader.read.ui.menu.MenuStateListener
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.reader.framework.utils.DPUtil

/**
 * 语音朗读时底部菜单栏
 */
@Keep
class TTSReaderBottomView @JvmOverloads constructor(
   context: Context,
   attrs: AttributeSet? = null,
   defStyleAttr: Int = 0,
) :
   HookFrameLayout(context, attrs, defStyleAttr),
   LifecycleObserver,
   MenuStateListener {

   /**
    * Stays null unless the context is a ComponentActivity; every later use goes through safe
    * calls, so without it the button seeks with null ids and isTTSReadBook is always false.
    */
   private var readerViewModel: ReaderViewModel? = null
   private  var _miniPlayRootView:FrameLayout? = null //用于承载小朗读控制按钮的根容器
   private var _playInCurPageView: TextView? = null // 播放当前页

   companion object {
      private const val TAG = "TTSReaderBottomView"
   }

   init {
      if (context is ComponentActivity) {
         readerViewModel = ViewModelProvider(context).get(ReaderViewModel::class.java)
      }
      // Observers are registered before the child views exist, so a LiveData that dispatches at
      // once can call refreshUI while both view fields are still null; the safe calls skip them
      // and the refreshUI at the end of init covers that case.
      if (context is LifecycleOwner) {
         addListener(context)
      }
      setLayoutParams(LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
      val horizontalPadding = DPUtil.dip2px(16F)
      setPadding(horizontalPadding, 0, horizontalPadding, 0)
      initPlayInCurPageView()
      initMiniPlayRootView()
      refreshUI()
   }

   private fun addListener(lifecycleOwner: LifecycleOwner) {
      lifecycleOwner.lifecycle.addObserver(this)
      readerViewModel?.apply {
         ttsState.observe(lifecycleOwner) {
            Logger.d(TAG, "tts bottom view -> ttsPlayStatus change [${it}]")
            refreshUI()
         }
         textPosition.observe(lifecycleOwner) {
            Logger.d(TAG, "tts bottom view -> progress change [${it}]")
            refreshUI()
         }
         // Theme changes are only logged; the button colors are resolved once, in
         // initPlayInCurPageView.
         theme.observe(lifecycleOwner) {
            Logger.d(TAG, "tts bottom view -> theme change [${it}]")
         }
      }
   }

   /**
    * 检查并添加朗读控制器迷你控制按钮
    */
   private fun addOrUpdateMiniPlayView() {
      // Attaches the service's view when the container is empty and detaches it otherwise, so the
      // result depends on the container's current children.
      _miniPlayRootView?.apply {
         if (childCount == 0) {
             ReaderModule.ttsService?.attachToView(this, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
         } else {
             ReaderModule.ttsService?.detachFromView(this)
         }
      }
   }

   private fun initMiniPlayRootView() {
      val miniPlayRoot = HookFrameLayout(context)
      val frameLayoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
      frameLayoutParams.gravity = Gravity.LEFT
      addView(miniPlayRoot, frameLayoutParams)
      _miniPlayRootView = miniPlayRoot
   }

   private fun initPlayInCurPageView() {
      /**
       * 构造 从当前页朗读 Widget
       */
      val currentTheme = ReadSettingHolder.theme
      // The colors are crossed on purpose to invert the theme: the pill is filled with the text
      // color and the label uses the background color.
      val primaryColor = ReadResUtils.resolveColor(context, currentTheme.styleRes, currentTheme.id, R.attr.colorText)
      val textColorPrimary = ReadResUtils.resolveColor(context, currentTheme.styleRes, currentTheme.id, R.attr.colorBackground)
      val playCurrentPageView = HookTextView(context)
      playCurrentPageView.text = "从本页开始读"
      playCurrentPageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14F)
      playCurrentPageView.includeFontPadding = false
      playCurrentPageView.gravity = Gravity.CENTER
      playCurrentPageView.setTextColor(textColorPrimary)
      playCurrentPageView.setSingleLine()
      val drawable = GradientDrawable()
      drawable.shape = GradientDrawable.RECTANGLE
      // A 180dp radius far exceeds half of the 48dp height, so both ends render as full
      // semicircles.
      drawable.cornerRadius = DPUtil.dip2px(180F).toFloat()
      drawable.setColor(primaryColor)
      val paddingHorizontal = DPUtil.dip2px(18F)
      val paddingVertical = DPUtil.dip2px(14F)
      playCurrentPageView.setPaddingRelative(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical)
      playCurrentPageView.background = drawable
      // The fixed 48dp height minus 14dp of vertical padding on each side leaves 20dp for the
      // single 14dp line.
      val params = LayoutParams(LayoutParams.WRAP_CONTENT, YWCommonUtil.dpToPx(48F))
      params.gravity = Gravity.RIGHT
      addView(playCurrentPageView, params)
      playCurrentPageView.setOnClickListener(object : INoDoubleOnClickListener() {
         override fun onDebouncedClick(v: View?) {
            // 从当前页开始朗读
            val bookInfo = readerViewModel?.bookInfo?.value
            val bookReader = readerViewModel?.bookReader
            val pageView = bookReader?.viewController?.firstCompletelyVisibleLine()
            // Null when no line is fully on screen, for example mid-scroll, so the saved reading
            // progress is used instead.
            if (pageView == null) {
               /**
                * 无完整可见行时，使用当前阅读进度
                */
               val textPositionValue = readerViewModel?.textPosition?.value
               ReaderModule.ttsService?.seekTo(
                  bookId = bookInfo?.id,
                  ccId = textPositionValue?.chapterId,
                  offset = textPositionValue?.chapterOffset,
               )
            } else {
               /**
                * 使用首个完整可见行的位置
                */
               ReaderModule.ttsService?.seekTo(bookId = bookInfo?.id, ccId = pageView.pageOffset, offset = pageView.chapterEndLong)
            }
            Logger.d(TAG, "tts bottom view -> on tts play in curPage click [${bookInfo?.id} ${pageView}]")
            Logger.d(
               TAG,
               "FirstCompletelyVisibleLine -> [cid:${pageView?.pageOffset} content:${pageView?.text}  offset:${pageView?.chapterEndLong}]",
               true
            )
         }
      })
      // 注册打点
      StatisticsBinder.bindStatistical(playCurrentPageView) {
         // The book id is read when the lambda runs; x5 carries it as a JSON object, e.g. id 123
         // gives {"bid":"123"}, and a missing id gives an empty string.
         val bookInfoValue = readerViewModel?.bookInfo?.value
         val map = mutableMapOf<String, String>()
         map["bid"] = bookInfoValue?.id?.toString() ?: ""
         it.put("dt", "button")
         it.put("did", "from_this_page")
         it.put("x2", "3")
         it.put("x5", Gson().toJson(map))
      }
      _playInCurPageView = playCurrentPageView
   }

   override fun onShowing(showing: Boolean) {

   }

   /**
    * 当前朗读的书和阅读的书是否为同一本书
    */
   private fun isTTSReadBook(): Boolean {
      val ttsBookInfo = ReaderModule.ttsService?.getBookInfo()
      val currentReadBookInfo = readerViewModel?.bookInfo?.value
      // False when either side is null, so an unknown TTS book or an unloaded current book hides
      // the button.
      if (ttsBookInfo != null && currentReadBookInfo != null && ttsBookInfo.id == currentReadBookInfo.id) {
         return true
      }
      return false
   }
   private fun refreshUI() {
      Logger.i(TAG, "refreshUI invoked.", true)
      // The `!= true` check treats a missing TTS service like a playing one: the button is hidden
      // and the mini container emptied.
      if (ReaderModule.ttsService?.isPaused() != true) {
         _playInCurPageView?.visibility = View.GONE
         removeMiniPlayView()
      } else {
         if (isTTSReadBook()) {
            /**
             * 书籍一致显示“从本页开始读”按钮
             */
            _playInCurPageView?.visibility = View.VISIBLE
         } else {
            /**
             * 如果不是同一本书，隐藏“从本页开始读”按钮
             */
            _playInCurPageView?.visibility = View.GONE
         }
         // Runs on every refresh while paused, including each position change, so consecutive
         // calls alternate between attaching and detaching.
         addOrUpdateMiniPlayView()
      }
   }

   /**
    * 从父View移除miniPlayView
    */
   private fun removeMiniPlayView() {
      _miniPlayRootView?.removeAllViews()
   }
}

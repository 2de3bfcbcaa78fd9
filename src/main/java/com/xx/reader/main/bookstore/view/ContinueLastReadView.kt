/*
 * Inflates a card for the last-read book, with cover, name, progress text, a read label and a
 * close button. The constructor builds both backgrounds once, picking the dark or light gradient
 * by night mode at creation time. setData fills the views and binds a statistics collector to the
 * card root, choosing its label and did value by the login state at call time. Callers attach the
 * whole-card click through setReadBtnClickListener and the close click through
 * setCloseBtnClickListener.
 */
package com.xx.reader.main.bookstore.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import com.qq.reader.common.utils.ColorDrawableUtils
import com.qq.reader.common.utils.NightModeUtil
import com.qq.reader.common.utils.UniteCover
import com.qq.reader.component.logger.Logger
import com.qq.reader.login.client.api.define.LoginManager
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.statistics.data.IStatistical
import com.qq.reader.statistics.hook.view.HookFrameLayout
import com.xx.reader.R
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.component.imageloader.YWImageLoader
import org.json.JSONObject

class ContinueLastReadView : HookFrameLayout {
    private val logTag = "ContinueLastReadView"
    /**
     * All view references come from findViewById after inflation and are used only through safe
     * calls.
     */
    private var coverView: ImageView? = null
    private var bookNameView: TextView? = null
    private var progressView: TextView? = null
    private var startReadView: TextView? = null
    private var closeView: ImageView? = null
    /**
     * The inflated view with id book_store_continue_read_root. It carries the gradient background,
     * the card click listener and the statistics binding.
     */
    private var rootView:View? = null
    private var lastReadView: View? = null
    /**
     * Both shorter constructors delegate here, so the layout is always inflated and the views are
     * always looked up.
     */
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // Inflates into this layout as parent, so the card's views become children of this view.
        LayoutInflater.from(context).inflate(R.layout.xx_bookstore_continue_read_view, this)
        coverView = findViewById(R.id.book_store_continue_read_bookcover)
        bookNameView = findViewById(R.id.book_store_continue_read_bookname)
        progressView = findViewById(R.id.book_store_continue_read_progress)
        startReadView = findViewById(R.id.book_store_continue_read_start_read)
        closeView = findViewById(R.id.book_store_continue_read_close)
        rootView = findViewById(R.id.book_store_continue_read_root)
        lastReadView = findViewById(R.id.book_store_continue_read_last_read)

        //设置渐变背景
        val gradientDrawable =
            if (NightModeUtil.isDarkMode()) GradientDrawable(
                GradientDrawable.Orientation.TL_BR,
                intArrayOf(Color.parseColor("#29001A"), Color.parseColor("#04004C"))
            ) else GradientDrawable(
                GradientDrawable.Orientation.TL_BR,
                intArrayOf(Color.parseColor("#FFE8F0"), Color.parseColor("#EEECFF"))
            )
        gradientDrawable.cornerRadius = YWResUtil.getDimension2(context, R.dimen.common_dp_8)
        gradientDrawable.setStroke(1, YWResUtil.getColor(context, R.color.primary_border)) // 设置边框宽度和颜色
        gradientDrawable.gradientType = GradientDrawable.RECTANGLE // 线性渐变
        gradientDrawable.shape = GradientDrawable.RECTANGLE // 设置背景形状
        rootView?.background = gradientDrawable

        // The overlay colour gets alpha (255 * 0.24f).toInt() = 61 out of 255.
        val builder =
            ColorDrawableUtils.ShapeDrawableBuilder()
                .setCornerRadius(YWResUtil.getDimension2(context, R.dimen.common_dp_4).toInt())
                .setSolidColor(
                    ColorUtils.setAlphaComponent(
                        YWResUtil.getColor(
                            context,
                            R.color.secondary_overlay
                        ), (255 * 0.24f).toInt()
                    )
                )
        val drawable = builder.build()
        lastReadView?.background = drawable
    }
    /**
    * 关闭按钮 点击事件回调
    * */
    fun setCloseBtnClickListener(listener: OnClickListener?) {
        closeView?.setOnClickListener(listener)
    }
    /**
     * cbid 书的id
     * bookName 书名
     * progressText 进度文案
     * ccid 章节id
     * seq 章节序号
     * */
    fun setData(cbid:String?,bookName:String?,progressText:String?,ccid:Long?,seq:Int){
        // A null id or name returns early without clearing anything, so earlier data stays on
        // screen.
        if (cbid == null || bookName == null){
            return
        }
        Logger.i(logTag, "setData cbid = $cbid bookname = $bookName ccid = $ccid chapter seq = $seq",true)
        // A cbid that is not numeric yields cover id 0L.
        YWImageLoader.displayImage(coverView, UniteCover.getCoverUrl(cbid.toLongOrNull() ?: 0L))
        bookNameView?.setText(bookName)
        // An empty or null progress text leaves the previous progress text in place.
        if(!TextUtils.isEmpty(progressText))progressView?.setText(progressText)
        // Built once per call and captured by whichever collector is chosen; x5 becomes the JSON
        // string with bid set to cbid.
        val json = JSONObject().apply {
            put("bid",cbid)
        }
        // Login state is read only when setData runs. After login changes, setData must be called
        // again to refresh the label and the did value (read_now or login_read).
        val statistical = if (LoginManager.isLogin()) {
            startReadView?.setText("立即阅读")
            object : IStatistical {
                override fun collect(dataSet: DataSet?) {
                    dataSet?.put("pdid", "selection_page")
                    dataSet?.put("dt", "button")
                    dataSet?.put("x2", "3")
                    dataSet?.put("x5", json.toString())
                    dataSet?.put("did", "read_now")
                }
            }
        } else {
            startReadView?.setText("登录阅读")
            object : IStatistical {
                override fun collect(dataSet: DataSet?) {
                    dataSet?.put("pdid", "selection_page")
                    dataSet?.put("dt", "button")
                    dataSet?.put("x2", "3")
                    dataSet?.put("x5", json.toString())
                    dataSet?.put("did", "login_read")
                }
            }
        }
        // Bound to the same root that receives the card click listener.
        StatisticsBinder.bindStatistical(rootView,statistical)
    }
    /**
     * 完整卡片 点击事件回调，
     * 调用方应该判断一下，是跳转到登录页面，还是立即阅读页面
     *
     * */
    fun setReadBtnClickListener(listener: OnClickListener?) {
        // The listener goes on the card root, so a tap anywhere on the card triggers it.
        rootView?.setOnClickListener(listener)
    }

}

/*
 * Supplies paragraph-end comment bubbles to the reading engine. Per-chapter comment counts come
 * from an in-memory cache keyed "bookId-chapterId", or from the database when the cache has no
 * entry, and become ParaEndSignature objects whose tag holds the summary model. When the engine
 * draws, each signature with a positive count gets a tinted bubble bitmap with its capped count
 * centred on it, and an exposure stat is sent. saveParaComments fills both the cache and the
 * database, and decrementParaCommentCount lowers counts and removes emptied entries from both. On
 * a chapter's last page, attachSignatures reports the paragraph of the author's-words line through
 * the constructor callback.
 */
package com.xx.reader.read.internal

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.VectorDrawable
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.qq.reader.common.stat.RDMStatMapUtil
import com.qq.reader.common.stat.spider.AppStaticUtils
import com.qq.reader.component.logger.Logger
import com.xx.reader.api.bean.ParaCommentSummaryModel
import com.xx.reader.api.bean.role.ParaComment
import com.xx.reader.read.R
import com.xx.reader.read.ReaderModule
import com.xx.reader.read.db.paraEnd.ParaEndDBManager
import com.xx.reader.read.internal.fileparse.authorwords.AuthorWordsSrcManager
import com.xx.reader.read.ui.ReaderActivity
import com.xx.reader.read.ui.ReaderViewModel
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.toDimensionInt
import com.ixlefen.component.rdm.RDM
import com.ixlefen.reader.engine.sdk.ReadEngineConstants
import com.ixlefen.reader.framework.controller.para.IParaEndSignatureManager
import com.ixlefen.reader.framework.entity.ParaEndSignature
import com.ixlefen.reader.framework.entity.reader.line.ReadLineInfo
import com.ixlefen.reader.framework.init.DefaultParaEndSignatureManager
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo
import com.ixlefen.reader.framework.utils.DeviceUtil

/**
 * authorWordCallback receives the book id, chapter id and a positive paragraph number found by
 * attachSignatures.
 */
class XXParaEndSignatureManager(
        private val context: Context,
        private val readConfigAdapter: ReadConfigAdapter,
        private val authorWordCallback: (bookId: String, chapterId: Long, paraNo: Int) -> Unit
) : DefaultParaEndSignatureManager(context) {
    /**
     * Set only when the context is a ReaderActivity. Otherwise it stays null, and the
     * nightModeFlag post in requestSignatures is skipped.
     */
    private var readerViewModel: ReaderViewModel? = null
    lateinit var authorWordsSrcManager: AuthorWordsSrcManager

    private val logTag = "XXParaEndSignatureManag"

    /**
     * Both bubbles are rebuilt whenever the foreground flag changes between draws. currentBubble
     * holds whichever one was picked for the signature being drawn.
     */
    private var bubbleBitmap: Bitmap? = null
    private var roleBubbleBitmap: Bitmap? = null
    private var currentBubble: Bitmap? = null

    /**
     * Set once in init from bubbleBitmap's size, and used as the source rect for whichever bubble
     * is drawn.
     */
    private val bubbleSrcRect = Rect()
    /**
     * Reused for every bubble drawn, and overwritten on each pass.
     */
    val destRect = Rect()

    private val debugPaint = Paint()

    private var bookId = ""

    /**
     * Right edge that computeBubbleRect keeps bubbles inside.
     */
    private val screenWidth: Int by lazy {
        DeviceUtil.getScreenWidth(context)
    }
    /**
     * Extra gap left between a shifted bubble and the screen edge.
     */
    private val safeRightPadding: Int by lazy {
        toDimensionInt(4)
    }

    private val paint: Paint by lazy {
        Paint()
    }
    private val fontMetrics: Paint.FontMetrics by lazy {
        Paint.FontMetrics()
    }
    private val paraEndDBManager: ParaEndDBManager by lazy {
        ParaEndDBManager()
    }

    /**
     * Keyed like "b1-42" for book "b1" and chapter 42. The lists are mutable so
     * decrementParaCommentCount can change counts and remove models in place.
     */
    private val commentCache = HashMap<String, MutableList<ParaCommentSummaryModel>>()

    /**
     * Computed once in init from the signature text size; countWidth is recomputed for each
     * bubble.
     */
    private var textHeight: Int = 0
    private var countWidth: Int = 0

    /**
     * Last seen foreground flag. drawSignatures compares against it to decide when to reload the
     * bubble tints.
     */
    private var nightMode = false

    init {
        nightMode = ReaderModule.miscService?.isAppForeground() ?: false
        if (context is ReaderActivity) {
            readerViewModel = ViewModelProvider(context).get(ReaderViewModel::class.java)
        }
        // Both bitmaps must be loaded before bubbleSrcRect is sized from bubbleBitmap.
        bubbleBitmap = loadBubbleBitmap(context, R.drawable.para_end_bubble)
        roleBubbleBitmap = loadBubbleBitmap(context, R.drawable.ic_para_end_bubble_role)
        bubbleSrcRect.set(0, 0, bubbleBitmap!!.width, bubbleBitmap!!.height)

        mSignatureTextPaint.color = context.resources.getColor(R.color.neutral_content)
        // Alpha 50 out of 255 makes the count text and the bubble largely transparent.
        mSignatureTextPaint.alpha = 50
        mSignatureStrokePaint.color = context.resources.getColor(R.color.neutral_content_medium)
        mSignatureStrokePaint.alpha = 50
        debugPaint.color = context.resources.getColor(R.color.red80)
        mSignatureTextPaint.textSize = toDimensionInt(10).toFloat()
        textHeight = (mSignatureTextPaint.fontMetrics.bottom - mSignatureTextPaint.fontMetrics.top).toInt()
    }

    /**
     * Rasterises the drawable at its intrinsic size, tinted with one of two palette colours chosen
     * by the foreground flag. bubbleId must name a vector drawable: another drawable type fails
     * the cast, and a null drawable fails at the !!.
     */
    private fun loadBubbleBitmap(context: Context, bubbleId: Int): Bitmap {
        val drawable = ContextCompat.getDrawable(context, bubbleId) as VectorDrawable?
        val isAppForeground = ReaderModule.miscService?.isAppForeground()
        if (isAppForeground == true) {
            drawable?.setTint(context.resources.getColor(R.color.palette_neutral_97))
        } else {
            drawable?.setTint(context.resources.getColor(R.color.palette_neutral_5))
        }
        val bitmap = Bitmap.createBitmap(drawable!!.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }

    /**
     * Set the first time a role-appear model is seen. Nothing in this class resets it, so
     * nightModeFlag is posted at most once per manager.
     */
    @Volatile
    private var roleAppearReported = false

    /**
     * Example: startPadding 1060, width 40 and screen 1080 give right 1100 and out 20, so both
     * edges move left by 20 plus safeRightPadding. When the line has a posItem, the bubble is
     * centred vertically in its extraSpacing. For instance, extraSpacing 60 with height 40 gives
     * top = yPos + 10. A negative top is pushed down by two dimension units.
     */
    private fun computeBubbleRect(bubbleBitmap: Bitmap, paraEndSignature: ParaEndSignature): Rect {
        var left = paraEndSignature.startPadding
        var right = left + bubbleBitmap.width
        val out = right - screenWidth
        if (out > 0) {
            left -= out + safeRightPadding
            right -= out + safeRightPadding
        }
        val lastLine = paraEndSignature.lastLine
        var top = lastLine.yPos
        var bottom = lastLine.yPos + bubbleBitmap.height
        if (lastLine.posItem != null) {
            top = ((lastLine.posItem!!.extraSpacing - bubbleBitmap.height) / 2.0f).toInt() + lastLine.yPos
            bottom = top + bubbleBitmap.height
        }
        //第一行做特殊适配，让气泡和行内容尽量对齐
        return if (top < 0) {
            Rect(left, top.toInt() + toDimensionInt(2), right, bottom.toInt())
        } else {
            Rect(left, top.toInt(), right, bottom.toInt())
        }
    }


    /**
     * Returns a copy of rect. Its top is replaced by posItem.lineIndex and its bottom by
     * posItem.startOffset, each only when that value is positive. The input rect is not modified.
     */
    private fun adjustRectToLine(rect: Rect, paraEndSignature: ParaEndSignature): Rect {
        val adjustRect = Rect(rect)

        if (paraEndSignature.lastLine.posItem?.lineIndex ?: 0 > 0) {
            adjustRect.top = paraEndSignature.lastLine.posItem?.lineIndex ?: 0
        }
        if (paraEndSignature.lastLine.posItem?.startOffset ?: 0 > 0) {
            adjustRect.bottom = paraEndSignature.lastLine.posItem?.startOffset ?: 0
        }
        return adjustRect
    }


    /**
     * Stores bookId for the stat sent later while drawing. A cache miss falls back to the
     * database, and those results are not put into the cache. A null or empty list reports failure
     * with code -1. A list whose models all have count 0 still reports success, with an empty
     * list.
     */
    override fun requestSignatures(bookId: String, chapterId: Long, callback: IParaEndSignatureManager.Callback) {
        this.bookId = bookId
        var paraCommentList: List<ParaCommentSummaryModel>? = commentCache[bookId + "-" + chapterId]
        if (paraCommentList == null) {
            paraCommentList = paraEndDBManager.queryList(bookId, chapterId.toString())
        }
        val list = ArrayList<ParaEndSignature>()
        if (!paraCommentList.isNullOrEmpty()) {
            for (model in paraCommentList) {
                if (model.count == 0) continue
                val signature = ParaEndSignature(bookId, chapterId, model.paragraphOffset)
                signature.setShowEndMark(true)
                signature.tag = model
                list.add(signature)
                if (model.roleAppear && !roleAppearReported) {
                    Logger.i("ParaEndSignature", "has roleAppear, count:${model.count}")
                    roleAppearReported = true
                    readerViewModel?.nightModeFlag?.postValue(true)
                }
            }
            callback.onRequestSuccess(bookId, chapterId, list)
        } else {
            callback.onRequestFailed(bookId, chapterId, "paraComment is empty", -1)
        }
    }

    /**
     * Scans from the last line backwards, so the lowest marker line on the page wins. Nothing is
     * reported unless that line ends a paragraph and has a paraNo above zero.
     */
    override fun attachSignatures(pagePool: MutableList<ReadPageInfo<*>>?, currPage: ReadPageInfo<*>?, signatures: MutableList<ParaEndSignature>?) {
        // on the last page, report the paragraph of the author's-words line
        if (null != currPage && currPage.isLastPage) {
            val lines = currPage.lines
            if (null == lines || lines.isEmpty()) return

            var authorWordLine: ReadLineInfo? = null
            val iterator = lines.listIterator(lines.size)
            while (iterator.hasPrevious()) {
                val line = iterator.previous()
                if (line.lineIndex == 1001) {
                    authorWordLine = line
                    break
                }
            }

            if (null == authorWordLine) return

            if (!authorWordLine.isParaEnd) return

            Logger.d("XXParaEndSignatureManager", "authorWordLine -> ${authorWordLine.text}")

            val paraNo = authorWordLine.paraItem?.paraNo ?: 0
            if (paraNo > 0) authorWordCallback.invoke(currPage.bookInfo.bookId, currPage.chapterId, paraNo)

        }
    }

    /**
     * The text colour is reset on every draw, so theme resource changes are picked up without
     * recreating the manager.
     */
    override fun drawSignatures(canvas: Canvas, endSignatures: List<ParaEndSignature>) {
        Logger.i(logTag, "onDraw")
        mSignatureTextPaint.color = context.resources.getColor(R.color.neutral_content)
        val isAppForeground = ReaderModule.miscService?.isAppForeground()
        val newNightMode = isAppForeground ?: false
        if (nightMode != newNightMode) {
            Logger.i(logTag, "onDraw，日间和夜间主题发生了变化重新获取段评气泡的bitmap")
            nightMode = newNightMode
            bubbleBitmap = loadBubbleBitmap(context, R.drawable.para_end_bubble)
            roleBubbleBitmap = loadBubbleBitmap(context, R.drawable.ic_para_end_bubble_role)
        }
        for (i in endSignatures.indices) {
            val signature = endSignatures[i]
            val model: ParaCommentSummaryModel = signature.tag as? ParaCommentSummaryModel ?: continue
            // the author's-words line gets no bubble
            if (signature.lastLine.lineIndex == 1001) {
                // Signatures on this line are marked not visible and get no bubble.
                model.drawnSoVisible = false
                continue
            }

            // Marked visible before the count check, so a model with count 0 also ends up flagged
            // visible even though nothing is drawn.
            model.drawnSoVisible = true

            val count = model.count
            if (count <= 0) {
                continue
            }
            var countText = count
            // Example: a count of 1500 is shown as "999".
            if (count > 999) {
                countText = 999
            }

            currentBubble = if (model.roleAppear) {
                roleBubbleBitmap
            } else {
                bubbleBitmap
            }
            val bubbleBitmap: Bitmap = currentBubble ?: continue
            val rect: Rect = computeBubbleRect(bubbleBitmap, signature)
            val adjustRect = adjustRectToLine(rect, signature)

            // Records the adjusted rect in the signature as left, width, top and height. The
            // bubble itself is drawn at the unadjusted rect.
            signature.startPadding = adjustRect.left
            signature.lineSpacing = adjustRect.right - adjustRect.left
            signature.endPadding = adjustRect.top
            signature.paraSpacing = adjustRect.bottom - adjustRect.top

            // Outlines the recorded area in red when crashReportEnabled is set.
            if (ReadEngineConstants.crashReportEnabled) {
                canvas.drawRect(Rect(signature.startPadding, signature.endPadding, signature.startPadding + signature.lineSpacing, signature.endPadding + signature.paraSpacing), debugPaint)
            }
            destRect.set(rect)
            canvas.drawBitmap(bubbleBitmap, bubbleSrcRect, destRect, mSignatureStrokePaint)

            mSignatureStrokePaint.alpha = 50
            // Example: bubble width 40 and text width 18 give dx = 11, centring the count
            // horizontally before the small dp nudges.
            countWidth = mSignatureTextPaint.measureText(countText.toString()).toInt()
            mSignatureTextPaint.alpha = 50
            val dx = (destRect.width() - countWidth) / 2
            val dy = (destRect.height() - textHeight) / 2
            canvas.drawText(countText.toString(),
                    (rect.left + dx + YWCommonUtil.dpToPx(0.5f)).toFloat(),
                    (rect.top - textAscent + dy + YWCommonUtil.dpToPx(2.5f)).toFloat(),
                    mSignatureTextPaint)
            // paraComment exposure
            val extParamsJson = AppStaticUtils.buildBidKeyValueJson(bookId, "is_role",
                    if (model.roleAppear) "1" else "0")

            // Runs for each drawn bubble on every draw call, so the same bubble can be reported
            // many times.
            val map = RDMStatMapUtil.getZeroParams().apply {
                put("x5", extParamsJson)
                put("x2", "3")
                put("dt", "button")
                put("did", "comment_bubble")
                put("pdid", "new_read_page")
            }
            RDM.stat("event_A130", map, context)

        }
    }


    /**
     * Null ids, or a chapter with no cache entry, change nothing, and the database is left alone.
     * Every model matching paraOffset loses one. When a count reaches 0 or below, that model is
     * removed from the list and its database row deleted. The loop then breaks, because the list
     * has just shrunk. Once the list is empty, the cache entry and all of the chapter's database
     * rows are removed.
     */
    fun decrementParaCommentCount(bookId: String?, chapterId : String?, paraOffset: Int) {
        if (bookId == null) return
        if (chapterId == null) return
        val modelList = commentCache[bookId + "-" + chapterId]
        if (modelList != null) {
            val len = modelList.size
            for (i in 0 until len) {
                val model = modelList[i]
                if (model.paragraphOffset == paraOffset) {
                    model.count = model.count -1
                    if (model.count <= 0) {
                        modelList.remove(model)
                        paraEndDBManager.delete(bookId, chapterId, model.paragraphOffset)
                        break
                    }
                }
            }
        }
        if (modelList != null && modelList.isEmpty()) {
            commentCache.remove(bookId + "-" + chapterId)
            paraEndDBManager.delete(bookId, chapterId)
        }
    }


    fun getContext(): Context {
        return context
    }

    /**
     * Null or zero chapter ids are ignored. Missing offsets and counts default to 0, and
     * roleAppear defaults to false. A null comment list stores an empty list. Models with count 0
     * are stored, but requestSignatures skips them.
     */
    fun saveParaComments(bookId: String?, chapterId: Long?, paraComments: List<ParaComment>?) {
        if (bookId == null) return
        if (chapterId == null || chapterId == 0L) return
        val modelList = ArrayList<ParaCommentSummaryModel>()
        paraComments?.let {
            for (paraComment in paraComments) {
                val model = ParaCommentSummaryModel(paraComment.paragraphOffset
                        ?: 0, paraComment.count
                        ?: 0, paraComment.roleAppear ?: false)
                modelList.add(model)
            }
        }
        // Replaces any earlier entry, so later requestSignatures calls for this chapter read from
        // the cache instead of the database.
        commentCache[bookId + "-" + chapterId] = modelList
        paraEndDBManager.insertList(bookId, chapterId.toString(), modelList)
    }

}

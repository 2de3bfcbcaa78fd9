/*
 * Builds the bottom share bar of a poster share sheet. On construction it inflates the bar layout
 * and wires the cancel button. Once setActivity is called, it fills the share row with a
 * save-to-album item and then creates a ShareWaysView over the same row. A RoleShareBean or a
 * VcChatShareBean decides the statistics JSON extra and the share subtitle; when both are set, the
 * chat bean's values are applied last. The poster path is pulled from onItemClickCallback only
 * when a save or share happens, and both cancelling and finishing run finishShareListener.
 */
package com.xx.reader.ugc.role.share

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.component.logger.Logger
import com.qq.reader.share.dft.DefaultShareRequestForImage
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.hook.view.HookConstraintLayout
import com.qq.reader.view.ReaderToast
import com.qq.reader.view.ShareWaysView
import com.xx.reader.R
import com.xx.reader.ReaderApplication
import com.xx.reader.ugc.role.bean.RoleShareBean
import com.xx.reader.ugc.role.bean.VcChatShareBean
import com.xx.reader.utils.BitmapUtil
import com.xx.reader.utils.OnSaveBitmapCallBack
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.livedatabus.LiveDataBus
import java.io.File
import org.json.JSONException
import org.json.JSONObject

/**
 * @Description 角色分享海报底部的分享栏UI
 */
class RoleShareBottomView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : HookConstraintLayout(context, attrs, defStyleAttr) {
    lateinit var mConstraintLayout: ConstraintLayout

    /**
     * Created in setShareItem; its second callback may later replace its share request once a
     * poster path is available.
     */
    private var shareWaysView: ShareWaysView? = null
    private lateinit var cancelButton: TextView

    /**
     * Shadows View.getContext(); init sets it to the constructor context, and it is used for
     * inflating items and building share requests.
     */
    private var context: Context? = null
    /**
     * Null until setActivity; it is passed to ShareWaysView, and the first ShareWaysView callback
     * casts it to ComponentActivity to reach its lifecycleScope.
     */
    private var activity: Activity? = null

    var xxRoleShareBean: RoleShareBean? = null
    var vcChatShareBean: VcChatShareBean? = null
    /**
     * Holds the share_way_layout container found in init; the save item is appended here and the
     * same container is handed to ShareWaysView.
     */
    var shareView: LinearLayout? = null
    /**
     * Run by the cancel button and by the last ShareWaysView callback; when it is null, both do
     * nothing.
     */
    var finishShareListener: Runnable? = null
    var mPath: String? = null
    var mType: Int = -1

    /**
     * Sole source of the poster path; sharePath reads it on every access, so a null callback gives
     * no path.
     */
    var onItemClickCallback: OnItemClickCallback? = null


    init {
        init(context)
    }

    private fun notifyFinish() {
        runFinishShareListener()
    }


    /**
     * Inflates one share item, labels it for saving, binds the save_poster statistic with the role
     * or character extra, and appends it with a 10dp right margin. If both beans are set,
     * bindStatistical runs twice on the same view and the chat extra is bound last.
     */
    private fun addSaveItem(shareView: ViewGroup?) {
        val inflate = LayoutInflater.from(context)
        val view = inflate.inflate(R.layout.sharedialog_item, null)
        val content = view as RelativeLayout
        val img = content.findViewById<ImageView>(R.id.img)
        val text = content.findViewById<TextView>(R.id.txt)
        text.text = "保存图片"
        img.setImageResource(R.drawable.xx_dialog_save_pic)
        val roleShareBean = xxRoleShareBean
        roleShareBean?.let {
            StatisticsBinder.bindStatistical(
                content, AppStaticButtonStat(
                    "save_poster",
                    buildRoleExtra(it.shareItem?.roleId)
                )
            )
        }
        vcChatShareBean?.let {
            StatisticsBinder.bindStatistical(
                content, AppStaticButtonStat(
                    "save_poster",
                    buildCharacterExtra(it.characterId, vcChatShareBean?.from)
                )
            )
        }
        // The path is read at click time rather than when the item is built, so a poster produced
        // after setup is still picked up. On success, true is posted to the chat-exit LiveDataBus
        // channel before the toast is shown.
        content.setOnClickListener {
            BitmapUtil.saveImageToAlbum(getContext(), File(sharePath), object : OnSaveBitmapCallBack {
                override fun onSaveSuccess(file: File?) {
                    LiveDataBus.getInstance().with("virtual_character:chat_exit_message_select_event", Boolean::class.java)
                        .postValue(true)
                    ReaderToast.makeTextWithMessage(
                        ReaderApplication.getApplicationImp(),
                        "保存图片成功",
                        Toast.LENGTH_SHORT
                    ).show()
                }

                override fun onSaveFailed() {
                    ReaderToast.makeTextWithMessage(
                        ReaderApplication.getApplicationImp(),
                        "保存图片失败，请重试",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            })
            EventTrackAgent.onClick(it)
        }
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams.setMargins(0, 0, YWCommonUtil.dpToPx(10F), 0)
        shareView?.addView(content, layoutParams)
    }

    private fun runFinishShareListener() {
        if (finishShareListener != null) {
            finishShareListener?.run()
        }
    }

    /**
     * The getter is re-evaluated on every access and returns null when no callback is set.
     */
    private val sharePath: String?
        private get() = (if (onItemClickCallback != null) onItemClickCallback!!.getSharePath3() else null)


    /**
     * Called once from the init block. The layout is attached to this view, so both lookups search
     * this view's own children.
     */
    private fun init(context: Context) {
        this.context = context
        val inflate = LayoutInflater.from(context).inflate(R.layout.xx_homepage_share_poster_bottom_view, this, true)
        shareView = inflate.findViewById<LinearLayout>(R.id.share_way_layout)
        cancelButton = inflate.findViewById<TextView>(R.id.cancel_button)
        cancelButton.setOnClickListener {
            runFinishShareListener()
            EventTrackAgent.onClick(it)
        }

    }

    /**
     * The save item is added before ShareWaysView is created with the same container.
     */
    private fun setShareItem(shareView: LinearLayout) {
        addSaveItem(shareView)
        // These values are passed unchanged and in this order to ShareWaysView as its layout
        // argument.
        val layout = mutableListOf<Int>().apply {
            add(4)
            add(1)
            add(0)
            add(2)
            add(3)
        }


        // This first request carries only request code 3 and the content extra. The second
        // ShareWaysView callback replaces it once a poster path exists.
        val shareRequestForImage = DefaultShareRequestForImage(context)
        shareRequestForImage.setRequestCode(3)

        xxRoleShareBean?.let {
            shareRequestForImage.setContent(buildRoleExtra(xxRoleShareBean?.shareItem?.roleId))
        }
        vcChatShareBean?.let {
            shareRequestForImage.setContent(buildCharacterExtra(it.characterId, vcChatShareBean?.from))
        }

        // Stays empty when neither bean supplies data. With both beans set, the chat text
        // overwrites the role text.
        var xxShareText = ""
        if (xxRoleShareBean?.shareItem != null) {
            xxShareText =
                StringBuffer().append("潇湘书院")
                    .append("「").append(xxRoleShareBean?.shareItem?.nickname)
                    .append("」角色档案正在解密中,当前进度")
                    .append(xxRoleShareBean?.shareItem?.shareUnlockPercent)
                    .append("%,点击围观:").append(xxRoleShareBean?.shareItem?.shareQurl)
                    .toString()
        }
        vcChatShareBean?.let {
            // If xxCharacterList is null, characterNames is null and StringBuffer.append writes
            // the text "null" into the subtitle.
            val characterNames = it.xxCharacterList?.joinToString("、") { characterBean ->
                val name = characterBean.characterName ?: ""
                // A name of more than 8 characters keeps its first 8 and gets "..." appended. A
                // 10-character name becomes 8 characters plus "...", and an exactly 8-character
                // name is kept as is. A null name becomes an empty entry between the "、"
                // separators.
                if (name.length > 8) {
                    try {
                        name.substring(0, 8) + "..."
                    } catch (e: Exception) {
                        name
                    }
                } else {
                    name
                }
            }
            xxShareText =
                StringBuffer().append("晒晒我和").append(characterNames).append("在潇湘书院不能错过的聊天记录")
                    .toString()
        }

        shareWaysView = ShareWaysView(
            shareView, activity,
            shareRequestForImage, layout,
            {
                // Posts the chat-exit event only for chat shares, then calls shareRequest with the
                // role id, which is null when there is no role bean.
                vcChatShareBean?.let {
                    LiveDataBus.getInstance().with("virtual_character:chat_exit_message_select_event", Boolean::class.java)
                        .postValue(true)
                }
                RoleShareUtil.shareRequest((activity as ComponentActivity).lifecycleScope, xxRoleShareBean?.shareItem?.roleId)
            },
            {
                // A local copy queries the callback once, so the log line and the request use the
                // same path.
                val sharePath = sharePath
                Logger.d(
                    "XXMedalViewPageView",
                    "获取的海报分享路径路径：$sharePath",
                    true
                )
                // With no path, the request built above stays in place.
                if (sharePath != null) {
                    val request: DefaultShareRequestForImage = DefaultShareRequestForImage(context).apply {
                        setImageUrl(sharePath)
                        setMaxLength(1)
                        setShareType(0)
                        setSubtitle(xxShareText)
                        setRequestCode(3)
                        setMiniAppPath(sourceName)
                        xxRoleShareBean?.let {
                            setContent(buildRoleExtra(xxRoleShareBean?.shareItem?.roleId))
                        }
                        vcChatShareBean?.let {
                            setContent(buildCharacterExtra(vcChatShareBean?.characterId, vcChatShareBean?.from))
                        }
                    }
                    shareWaysView?.setShareRequest(request)
                }
            },
            {
                notifyFinish()
            }
        )

    }


    /**
     * {"role_id": roleId}
     */
    fun buildRoleExtra(roleId: String?): String? {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("role_id", roleId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return jsonObject.toString()
    }

    /**
     * Follows the same null rule for each key: characterId "5" with a null from yields
     * {"character_id":"5"}.
     */
    fun buildCharacterExtra(characterId: String?, from: String?): String? {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("character_id", characterId)
            jsonObject.put("from", from)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return jsonObject.toString()
    }

    /**
     * Implemented by the host; its single method supplies the poster file path read by sharePath.
     */
    interface OnItemClickCallback {
        fun getSharePath3(): String
    }

    /**
     * Populates the share row. Beans and the callback should be set first, because the statistics
     * extras and subtitle are read at this point. Calling it again appends another save item to
     * shareView.
     */
    fun setActivity(activity: Activity) {
        this.activity = activity
        shareView?.let {
            setShareItem(it)
        }
    }

    /**
     * Only stores the bean; it takes effect when setActivity later builds the items.
     */
    fun setRoleShareBean(roleShareBean: RoleShareBean?) {
        this.xxRoleShareBean = roleShareBean
    }

    companion object


}

/*
 * Lets the user edit a nickname of at most MAX_NUM characters and submit it to the server.
 * onCreate reads and trims the starting nickname, then sets up the back arrow, the input field,
 * the save and clear buttons and the statistics bindings, in that order. Each text change
 * refreshes the counter, the save button's enabled state and the error line. Saving sends the text
 * from a lifecycle coroutine; a reply with code 0 sets nicknameChanged, so finish reports
 * RESULT_OK to the caller. Leaving with edits, by back press or back arrow, opens a dialog whose
 * positive button saves.
 */
package com.xx.reader.main.usercenter.modifyinfo

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.lifecycle.lifecycleScope
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.stat.spider.AppStaticPageStat
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.view.ProgressDialogHelper
import com.qq.reader.view.ReaderToast
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor
import com.xx.reader.R
import com.xx.reader.appconfig.ServerUrl
import com.xx.reader.net.NetReq
import com.xx.reader.read.ui.INoDoubleOnClickListener
import com.ixlefen.baseutil.YWCommonUtil
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.net.URLEncoder

class XXModifyNickNameActivity : ReaderBaseActivity() {
    val TAG = "XXModifyNickNameActivity"

    /**
     * Starting nickname from the intent extra, cut to MAX_NUM characters. It is compared with the
     * field to decide whether there are unsaved edits and whether save is allowed.
     */
    private lateinit var originNickname: String
    /**
     * Set only after a successful save, and read by finish to choose the result.
     */
    private var nicknameChanged = false

    companion object {
        const val MAX_NUM = 12
        const val MIN_NUM = 2
    }

    /**
     * Created once with the activity and reused by every showSaveDialog call, which replaces its
     * positive listener each time.
     */
    private var dialog = ModifyDialog()

    private val tvSave by lazy { findViewById<TextView>(R.id.tvSave)!! }
    private val etInputNickname by lazy { findViewById<EditText>(R.id.etInputNickname)!! }
    private val tvNumTip by lazy { findViewById<TextView>(R.id.tvNumTip)!! }
    private val ivTitleBack by lazy { findViewById<ImageView>(R.id.ivTitleBack)!! }
    private val tvErrorTip by lazy { findViewById<TextView>(R.id.tvErrorTip)!! }
    private val ivClear by lazy { findViewById<ImageView>(R.id.ivClear)!! }

    private fun updateSaveEnabled() {
        // Save is enabled only for 2 to 12 characters that differ from the original. For example,
        // a one-character name, or the unchanged original, keeps save disabled.
        tvSave.isEnabled = etInputNickname.length() in MIN_NUM until MAX_NUM + 1 && !TextUtils.equals(originNickname, etInputNickname.text)
    }

    private fun updateNumTip(length: Int) {
        tvNumTip.text = "$length/$MAX_NUM"
        // The counter turns red once the length reaches MAX_NUM, so 12/12 is red and 11/12 is
        // gray.
        tvNumTip.setTextColor(
                if (length >= MAX_NUM) {
                    resources.getColor(R.color.common_color_red500)
                } else {
                    resources.getColor(R.color.common_color_gray300)
                }

        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra falls back to empty. A longer name keeps only its first MAX_NUM
        // characters, so a 15-character name keeps its first 12.
        originNickname = intent.getStringExtra("originNickname") ?: ""
        if (originNickname.length > MAX_NUM) {
            originNickname = originNickname.substring(0, MAX_NUM)
        }

        // This must run before the init calls, because the lazy view fields look up their views on
        // first access and assert non-null.
        setContentView(R.layout.xx_layout_modify_nickname)

        initTitleBack()
        initInput()
        initButtons()
        initStatistics()
    }

    private fun initTitleBack() {
        // 点击事件
        ivTitleBack.setOnClickListener(object : INoDoubleOnClickListener() {
            override fun onDebouncedClick(v: View?) {
                // Unsaved edits open the save dialog instead of closing. An exception while
                // showing it is only logged, and the page stays open.
                if (!TextUtils.equals(originNickname, etInputNickname.text)) {
                    try {
                        showSaveDialog()
                    } catch (e: Exception) {
                        Logger.e(TAG, "ivTitleBack click exception:$e")
                    }
                } else {
                    finish()
                }
            }
        })

    }

    private fun initInput() {
        // The text is set before the watcher is attached, so it does not trigger the watcher.
        // initButtons sets the counter and the save state for the starting text instead.
        etInputNickname.setText(originNickname)
        etInputNickname.setSelection(originNickname.length)
        // Strips newlines from each inserted piece of text, so a pasted "ab\ncd" becomes "abcd".
        val filterNewline = InputFilter { source, start, end, dest, dstart, dend ->
            source.toString().replace("\n", "")
        }
        // Keeps the field's first existing filter and adds the newline filter after it.
        etInputNickname?.filters = arrayOf(etInputNickname?.filters?.get(0), filterNewline)
        etInputNickname.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                val currLen = s?.length ?: 0
                updateNumTip(currLen)
                // The toast shows on every edit that leaves the text at or above MAX_NUM, not only
                // when the limit is first crossed.
                if (currLen >= MAX_NUM) {
                    ReaderToast.makeTextWithMessage(this@XXModifyNickNameActivity, "已超出最大字数限制", 0).show()
                }
                updateSaveEnabled()
                // A server error message from an earlier save is cleared as soon as the text
                // changes.
                tvErrorTip.text = ""
            }
        })
    }

    // 按钮
    private fun initButtons() {
        tvSave.setOnClickListener {

            modifyNickname()
            EventTrackAgent.onClick(it)
        }

        ivClear.setOnClickListener {
            etInputNickname.setText("")
            EventTrackAgent.onClick(it)
        }

        showKeyBoard()
        updateSaveEnabled()
        updateNumTip(originNickname.length)
    }

    private fun initStatistics() {
        StatisticsBinder.bindActivityPage(this, AppStaticPageStat("nickname_edit_page"))
        StatisticsBinder.bindStatistical(tvSave, AppStaticButtonStat("save"))
        StatisticsBinder.bindStatistical(ivClear, AppStaticButtonStat("clean_up"))
    }

    // 弹出键盘
    private fun showKeyBoard() {
        // The keyboard is requested 200 ms after setup through a one-value flow. The coroutine is
        // tied to the activity lifecycle, so it is cancelled if the activity is destroyed first.
        lifecycleScope.launch {
            flow {
                delay(200L)
                emit(0)
            }.collect {
                YWCommonUtil.showSoftInput(etInputNickname, this@XXModifyNickNameActivity)
            }
        }
    }

    override fun finish() {
        // RESULT_OK is set only after a save succeeded; otherwise no result is set here.
        if (nicknameChanged) {
            setResult(Activity.RESULT_OK)
        }
        super.finish()
    }

    fun modifyNickname() {
        // Whitespace-only text counts as empty and is rejected before any request. The untrimmed
        // text is what gets sent.
        val isEmpty = etInputNickname?.text?.trim()?.isEmpty() ?: false
        if (isEmpty) {
            ReaderToast.makeTextWithMessage(this@XXModifyNickNameActivity, "不符合规范，请重新输入", 0).show()
            return
        } else {
            lifecycleScope.launch {
                // The text is URL-encoded as UTF-8 and appended as the nickname query parameter,
                // so "a b" is sent as nickname=a+b.
                val response = NetReq(JSONObject::class.java).setUrl(ServerUrl.UserAuth.modifyNicknameUrl + "?nickname=" + URLEncoder.encode(etInputNickname.text.toString(), "UTF-8")).loadWithCoroutine()
                val data = response.data
                if (data == null) {
                    // 网络请求失败
                    ReaderToast.makeText(this@XXModifyNickNameActivity, R.string.net_error_toast, 0).show()
                } else {
                    // Code 0 means success. Any other code shows the server's msg under the field
                    // and keeps the page open.
                    if (data.optInt("code") == 0) {
                        ReaderToast.makeTextWithMessage(this@XXModifyNickNameActivity, "修改成功", 0).show()
                        // Set before finish so that the finish override reports RESULT_OK.
                        nicknameChanged = true
                        // 关闭页面
                        finish()
                    } else {
                        tvErrorTip.text = data.optString("msg") ?: ""
                    }
                }
            }
        }
    }

    /** The confirm dialog for unsaved changes, whose positive button saves instead of closing. */
    private fun showSaveDialog() {
        // Saving through modifyNickname closes the page only on success. On failure the dialog's
        // own behavior decides what remains shown.
        dialog.positiveBtnClickListener = View.OnClickListener {
            modifyNickname()
            EventTrackAgent.onClick(it)
        }
        dialog.show(supportFragmentManager, "showXXModifyNickNameDialog")
    }

    override fun onBackPressed() {
        // Same unsaved-edit check as the back arrow, but here without the exception guard.
        if (!TextUtils.equals(originNickname, etInputNickname.text)) {
            showSaveDialog()
        } else {
            super.onBackPressed()
        }
    }

    override fun onUserInteraction() {
        // User interactions are reported to the monitor before the default handling.
        SilentCallMonitor.onUserInteraction()
        super.onUserInteraction()
    }

    override fun showProgress(@StringRes id: Int) {
        ProgressDialogHelper.show(this, id)
    }
}

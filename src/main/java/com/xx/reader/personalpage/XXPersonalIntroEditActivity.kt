/*
 * Runs a screen for editing a personal intro: onCreate takes the current intro from the
 * "etInputIntro" extra, fills the EditText and opens the soft keyboard after a short delay. An
 * InputFilter caps the text at MAX_NUM as counted by EmojiUtil.countEmojis and strips newlines,
 * and a TextWatcher keeps the "n/MAX_NUM" counter and the Save button's enabled state and alpha in
 * step with the text. Save, or the positive button of the ModifyDialog shown when leaving with
 * unsaved changes, calls modifyIntro, which sends the text to the server. On code 0 it sets
 * modified so that finish reports RESULT_OK.
 */
package com.xx.reader.personalpage

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.lifecycle.lifecycleScope
import com.qq.reader.common.stat.spider.AppStaticPageStat
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.view.ProgressDialogHelper
import com.qq.reader.view.ReaderToast
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor
import com.xx.reader.R
import com.xx.reader.appconfig.ServerUrl
import com.xx.reader.main.usercenter.modifyinfo.ModifyDialog
import com.xx.reader.mvvm.BaseMVVMActivity
import com.xx.reader.net.NetReq
import com.xx.reader.read.ui.INoDoubleOnClickListener
import com.ixlefen.baseutil.EmojiUtil
import com.ixlefen.baseutil.YWCommonUtil
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.net.URLEncoder

class XXPersonalIntroEditActivity : BaseMVVMActivity() {
    companion object {
        const val TAG = "XXPersonalIntroEditActivity"
        /**
         * The filter, the counter and the Save check compare this limit against countEmojis
         * results, not String.length.
         */
        const val MAX_NUM = 50
    }
    /**
     * This is the baseline for change detection. It becomes "" when the extra is absent.
     */
    private var originalIntro: String? = null
    private var backButton: ImageView? = null
    private var saveButton: TextView? = null
    private var editText: EditText? = null
    private var countView: TextView? = null
    /**
     * Set only after a successful save and read by finish.
     */
    private var modified = false
    var dialog: ModifyDialog? = null
    override fun onBackPressed() {
        // TextUtils.equals compares the contents of a String and an Editable, so unchanged text
        // goes straight back.
        if (!TextUtils.equals(originalIntro, editText?.text)) {
            dialog?.show(supportFragmentManager, "showModifyIntroDialog")
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        originalIntro = intent.getStringExtra("etInputIntro")?: ""
        setContentView(R.layout.activity_xx_personal_intro_edit_page)
        initView()
        StatisticsBinder.bindActivityPage(
            this, AppStaticPageStat("modify_motto")
        )
        showKeyboard()
    }

    override fun onUserInteraction() {
        SilentCallMonitor.onUserInteraction()
        super.onUserInteraction()
    }

    private fun showKeyboard() {
        // The launch is in lifecycleScope, so the delayed showSoftInput (200 ms) is cancelled if
        // the activity is destroyed first.
        lifecycleScope.launch {
            flow {
                delay(200)
                emit(0)
            }.collect{
                YWCommonUtil.showSoftInput(editText, this@XXPersonalIntroEditActivity)
            }
        }
    }

    override fun showProgress(@StringRes resId: Int) {
        ProgressDialogHelper.show(this, resId)
    }

    private fun initView() {
        backButton = findViewById(R.id.person_intro_edit_back)
        saveButton = findViewById(R.id.person_edit_intro_save)
        editText = findViewById(R.id.person_edit_intro_edit_text)
        // Runs before the filter is installed, so an existing intro is set without passing the
        // length check.
        editText?.setText(originalIntro)
        // Rejects input that would exceed MAX_NUM counted characters and strips line breaks
        val inputFilter = InputFilter { source, start, end, dest, dstart, dend ->
            val count = EmojiUtil.countEmojis(source.subSequence(start, end))
            // Counts dest with the replaced range [dstart, dend) removed. Example: with dest
            // "abcd", replacing "bc" by "xy" gives count("xy")=2 plus count("ad")=2.
            val dstCount = EmojiUtil.countEmojis(TextUtils.concat(dest.subSequence(0, dstart), dest.subSequence(dend, dest.length)))
            // Rejects the whole insertion instead of truncating it. With 48 counted and 3 pasted,
            // nothing is inserted.
            if (count + dstCount > MAX_NUM) {
                ""
            } else {
                if (source.toString().contains("\n")) {
                    // The limit was checked on the source with its newlines, so the text after
                    // stripping may count lower.
                    source.toString().replace("\n", "")
                } else {
                    source
                }
            }
        }
        editText?.filters = arrayOf(inputFilter)
        countView = findViewById(R.id.person_edit_intro_edit_num)
        val count = if (TextUtils.isEmpty(editText?.text)) {
            0
        } else {
            EmojiUtil.countEmojis(editText?.text.toString())
        }
        updateCountText(count)
        dialog = ModifyDialog()
        // The dialog's confirm action saves exactly like the Save button.
        dialog?.positiveBtnClickListener = View.OnClickListener {
            modifyIntro()
            EventTrackAgent.onClick(it)
        }
        backButton?.setOnClickListener(object : INoDoubleOnClickListener() {
            override fun onDebouncedClick(v: View?) {
                if (!TextUtils.equals(originalIntro, editText?.text)) {
                    // A failure to show the dialog is logged, and the screen stays open.
                    try {
                        dialog?.show(supportFragmentManager, "showModifyIntroDialog")
                    } catch (e: Exception) {
                        Logger.e(TAG, "backbtn click exception:$e")
                    }
                } else {
                    finish()
                }
            }
        })
        saveButton?.setOnClickListener {
            modifyIntro()
            EventTrackAgent.onClick(it)
        }
        setupEditText()
        StatisticsBinder.bindStatistical(saveButton) {
            it.setData("pdid", "modify_motto")
            it.setData("did", "save")
            it.setData("dt", "button")
            it.setData("x2", "3")
        }
    }

    private fun setupEditText() {
        editText?.setText(originalIntro)
        // The cursor is moved to the end only when the raw length is at most MAX_NUM.
        originalIntro?.let {
            if (it.length <= MAX_NUM) {
                editText?.setSelection(it.length)
            }
        }
        editText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Each edit refreshes the counter, then Save's enabled state, then its alpha: 1.0 when
            // enabled, 0.4 when disabled.
            override fun afterTextChanged(s: Editable?) {
                val count = if (TextUtils.isEmpty(s)) {
                    0
                } else {
                    EmojiUtil.countEmojis(s.toString())
                }
                updateCountText(count)
                updateSaveButton()
                if (saveButton?.isEnabled == true){
                    saveButton?.alpha = 1.0f
                }else{
                    saveButton?.alpha = 0.4f
                }
            }

        })
    }

    @SuppressLint("SetTextI18n")
    private fun updateCountText(count: Int) {
        // For example, 12 counted characters show "12/50".
        countView?.text = "$count/${MAX_NUM}"
    }

    private fun updateSaveButton() {
        if (TextUtils.isEmpty(editText?.text)) {
            saveButton?.isEnabled = false
        } else {
            saveButton?.let {
                // Save is enabled only when the count is within MAX_NUM and the text differs from
                // originalIntro. The !! follows the emptiness check above.
                it.isEnabled = EmojiUtil.countEmojis(editText?.text?.toString()!!) <= MAX_NUM && !TextUtils.equals(originalIntro, editText?.text)
            }
        }
    }

    override fun finish() {
        if (modified) {
            // -1 is Activity.RESULT_OK. It is reported only after a save with code 0.
            setResult(-1)
        }
        super.finish()
    }

    fun modifyIntro() {
        // Whitespace-only text is refused locally with a toast and no request. Other text is sent
        // untrimmed.
        if (editText?.text?.trim()?.isEmpty() == true) {
            ReaderToast.makeTextWithMessage(this, "不符合规范，请重新输入", 0).show()
            return
        }
        lifecycleScope.launch {
            val res =
                NetReq(JSONObject::class.java)
                    .setUrl(ServerUrl.UserCenter.modifyIntroUrl + "?intro=" + URLEncoder.encode(editText?.text.toString(), "UTF-8"))
                    .loadWithCoroutine()
            val data = res.data
            // A null body is treated as a network error. A showing dialog is dismissed so the user
            // can edit and retry.
            if (data == null) {
                ReaderToast.makeText(
                    this@XXPersonalIntroEditActivity,
                    R.string.net_error_toast,
                    Toast.LENGTH_SHORT
                ).show()
                if (dialog?.dialog?.isShowing == true) {
                    dialog?.dismiss()
                }
            } else {
                val code = data.optInt("code")
                // On code 0 the activity finishes before the success toast, which still uses the
                // activity as context.
                if (code == 0) {
                    modified = true
                    finish()
                    ReaderToast.makeTextWithMessage(
                        this@XXPersonalIntroEditActivity,
                        "修改成功",
                        0
                    ).show()
                } else {
                    // Any other code shows the server's msg, and the screen stays open for another
                    // attempt.
                    ReaderToast.makeTextWithMessage(context, data.optString("msg"), 0).show()
                }
            }
        }
    }
}

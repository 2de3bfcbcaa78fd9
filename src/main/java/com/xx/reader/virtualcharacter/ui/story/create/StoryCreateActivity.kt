/*
 * Runs the story-creation screen on top of StoryPostBaseActivity and adds a per-character draft
 * kept as JSON in VCLocalConfig. onCreate takes the character id from the intent and then restores
 * any saved draft into the inputs. Every call to finish writes the current inputs back as a draft.
 * The exception is publishSuccess, which clears the stored draft and turns saving off before it
 * finishes.
 */
package com.xx.reader.virtualcharacter.ui.story.create

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.annotation.StringRes
import com.qq.reader.component.logger.Logger
import com.qq.reader.view.ProgressDialogHelper
import com.qq.reader.view.ReaderToast
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor
import com.xx.reader.virtualcharacter.VCLocalConfig
import com.xx.reader.virtualcharacter.ui.data.CreateStoryDraft
import com.ixlefen.baseutil.ext.getTrimmedText
import com.ixlefen.baseutil.ext.isTextNotEmpty
import com.ixlefen.baseutil.ext.jsonToObject
import com.ixlefen.baseutil.ext.setTextAndMoveCursor
import com.ixlefen.baseutil.ext.toJson

class StoryCreateActivity : StoryPostBaseActivity() {

    /**
     * Set to false only by publishSuccess, so a published story is not stored again as a draft.
     */
    private var shouldSaveDraft = true

    private fun readDraft() {
        val json = VCLocalConfig.getStoryDraft(getCharacterId())
        Logger.i(TAG, "readDraft $json", true)
        // When parsing yields null, the inputs stay as the layout left them.
        val draft = json.jsonToObject(CreateStoryDraft::class.java)
        if (draft != null) {
            getTitleInput()?.setTextAndMoveCursor(draft.title)
            getContentInput()?.setTextAndMoveCursor(draft.content)
            getHiddenSettingsInput()?.setTextAndMoveCursor(draft.hideSettings)
            getPrologueContent()?.text = draft.prologue
        }
    }

    private fun saveDraft() {
        // Title, content and hidden settings are stored trimmed. The prologue is stored exactly as
        // its view shows it.
        val draft = CreateStoryDraft(
            getTitleInput()?.getTrimmedText(),
            getContentInput()?.getTrimmedText(),
            getHiddenSettingsInput()?.getTrimmedText(),
            getPrologueContent()?.text?.toString()
        )
        val json = draft.toJson()
        Logger.i(TAG, "writeDraft $json", true)
        VCLocalConfig.saveStoryDraft(getCharacterId(), json)

        // The draft is written even when every field is empty. The toast appears only when the
        // title or content has text.
        if (getTitleInput()?.isTextNotEmpty() == true || getContentInput()?.isTextNotEmpty() == true) {
            ReaderToast.makeText(this, "已保存草稿，你可重新进入并编辑", Toast.LENGTH_LONG).show()
        }
    }

    override fun finish() {
        if (shouldSaveDraft) {
            saveDraft()
        }
        super.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent.extras?.let {
            // The id must be set before readDraft, because drafts are keyed by character id.
            // Without extras, the id is left as it was.
            setCharacterId(it.getString("extra_character_id"))
        }
        readDraft()
    }

    override fun publishSuccess() {
        // The draft is removed and saving is disabled before finish, because finish would
        // otherwise save the draft again.
        VCLocalConfig.clearStoryDraft(getCharacterId())
        shouldSaveDraft = false
        val intent = Intent()
        // The callback method name passed in by startForResult is echoed back to the caller. After
        // a plain start it is null.
        intent.putExtra("extra_js_callback_method", getIntent().getStringExtra("extra_js_callback_method"))
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun getPageTitle(): String =
        "创建小剧场"

    override fun onUserInteraction() {
        // The monitor is told about each interaction before the normal handling runs.
        SilentCallMonitor.onUserInteraction()
        super.onUserInteraction()
    }

    override fun showProgress(@StringRes resId: Int) {
        ProgressDialogHelper.show(this, resId)
    }

    companion object {
        private const val TAG = "StoryCreateActivity"

        fun start(activity: Activity, characterId: String) {
            val intent = Intent(activity, StoryCreateActivity::class.java)
            intent.putExtra("extra_character_id", characterId)
            activity.startActivity(intent)
        }

        /**
         * This is the only entry point that supplies a callback method name and a request code, so
         * only here does the caller receive the RESULT_OK result.
         */
        fun startForResult(activity: Activity, requestCode: Int, callbackMethod: String?, characterId: String?) {
            val intent = Intent(activity, StoryCreateActivity::class.java)
            intent.putExtra("extra_character_id", characterId)
            intent.putExtra("extra_js_callback_method", callbackMethod)
            activity.startActivityForResult(intent, requestCode)
        }
    }
}

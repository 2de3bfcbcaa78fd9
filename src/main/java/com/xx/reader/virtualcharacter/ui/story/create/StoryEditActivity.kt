/*
 * Runs the story-editing screen on top of StoryPostBaseActivity. onCreate reads the story id,
 * shows the loading view and observes the detail request. A successful result fills the inputs and
 * keeps the loaded story for comparison. Any other result shows the server message and closes the
 * screen. validateInput adds a rule that something must have changed. publishSuccess broadcasts
 * the story id on STORY_EDIT_SUCCESS_EVENT before closing.
 */
package com.xx.reader.virtualcharacter.ui.story.create

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.annotation.StringRes
import com.qq.reader.component.logger.Logger
import com.qq.reader.view.ProgressDialogHelper
import com.qq.reader.view.ReaderToast
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor
import com.xx.reader.api.bean.NetResult
import com.xx.reader.virtualcharacter.ui.data.StoryDetailRes
import com.ixlefen.baseutil.ext.getTrimmedText
import com.ixlefen.baseutil.ext.setTextAndMoveCursor
import com.ixlefen.baseutil.livedatabus.LiveDataBus

class StoryEditActivity : StoryPostBaseActivity() {

    /**
     * Stays null until the detail loads, and is used only as the baseline for change detection.
     */
    private var storyDetail: StoryDetailRes? = null

    private fun hideLoading() {
        getLoadingView()?.visibility = View.GONE
    }

    private fun onDetailResult(result: NetResult<StoryDetailRes>) {
        // Success needs both code 0 and non-null data. A zero code with no data takes the failure
        // branch.
        if (result.code == 0 && result.data != null) {
            hideLoading()
            result.data?.let {
                storyDetail = it
                getTitleInput()?.setTextAndMoveCursor(it.title)
                getContentInput()?.setTextAndMoveCursor(it.content)
                getHiddenSettingsInput()?.setTextAndMoveCursor(it.hideSettings)
                getPrologueContent()?.text = it.prologue
                // Called after the fields are filled, so the publish state reflects the loaded
                // text rather than the empty inputs.
                updatePublishState()
            }
        } else {
            Logger.i(TAG, "get detail failed! ${result.code} ${result.msg}", true)
            ReaderToast.makeText(this, result.msg, Toast.LENGTH_LONG).show()
            finish()
        }
    }

    private fun showLoading() {
        getLoadingView()?.visibility = View.VISIBLE
    }

    override fun validateInput(showToast: Boolean): Boolean {
        // The base checks run first, and their result is returned only when at least one field
        // differs. For example, if the loaded title is "A" and the input is " A ", trimming makes
        // them equal, so that field counts as unchanged.
        val result = super.validateInput(showToast)

        val title = storyDetail?.title
        val content = storyDetail?.content
        val hideSettings = storyDetail?.hideSettings
        val prologue = storyDetail?.prologue

        // Submitting is refused while nothing differs from the loaded story
        if (title == getTitleInput()?.getTrimmedText() && content == getContentInput()?.getTrimmedText() &&
            hideSettings == getHiddenSettingsInput()?.getTrimmedText() && prologue == getPrologueContent()?.text?.toString()) {
            showMessage(showToast, "请在修改内容后提交")
            return false
        }
        return result
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing id is sent to getDetail as an empty string, not skipped.
        setStoryId(intent?.extras?.getString("extra_story_id"))
        showLoading()
        // Each result the LiveData emits goes through onDetailResult while this activity is at
        // least started.
        getViewModel().getDetail(getStoryId() ?: "").observe(this) {
            onDetailResult(it)
        }
    }

    override fun publishSuccess() {
        // postValue hands the id to the main thread asynchronously, so listeners may receive it
        // after this screen has finished.
        LiveDataBus.getInstance().with(STORY_EDIT_SUCCESS_EVENT, String::class.java).postValue(getStoryId())
        finish()
    }

    override fun getPageTitle(): String =
        "编辑小剧场"

    override fun onUserInteraction() {
        SilentCallMonitor.onUserInteraction()
        super.onUserInteraction()
    }

    override fun showProgress(@StringRes resId: Int) {
        ProgressDialogHelper.show(this, resId)
    }

    companion object {
        private const val TAG = "StoryEditActivity"

        fun start(activity: Activity, storyId: String) {
            val intent = Intent(activity, StoryEditActivity::class.java)
            intent.putExtra("extra_story_id", storyId)
            activity.startActivity(intent)
        }

        /**
         * This is the event key that listeners must use to hear about a successful edit.
         */
        const val STORY_EDIT_SUCCESS_EVENT = "story_edit_success_event"
    }

}

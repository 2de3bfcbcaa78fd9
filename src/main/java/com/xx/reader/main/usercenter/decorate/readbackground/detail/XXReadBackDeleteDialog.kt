/*
 * A confirmation dialog for deleting one read background. The constructor inflates the delete
 * layout, enables the night mask, stores the id and then wires the views, in that order. Each
 * button first calls the matching method of the registered OnClickEvent, then dismisses the dialog
 * and reports the click. The confirm button also gets a statistics record that carries the id. The
 * setters only change texts or state after construction.
 */
package com.xx.reader.main.usercenter.decorate.readbackground.detail

import android.app.Activity
import android.widget.Button
import android.widget.TextView
import com.qq.reader.common.stat.spider.AppStaticButtonWithPdidStat
import com.qq.reader.common.stat.spider.AppStaticUtils
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.view.BaseDialog
import com.xx.reader.R

class XXReadBackDeleteDialog(
  activity: Activity,
  readBackgroundId: Int
) :
  BaseDialog() {

  private var titleText: TextView? = null
  private var messageText: TextView? = null
  private var sureButton: Button? = null
  private var cancelButton: Button? = null
  private var clickListener: OnClickEvent? = null
  private var readBackgroundId: Int? = null

  companion object {
  }

  init {
    initDialog(activity, null, R.layout.message_delete_dialog, 1, true)
    setEnableNightMask(true)
    // The id is stored before initViews because the statistics binding there reads it; a later
    // setReadBackgroundId does not change the id already bound.
    this.readBackgroundId = readBackgroundId
    initViews()
  }

  private fun initViews() {
    titleText = findViewById(R.id.message_dialog_title) as TextView
    messageText = findViewById(R.id.message_dialog_message) as TextView
    sureButton = findViewById(R.id.sureButton) as Button
    cancelButton = findViewById(R.id.cancelButton) as Button

    // If no OnClickEvent has been set yet, a tap only dismisses the dialog and reports the click.
    sureButton?.setOnClickListener {
      clickListener?.onSureClick()
      this.dismiss()
      EventTrackAgent.onClick(it)
    }
    cancelButton?.setOnClickListener {
      clickListener?.onCancelClick()
      this.dismiss()
      EventTrackAgent.onClick(it)
    }

    // Only the confirm button gets a statistics record; the cancel button is reported through
    // EventTrackAgent alone.
    StatisticsBinder.bindStatistical(
      sureButton, AppStaticButtonWithPdidStat(
        "dress_space_read_background_preview_delete_window", "confirm_delete",
        AppStaticUtils.buildKeyValueJson("read_background_id", readBackgroundId.toString())

      ))
  }

  fun setCancelText(text: String) {
    cancelButton?.text = text
  }

  fun setReadBackgroundId(readBackgroundId: Int) {
    this.readBackgroundId = readBackgroundId
  }

  fun setOnClickEvent(onClickEvent: OnClickEvent) {
    this.clickListener = onClickEvent
  }

  fun setSureText(text: String) {
    sureButton?.text = text
  }

  fun setTitleText(text: String) {
    titleText?.text = text
  }

  fun setMessageText(text: String) {
    messageText?.text = text
  }

  interface OnClickEvent {
    fun onSureClick()
    fun onCancelClick()
  }

}

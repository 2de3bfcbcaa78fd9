/*
 * A dialog that presents an ad configuration: a title, optional content text, an image loaded at
 * fixed dimensions, and a confirm button labelled from the config's controlParams. The init block
 * inflates the layout when BaseDialog has no dialog yet, finds the views and wires the listeners,
 * then stores the config and fills the image and text. Tapping the confirm button or the image
 * hands adConfig to bookAdvService.showAd and dismisses the dialog; tapping cancel only dismisses
 * it. In mode 0 every one of these taps also finishes the activity. The confirm button and the
 * image carry identical exposure statistics, whose page id depends on the mode.
 */
package com.xx.reader.read.ui.ad

import android.app.Activity
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.view.BaseDialog
import com.xx.reader.api.bean.BookAdConfigBean
import com.xx.reader.read.R
import com.xx.reader.read.ReaderModule
import com.ixlefen.component.imageloader.YWImageLoader

import org.json.JSONObject

class XXReadPageAdDialog(activity: Activity?, config: BookAdConfigBean?,
                         mode: Int) : BaseDialog() {

  private var titleView: TextView? = null
  private var contentView: TextView? = null
  private var imageView: AppCompatImageView? = null
  private var cancelButton: TextView? = null
  private var sureButton: AppCompatTextView? = null
  /**
   * Listeners read this field at tap time, so it is set in init before any tap can happen.
   */
  private var adConfig: BookAdConfigBean? = null

  companion object {
  }

  fun setContentText(content: String?) {
    // Both null and "" hide the content view; any other text shows it.
    val isEmpty = content.isNullOrEmpty()
    if (!isEmpty) {
      contentView?.text = content
      contentView?.visibility = View.VISIBLE
    } else {
      contentView?.visibility = View.GONE
    }
  }

  fun setTitleText(title: String?) {
    titleView?.text = title
  }

  private fun bindAdConfig(config: BookAdConfigBean?) {
    if (config != null) {
      setTitleText(config.title)
      setContentText(config.content)
      // A missing controlParams or value leaves the confirm button with empty text.
      val sureText = config.controlParams?.value ?: ""
      sureButton?.text = sureText
    }
  }

  private fun loadImage(config: BookAdConfigBean?) {
    if (config != null) {
      // Dimension values are truncated to whole pixels; the same default drawable is passed for
      // both image placeholders.
      val setImgWidth =
          context.resources.getDimension(R.dimen.read_page_adv_dialog_img_width).toInt()
      val setImgHeigh =
          context.resources.getDimension(R.dimen.read_page_adv_dialog_img_height).toInt()
      YWImageLoader.displayImageSized(imageView, config.resourceUrl,
          R.drawable.ic_xx_read_page_ad_default,
          R.drawable.ic_xx_read_page_ad_default, setImgWidth, setImgHeigh)
    }
  }

  private fun onCancelClick(
    dialog: XXReadPageAdDialog,
    mode: Int,
    activity: Activity?,
    it: View,
  ) {
    dialog.dismiss()
    if (mode == 0) {
      activity?.finish()
    }
    EventTrackAgent.onClick(it)
  }

  private fun onSureClick(dialog: XXReadPageAdDialog, mode: Int, activity: Activity?, it: View) {
    // adConfig may be null here; it is handed on unchanged.
    ReaderModule.bookAdvService?.showAd(dialog.adConfig)
    dialog.dismiss()
    if (mode == 0) {
      activity?.finish()
    }
    EventTrackAgent.onClick(it)
  }

  private fun onImageClick(dialog: XXReadPageAdDialog, mode: Int, activity: Activity?, it: View) {
    ReaderModule.bookAdvService?.showAd(dialog.adConfig)
    dialog.dismiss()
    if (mode == 0) {
      activity?.finish()
    }
    EventTrackAgent.onClick(it)
  }

  /**
   * Both branches dismiss; only mode 0 also finishes the activity, whichever mode the cancel label
   * shows.
   */
  private fun onCancelClickWithExit(
    mode: Int,
    dialog: XXReadPageAdDialog,
    activity: Activity?,
    it: View,
  ) {
    if (mode == 0) {
      dialog.dismiss()
      activity?.finish()
    } else {
      dialog.dismiss()
    }
    EventTrackAgent.onClick(it)
  }

  private fun trackSureExposure(mode: Int, dialog: XXReadPageAdDialog, set: DataSet?) {
    set?.put("dt", "aid")
    // Mode 0 gives "reader_back_tanchuang"; any other mode gives "reader_tanchuang".
    val pageId: String = if (mode == 0) {
      "reader_back_tanchuang"
    } else {
      "reader_tanchuang"
    }
    set?.put("pdid", pageId)
    set?.put("x2", "4")
    set?.put("did", "popup")
    if (set != null) {
      val json = JSONObject()
      // org.json drops a key put with a null value, so a missing adConfig or adId produces "{}".
      json.put("aid", dialog.adConfig?.adId)
      set.put("x5", json.toString())
    }
  }

  /**
   * Fills the same fields as trackSureExposure, so exposures of the image and the confirm button
   * cannot be told apart.
   */
  private fun trackImageExposure(mode: Int, dialog: XXReadPageAdDialog, set: DataSet?) {
    set?.put("dt", "aid")
    val pageId: String = if (mode == 0) {
      "reader_back_tanchuang"
    } else {
      "reader_tanchuang"
    }
    set?.put("pdid", pageId)
    set?.put("x2", "4")
    set?.put("did", "popup")
    if (set != null) {
      val json = JSONObject()
      json.put("aid", dialog.adConfig?.adId)
      set.put("x5", json.toString())
    }
  }

  init {
    // The findViewById casts below throw if the layout is missing or lacks an id.
    if (dialog == null) {
      this.initDialog(activity, null, R.layout.xx_read_page_ad_dailog, 1, false, false, true)
    }
    titleView = findViewById(R.id.message_dialog_title) as TextView
    contentView = findViewById(R.id.message_dialog_content) as TextView
    imageView = findViewById(R.id.message_dialog_iv) as AppCompatImageView
    cancelButton = findViewById(R.id.cancelButton) as TextView
    sureButton = findViewById(R.id.sureButtons) as AppCompatTextView
    // A later setOnClickListener on cancelButton replaces this one, so cancel taps run
    // onCancelClickWithExit.
    cancelButton?.setOnClickListener { onCancelClick(this, mode, activity, it) }
    sureButton?.setOnClickListener { onSureClick(this, mode, activity, it) }
    this.adConfig = config
    imageView?.setOnClickListener { onImageClick(this, mode, activity, it) }
    // mode 0 also finishes the activity when the dialog is closed
    val cancelText: String
    if (mode == 0) {
      cancelText = "关闭并退出"
      cancelButton?.text = cancelText
    } else {
      cancelText = "关闭"
      cancelButton?.text = cancelText
    }
    cancelButton?.setOnClickListener { onCancelClickWithExit(mode, this, activity, it) }
    // Both calls do nothing when config is null, leaving the layout's default texts and image.
    loadImage(config)
    bindAdConfig(config)
    // Exposure fields are attached to the views here; the lambdas read mode and adConfig when
    // statistics are collected.
    StatisticsBinder.bindStatistical(sureButton) { set ->
      trackSureExposure(mode, this, set)
    }
    StatisticsBinder.bindStatistical(imageView) { set ->
      trackImageExposure(mode, this, set)
    }
  }
}

/*
 * Shows a bottom-anchored dialog that asks the user to turn on notifications, with its texts and
 * click statistics chosen by the type argument (1 or 2). newInstance stores type and action in the
 * arguments. onCreateDialog styles the window, onCreateView inflates the layout, and onViewCreated
 * calls initView, which reads the arguments and wires both buttons. show only displays the dialog
 * when PushNotificationUtil allows it and notifications are not already enabled. Every dismissal
 * writes the current time to PushNotificationConfig.dialogTime.
 */
package com.xx.reader.common.ui.widget

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.qq.reader.common.utils.NightModeUtil
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.statistics.hook.view.HookDialogFragment
import com.xx.reader.basic.R
import com.qq.reader.common.utils.NotificationsUtils
import com.xx.reader.common.PushNotificationConfig
import com.xx.reader.common.PushNotificationUtil
import org.json.JSONException
import org.json.JSONObject

class PushDialog : HookDialogFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    /**
     * Read from the arguments in initView. 1 selects the add-book texts and bindings, 2 selects
     * the interaction ones, and any other value keeps the layout's own texts and binds no button
     * statistics; collect branches on the same value.
     */
    private var type: Int? = null

    private var title: TextView? = null

    private var intro: TextView? = null

    private var cancelButton: TextView? = null

    private var openNotificationButton: TextView? = null
    private var img: ImageView? = null
    private fun initView() {
        // Both values come from the bundle that newInstance builds, so the arguments must be set
        // before the view is created.
        type = arguments?.get(TYPE) as Int
        this.action = arguments?.get(ACTION) as String?
        title = dialog?.findViewById<View>(R.id.push_dialog_title) as TextView
        intro = dialog?.findViewById<View>(R.id.push_dialog_intro) as TextView
        cancelButton = dialog?.findViewById<View>(R.id.push_dialog_cancel_btn_bg) as TextView
        openNotificationButton = dialog?.findViewById<View>(R.id.push_dialog_open_btn) as TextView
        img = dialog?.findViewById<View>(R.id.push_img) as ImageView
        // Dims the image to 0.8 alpha in dark mode and resets it to full opacity otherwise, so a
        // reused view never keeps the dimmed value.
        if(NightModeUtil.isDarkMode()){
            img?.alpha = 0.8f
        }else {
            img?.alpha = 1f
        }
        if (type == 1) {
            title?.text = getString(R.string.push_dialog_book_push_title)
            intro?.text = getString(R.string.push_dialog_book_push_intro)
            // Both buttons report the action argument, and the button's did is "turnon" or
            // "close"; for type 1, x5 carries the action under the add_book_page key.
            openNotificationButton?.let { bindItemByAddBookPage(it, "turnon", action) }
            cancelButton?.let { bindItemByAddBookPage(it, "close", action) }
        } else if (type == 2) {
            title?.text = getString(R.string.push_dialog_book_circle_title)
            intro?.text = getString(R.string.push_dialog_book_circle_intro)
            // For type 2 the same action goes under the interaction_type key instead.
            openNotificationButton?.let { bindItemByInteractionType(it, "turnon", action) }
            cancelButton?.let { bindItemByInteractionType(it, "close", action) }
        }
        // The click listeners are set for every type, even when no statistics were bound.
        // Dismissing leads to onDismiss, which records dialogTime.
        cancelButton?.setOnClickListener {
            dismiss()
            EventTrackAgent.onClick(it)
        }
        openNotificationButton?.setOnClickListener {
            // Settings open only while the fragment has an activity, but the dialog is dismissed
            // either way.
            activity?.let { activity -> NotificationsUtils.openNotificationSettings(activity) }
            dismiss()
            EventTrackAgent.onClick(it)
        }
    }


    private var action: String? = null


    /**
     * Registers a filler with StatisticsBinder for this view: dt is "button", did is as passed, x2
     * is "3", and x5 is JSON. For example, action "a" gives {"interaction_type":"a"}.
     */
    fun bindItemByInteractionType(view: View, did: String, x5: String?) {
        StatisticsBinder.bindStatistical(
            view
        ) { dataSet ->
            dataSet["dt"] = "button"
            dataSet["did"] = did

            dataSet["x2"] = "3"

            dataSet["x5"] = getX5InteractionType(x5)
        }
    }

    /**
     * Same as bindItemByInteractionType except for the JSON key. For example, action "a" gives
     * {"add_book_page":"a"}.
     */
    fun bindItemByAddBookPage(view: View, did: String, x5: String?) {
        StatisticsBinder.bindStatistical(
            view
        ) { dataSet ->
            dataSet["dt"] = "button"
            dataSet["did"] = did

            dataSet["x2"] = "3"

            dataSet["x5"] = getX5AddBookPage(x5)
        }
    }

    /**
     * Fills the dialog-level event. pdid depends on type and is left unset for other types, and x2
     * is "1" here while the button bindings use "3".
     */
    override fun collect(dataSet: DataSet?) {
        if (type == 1) {
            dataSet?.put("pdid", "open_push_window_add_book")
        } else if (type == 2) {
            dataSet?.put("pdid", "open_push_window_interaction")
        }
        dataSet?.put("x2", "1")
    }


    /**
     * org.json removes a key when put is given a null value, so a null action yields "{}" rather
     * than a JSON null.
     */
    fun getX5InteractionType(add_book_from: String?): String? {
        val json = JSONObject()
        try {
            json.put("interaction_type", add_book_from)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return json.toString()
    }

    fun getX5AddBookPage(add_book_from: String?): String? {
        val json = JSONObject()
        try {
            json.put("add_book_page", add_book_from)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return json.toString()
    }


    /**
     * Styling happens right after the dialog is created, before any content is set, which
     * requestWindowFeature needs.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        setupDialogStyle(dialog)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Any inflation exception is printed and null is returned instead of a view.
        return try {
            inflater.inflate(R.layout.push_dialog, container, false)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * The timestamp is written before the superclass handles the dismissal, for every way the
     * dialog closes.
     */
    override fun onDismiss(dialog: DialogInterface) {
        PushNotificationConfig.dialogTime = System.currentTimeMillis()
        super.onDismiss(dialog)
    }

    //设置弹窗样式
    fun setupDialogStyle(dialog: Dialog) {
        // Must run before the dialog gets its content view, or Android throws when the feature is
        // requested.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        val window = dialog.window
        val layoutParams = window?.attributes
        // Anchors the window to the bottom of the screen and gives it the Animation_menuAnim
        // style; the attributes are assigned back at the next step so the window applies them.
        layoutParams?.gravity = Gravity.BOTTOM
        layoutParams?.windowAnimations = R.style.Animation_menuAnim

        dialog.window?.attributes = layoutParams

        // A transparent background and zero decor padding let the layout's own background reach
        // the window edges.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.decorView?.setPadding(0, 0, 0, 0)
    }


    override fun show(manager: FragmentManager, tag: String?) {
        // When the fragment has no context yet, the null result is not equal to true, so only
        // canShowPush(1) decides.
        if (PushNotificationUtil.canShowPush(1) && context?.let {
                NotificationsUtils.isNotificationEnabled(it)
            } != true
        ) {
            // An exception from super.show, such as a commit after the state was saved, is printed
            // and the dialog is simply not shown.
            try {
                super.show(manager, tag)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    companion object {

        private const val TAG = "PushDialog"
        /**
         * Bundle keys shared by newInstance and initView.
         */
        const val TYPE = "book_push_type"
        const val ACTION = "book_push_action"


        /**
         * Creates the dialog with its arguments. Callers should use this rather than the
         * constructor so that initView finds type and action.
         */
        fun newInstance(type: Int, action: String?): PushDialog {
            val dialog = PushDialog()
            val bundle = Bundle()
            bundle.putInt(PushDialog.TYPE, type)
            bundle.putString(PushDialog.ACTION, action)
            dialog.arguments = bundle
            return dialog
        }
    }
}

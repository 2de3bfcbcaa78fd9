/*
 * Binds one earned medal into a line card, filling the icon slot and the name tag below it.
 * bindItem attaches the click listener to the icon. A tap goes through the companion's
 * onMedalClick, which builds a date line from getTime and passes it with the name, icon and intro
 * to showMedalDialog. The click is reported to EventTrackAgent only after the dialog has been
 * shown.
 */
package com.xx.reader.main.usercenter.medal.item

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.qq.reader.common.imageloader.YWImageOptionUtil
import com.qq.reader.common.utils.DateTimeUtil
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.xx.reader.R
import com.xx.reader.main.usercenter.medal.XXUserCenterMedalDialog
import com.xx.reader.main.usercenter.medal.bean.GotMedals
import com.ixlefen.component.imageloader.YWImageLoader

class XXMedalHallRecBindItem(
    data: GotMedals
) : BaseCommonViewBindItem<GotMedals>(data) {

    companion object {
        private fun onMedalClick(
            self: XXMedalHallRecBindItem,
            activity: FragmentActivity,
            view: View,
        ) {
            // A blank formatted date is passed on as it is, without the suffix
            val getTimeYmd = self.data.getTime?.takeIf { it != 0L }?.let { DateTimeUtil.formatDate(it) }
                ?.let { if (it.isNotBlank()) it.plus("获得") else it }

            // A null name, icon or intro becomes an empty string, so the dialog always receives
            // non-null text.
            self.showMedalDialog(
                activity = activity,
                name = self.data.medalName.orEmpty(),
                url = self.data.medalIcon.orEmpty(),
                content = self.data.intro.orEmpty(),
                date = getTimeYmd ?: ""
            )
            EventTrackAgent.onClick(view)
        }
    }

    override fun getLayoutId(): Int = R.layout.xx_medal_line_card

    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        // Only the first icon slot and its tag in the layout are filled. The listener is
        // re-attached on every bind, so the tap always reads the data of this item.
        holder.getView<ImageView>(R.id.medal_0).run {
            YWImageLoader.displayImageWithConfigAndProgress(
                this, data.medalIcon.orEmpty(), YWImageOptionUtil.getInstance().medalConfig()
            )
            setOnClickListener {
                onMedalClick(this@XXMedalHallRecBindItem, activity, it)
            }
        }
        holder.getView<TextView>(R.id.medal_0_tag).run {
            text = data.medalName
        }
        return true
    }

    fun showMedalDialog(
        activity: FragmentActivity, name: String, url: String, content: String, date: String
    ) {
        // The icon url goes to the dialog's constructor. Name, date and content are set through
        // setters before show() is called.
        XXUserCenterMedalDialog(activity, url).apply {
            setMedalName(name)
            setMedalDate(date)
            setMedalContent(content)
            show()
        }
    }
}

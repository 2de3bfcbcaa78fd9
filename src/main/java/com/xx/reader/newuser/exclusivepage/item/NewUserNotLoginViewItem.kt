/*
 * Binds the section shown to a user who is not logged in: a login picture, three task rows that
 * each have a login button, and a rule row. The picture and all three buttons share one click
 * flow. It casts the host to MainActivity, starts login, registers a follow-up that refreshes the
 * current NewUserExclusiveTabFragment when the result is 1, and reports the click. Each of these
 * four views is also bound to the login_renwu stat with its own type: 0 for the picture and 1 to 3
 * for the buttons. Task texts come from the item's task list.
 */
package com.xx.reader.newuser.exclusivepage.item

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.qq.reader.activity.MainActivity
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.xx.reader.R
import com.xx.reader.launch.CommonAgreementDialog
import com.xx.reader.newuser.exclusivepage.NewUserExclusiveTabFragment
import com.xx.reader.newuser.exclusivepage.bean.NewUserExclusiveData
import com.ixlefen.baseutil.adjustColorAlpha
import org.json.JSONException
import org.json.JSONObject

class NewUserNotLoginViewItem(data: NewUserExclusiveData) :
    BaseCommonViewBindItem<NewUserExclusiveData>(data) {

    private var task1Title : TextView ?= null
    private var task1Desc : TextView ?= null
    private var login1Button : TextView ?= null
    private var task2Title : TextView ?= null
    private var task2Desc : TextView ?= null
    private var login2Button : TextView ?= null
    private var task3Title : TextView ?= null
    private var task3Desc : TextView ?= null
    private var login3Button : TextView ?= null
    private var description : TextView ?= null
    private var ruleText : TextView ?= null
    private var ruleDivider : View ?= null
    private var loginPic : ImageView ?= null
    private var ruleLayout : RelativeLayout ?= null

    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        loginPic = holder.getView(R.id.new_user_not_login_pic) as ImageView?
        loginPic?.setOnClickListener {
            // Because of the hard cast, this item works only inside MainActivity; a tap under any
            // other host throws ClassCastException.
            val mainActivity = activity as MainActivity
            mainActivity.startLogin();
            mainActivity.setLoginNextTask {
                // The page is refreshed only for a result of 1, and only if the exclusive tab
                // fragment is current at that moment; any other value or fragment leaves the page
                // as it is.
                if(it == 1) {
                    val curFragment = mainActivity.curFragment
                    if(curFragment is NewUserExclusiveTabFragment) {
                        curFragment.onRefresh()
                    }
                }
            }
            EventTrackAgent.onClick(it);
        }
        // Type 0 marks the picture, so buildStatParams(0) gives {"type":0} as the stat's parameter
        // string.
        StatisticsBinder.bindStatistical(loginPic ,AppStaticButtonStat("login_renwu" ,buildStatParams(0)))
        Glide.with(activity).load(getItemData().loginImgUrl).into(loginPic!!)
        description = holder.getView(R.id.new_user_not_login_des) as TextView?
        ruleText = holder.getView(R.id.new_user_not_login_rule) as TextView?
        ruleText?.setTextColor(
            ResourcesCompat.getColor( activity.resources,
                R.color.neutral_content_medium,
                null
            ).adjustColorAlpha(
                0.48f
            )
        )
        ruleDivider = holder.getView(R.id.new_user_not_login_rule_divider)
        ruleDivider?.setBackgroundColor(
            ResourcesCompat.getColor(
                activity.resources,
                R.color.neutral_content_medium,
                null
            ).adjustColorAlpha(
                0.48f
            )
        )
        ruleLayout = holder.getView(R.id.new_user_not_login_rule_rl) as RelativeLayout?
        ruleLayout?.setOnClickListener {
            // dialog is declared before the builder so the agree callback can capture it. The
            // callback reads it only when tapped, after build() has assigned it, so the button
            // dismisses its own dialog.
            var dialog : CommonAgreementDialog? = null
            val builder : CommonAgreementDialog.Builder = CommonAgreementDialog.Builder(activity)
            builder.setTitle("活动规则")
            builder.setAgree("我知道了") {
                dialog?.dismiss()
                EventTrackAgent.onClick(it);
            }
            // The rule is read when the row is tapped, so the dialog shows whatever rule the bound
            // data holds at that time.
            builder.setContent(getItemData().rule)
            dialog = builder.build()
            dialog.show()
            EventTrackAgent.onClick(it);
        }
        task1Title = holder.getView(R.id.new_user_not_login_task_1) as TextView?
        task1Desc = holder.getView(R.id.new_user_not_login_task_desc_1) as TextView?
        login1Button = holder.getView(R.id.new_user_not_login_login_1) as TextView?
        login1Button?.setOnClickListener {
            val mainActivity = activity as MainActivity
            mainActivity.startLogin()
            mainActivity.setLoginNextTask {
                if(it == 1) {
                    val curFragment = mainActivity.curFragment
                    if(curFragment is NewUserExclusiveTabFragment) {
                        curFragment.onRefresh()
                    }
                }
            }
            EventTrackAgent.onClick(it);
        }
        StatisticsBinder.bindStatistical(login1Button ,AppStaticButtonStat("login_renwu" ,buildStatParams(1)))
        task2Title = holder.getView(R.id.new_user_not_login_task_2) as TextView?
        task2Desc = holder.getView(R.id.new_user_not_login_task_desc_2) as TextView?
        login2Button = holder.getView(R.id.new_user_not_login_login_2) as TextView?
        login2Button?.setOnClickListener {
            val mainActivity = activity as MainActivity
            mainActivity.startLogin()
            mainActivity.setLoginNextTask {
                if(it == 1) {
                    val curFragment = mainActivity.curFragment
                    if(curFragment is NewUserExclusiveTabFragment) {
                        curFragment.onRefresh()
                    }
                }
            }
            EventTrackAgent.onClick(it);
        }
        StatisticsBinder.bindStatistical(login2Button ,AppStaticButtonStat("login_renwu" ,buildStatParams(2)))
        task3Title = holder.getView(R.id.new_user_not_login_task_3) as TextView?
        task3Desc = holder.getView(R.id.new_user_not_login_task_desc_3) as TextView?
        login3Button = holder.getView(R.id.new_user_not_login_login_3) as TextView?
        login3Button?.setOnClickListener {
            val mainActivity = activity as MainActivity
            mainActivity.startLogin()
            mainActivity.setLoginNextTask {
                if(it == 1) {
                    val curFragment = mainActivity.curFragment
                    if(curFragment is NewUserExclusiveTabFragment) {
                        curFragment.onRefresh()
                    }
                }
            }
            EventTrackAgent.onClick(it);
        }
        StatisticsBinder.bindStatistical(login3Button ,AppStaticButtonStat("login_renwu" ,buildStatParams(3)))

        // Texts are set only when the list has at least three entries. A null or shorter list
        // leaves all six views as the layout set them, and entries after the third are ignored.
        val task = getItemData().task
        if(task != null && task.size >= 3) {
            task1Title?.text = task[0].txt1
            task1Desc?.text = task[0].txt2
            task2Title?.text = task[1].txt1
            task2Desc?.text = task[1].txt2
            task3Title?.text = task[2].txt1
            task3Desc?.text = task[2].txt2
        }
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.newuser_exclusive_not_login_section
    }

    /**
     * Wraps the type in a one-key JSON object and returns it as a string, e.g. 2 gives {"type":2}.
     * A JSONException from put is ignored and leaves the object empty, so "{}" is returned.
     */
    private fun buildStatParams(type : Int) : String {
        val params = JSONObject()
        try {
            params.put("type" ,type)
        } catch (e : JSONException) {
        }
        return params.toString()
    }
}

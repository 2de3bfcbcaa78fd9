/*
 * Screen that lists phone area codes and returns the chosen one to the screen that opened it. The
 * caller uses start(), which opens it for a result. onCreate sets the layout and then wires the
 * views. The list starts empty and is filled when YWLogin.getPhoneArea answers. Tapping a row puts
 * the row's code under "code" with RESULT_OK and closes the screen, while the back button closes
 * it without setting a result.
 */
package com.qq.reader.login.client.impl

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.activity.ReaderBaseActivity
import com.xx.reader.R
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.view.ProgressDialogHelper
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor
import com.xx.reader.api.listener.IOnItemClickListener
import com.ixlefen.ywlogin.YWLogin
import com.ixlefen.ywlogin.callbacks.DefaultYWCallback
import com.ixlefen.ywlogin.ui.phone.PhoneAreaBean
import org.json.JSONArray

class PhoneAreaActivity : ReaderBaseActivity() {

    companion object {
        /**
         * The chosen code comes back through the caller's onActivityResult with this requestCode.
         */
        fun start(activity: Activity, requestCode: Int) {
            val intent = Intent(activity, PhoneAreaActivity::class.java)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    private val tag = "PhoneAreaActivity"
    /**
     * Lazy lookups work only after setContentView; onCreate sets the layout before initView
     * touches these views.
     */
    private val listView: RecyclerView by lazy {
        findViewById(R.id.phone_area_list) as RecyclerView
    }
    private val backBtn: View by lazy {
        findViewById(R.id.phone_area_back)
    }

    private fun initView() {
        backBtn.setOnClickListener {
            finish()
            EventTrackAgent.onClick(it)
        }
        listView.layoutManager = LinearLayoutManager(this)
        listView.adapter = PhoneAreaAdapter(object : IOnItemClickListener<PhoneAreaBean> {
            override fun onItemClick(item: PhoneAreaBean?) {
                // A null item is ignored and the screen stays open.
                if (item == null) {
                    return
                }
                val data = Intent()
                // The caller reads the selected area code from this extra key.
                data.putExtra("code", item.code)
                setResult(Activity.RESULT_OK, data)
                finish()
            }
        })

        // The answer comes back asynchronously; on error the list stays empty and the failure is
        // only logged.
        YWLogin.getPhoneArea(object : DefaultYWCallback() {
            override fun onError(errCode: Int, msg: String?) {
                super.onError(errCode, msg)
                Logger.e(tag, "[getPhoneArea] failed. msg = $msg", true)
            }

            override fun onGetPhoneArea(jsonArray: JSONArray?) {
                super.onGetPhoneArea(jsonArray)
                Logger.e(tag, "[getPhoneArea] success. jsonArray = $jsonArray", true)
                val areaList = PhoneAreaBean.parseData(jsonArray)
                val adapter = listView.adapter
                // The adapter is the one installed above, so the parsed list replaces its rows.
                if (adapter is PhoneAreaAdapter) {
                    adapter.setData(areaList)
                }
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_phone_area)
        initView()
    }

    /**
     * Tells the monitor about the interaction before the default handling.
     */
    override fun onUserInteraction() {
        SilentCallMonitor.onUserInteraction()
        super.onUserInteraction()
    }

    override fun showProgress(@StringRes resId: Int) {
        ProgressDialogHelper.show(this, resId)
    }

    class PhoneAreaViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Looked up on first use and then kept for the life of the holder.
         */
        val areaName: TextView by lazy {
            itemView.findViewById<TextView>(R.id.phone_area_name)
        }

        fun bind(phoneArea: PhoneAreaBean) {
            areaName.text = phoneArea.chineseName
        }
    }

    class PhoneAreaAdapter(private var itemClickListener: IOnItemClickListener<PhoneAreaBean>)
        : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val tag = "PhoneAreaAdapter"
        private val items = ArrayList<PhoneAreaBean>()

        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is PhoneAreaViewHolder) {
                holder.bind(items[position])
            }
            // The click listener reads items[position] using the position from this bind; setData
            // calls notifyDataSetChanged, which rebinds the rows and renews these listeners.
            holder.itemView.setOnClickListener {
                itemClickListener.onItemClick(items[position])
                EventTrackAgent.onClick(it)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int)
                : RecyclerView.ViewHolder {
            // Inflating with a null root means the layout_ attributes on the item's root view are
            // not applied.
            val view = View.inflate(parent.context, R.layout.viewholder_phone_area_item, null)
            return PhoneAreaViewHolder(view)
        }

        /**
         * Replaces every row rather than appending, so a repeated answer does not duplicate
         * entries.
         */
        fun setData(data: List<PhoneAreaBean>) {
            items.clear()
            items.addAll(data)
            notifyDataSetChanged()
        }
    }
}

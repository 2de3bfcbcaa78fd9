/*
 * Shows a book's character list, with an optional chat room entry, for the cbid passed in the
 * launch intent, loading the data through RoleListVM. onCreate checks the cbid, binds page
 * statistics, and then sets up views, listeners and the view model in that order, so the roleInfo
 * observer exists before the first loadMainData call. Each value the observer accepts hides the
 * skeleton and switches between the failed view and the refreshable list, which setupAdapter
 * fills. Reloads come from the failed view's button or from pull-to-refresh, and both go through
 * retryLoadData. The isPullRefresh field is written by the refresh listener and read by the
 * observer, so a pull that fails does not replace the last accepted roleInfo.
 */
package com.xx.reader.ugc.role

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.stat.spider.AppStaticPageStat
import com.qq.reader.common.widget.SwipeRefreshLayout
import com.qq.reader.component.logger.Logger
import com.qq.reader.login.client.api.define.LoginManager
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.view.EmptyView
import com.qq.reader.view.ProgressDialogHelper
import com.qq.reader.view.ReaderToast
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor
import com.xx.reader.R
import com.xx.reader.api.bean.BookRolesInfo
import com.xx.reader.mvvm.BaseMVVMActivity
import com.xx.reader.ugc.role.bean.RoleListVM
import com.xx.reader.widget.XxPersonalPageSkeletonView
import com.ixlefen.baseutil.YWNetUtil
import com.ixlefen.baseutil.ext.toJson
import org.json.JSONObject

class RoleListActivity : BaseMVVMActivity() {
    private var backButton: ImageView? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: RoleListAdapter? = null
    private var refreshLayout: SwipeRefreshLayout? = null
    private var skeletonView: XxPersonalPageSkeletonView? = null

    private var viewModel: RoleListVM? = null

    /**
     * Holds the last accepted result; bindRoles reads it, and the observer's guard uses it to
     * decide whether data is already on screen.
     */
    private var roleInfo: BookRolesInfo? = null
    /**
     * Only the refresh listener sets this to true, and the observer clears it only after it
     * accepts a value.
     */
    private var isPullRefresh = false

    /**
     * Starts empty; onCreate finishes the activity when the intent gives no id, so later loads get
     * a non-empty cbid.
     */
    private var cbid = ""

    private fun initViews() {
        // The found view is cast to EmptyView where its background and retry button are set, and
        // those calls are skipped if the view is some other type.
        loadFailedView = findViewById(R.id.xx_role_loading_failed_layout)
        (loadFailedView as? EmptyView)?.setRootViewBackground(R.drawable.skin_background0)
        skeletonView = findViewById(R.id.xx_skeleton_view)
        backButton = findViewById(R.id.iv_act_back)
        refreshLayout = findViewById(R.id.role_list_refresh_layout)
        recyclerView = findViewById(R.id.rv_role_list)
    }

    private fun initViewModel() {
        viewModel = ViewModelProvider(this).get(RoleListVM::class.java)
        viewModel?.roleInfo?.observe(this) {
            // Runs for every value, including the early return below, so the pull spinner always
            // stops once a response arrives.
            refreshLayout?.isRefreshing = false

            // a failed pull-to-refresh keeps the data already shown
            if (roleInfo != null && it == null && isPullRefresh) {
                ReaderToast.makeTextWithMessage(
                    this,
                    "网络错误，请稍后重试",
                    Toast.LENGTH_SHORT
                ).show()
                return@observe
            }

            isPullRefresh = false
            // On the first load roleInfo is still null, so a null result passes the guard, is
            // stored here and leads to the failed view.
            roleInfo = it

            skeletonView?.visibility = View.GONE

            // isNullOrEmpty treats a null result and an empty role list the same way, and both
            // show the failed view.
            if (it?.roleList.isNullOrEmpty()) {
                hideRefreshLayout()
                showFailedView()
            } else {
                hideFailedView()
                showRefreshLayout()

                Logger.i("RoleListActivity", "接口数据：${it.toJson()}")

                bindRoles()
            }
        }

        // This is the first load, made after the observer is registered so that its result is
        // handled.
        viewModel?.loadMainData(lifecycleScope, cbid)
    }

    private fun bindRoles() {
        val info = roleInfo ?: return
        val roles = info.roleList ?: emptyList()
        val chatRoom = info.chatRoom!!
        setupAdapter(roles, chatRoom)
    }

    private fun showRefreshLayout() {
        refreshLayout?.visibility = View.VISIBLE
    }

    private fun hideRefreshLayout() {
        refreshLayout?.visibility = View.GONE
    }


    /**
     * The first call builds the adapter and wires its callbacks and layout manager. Later calls
     * only replace the role list and redraw every row, and the adapter keeps the chatRoom it was
     * built with.
     */
    fun setupAdapter(
        roleList: List<BookRolesInfo.Role>,
        chatRoom: BookRolesInfo.ChatRoom
    ) {
        if (adapter == null) {
            adapter = RoleListAdapter(this, roleList, chatRoom, cbid)
            adapter?.setOnClickAction {
                URLCenter.excuteURL(this, it.qurl)
            }
            adapter?.setOnChatRoomClickAction {
                // A logged-in user opens the chat room link directly. Otherwise login is started
                // and the link is queued as the next task after login.
                if (LoginManager.isLogin()) {
                    URLCenter.excuteURL(this, it.qurl)
                } else {
                    startLogin()
                    // open the chat room only when login reports 1
                    setLoginNextTask { loginResult ->
                        if (loginResult == 1) {
                            URLCenter.excuteURL(this, it.qurl)
                        }
                    }
                }
            }
            recyclerView?.layoutManager = LinearLayoutManager(this)
            recyclerView?.adapter = adapter
        } else {
            adapter?.setRoleList(roleList)
            adapter?.notifyDataSetChanged()
        }
    }

    private fun setListeners() {
        backButton?.setOnClickListener {
            // The activity is finished first and the click is tracked afterwards.
            finish()
            EventTrackAgent.onClick(it)
        }

        (loadFailedView as? EmptyView)?.setButtonClickListener {
            // Passing false makes the skeleton show while the page reloads.
            retryLoadData(false)
            EventTrackAgent.onClick(it)
        }

        refreshLayout?.setOnRefreshListener {
            // The flag is set before the request so the observer can recognise the result as a
            // pull refresh.
            isPullRefresh = true
            retryLoadData(true)
        }
    }

    private fun retryLoadData(isPullRefresh: Boolean) {
        // When offline, no request is sent: the user gets a toast, the spinner is reset, and the
        // failed view keeps its current visibility.
        if (!YWNetUtil.isNetworkAvailable(this)) {
            ReaderToast.makeTextWithMessage(
                this,
                "网络错误，请稍后重试",
                Toast.LENGTH_SHORT
            ).show()
            refreshLayout?.isRefreshing = false
            Logger.i("RoleListActivity", "retryLoadData 将下拉刷新View置为reset状态")
            return
        }

        // A pull refresh already shows its own spinner, so the skeleton only appears for a retry
        // from the button.
        if (!isPullRefresh) skeletonView?.visibility = View.VISIBLE
        hideFailedView()
        viewModel?.loadMainData(lifecycleScope, cbid)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_role_list)

        // A missing extra becomes an empty string, which the check below rejects.
        cbid = intent.getStringExtra(PARAM_CBID) ?: ""
        if (cbid.isEmpty()) {
            ReaderToast.makeTextWithMessage(this, "数据错误", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        // Binds page statistics with the cbid sent as bid.
        StatisticsBinder.bindActivityPage(
            this, AppStaticPageStat(
                "role_list_page", JSONObject().apply {
                    put("bid", cbid)
                }.toString()
            )
        )

        initViews()
        setListeners()
        initViewModel()
    }

    /**
     * Reports the interaction to SilentCallMonitor before the default handling runs.
     */
    override fun onUserInteraction() {
        SilentCallMonitor.onUserInteraction()
        super.onUserInteraction()
    }

    override fun showProgress(@StringRes resId: Int) {
        ProgressDialogHelper.show(this, resId)
    }

    companion object {
        private const val PARAM_CBID = "PARAM_CBID"

        @JvmStatic
        fun launch(context: Context, cbid: String?) {
            val intent = Intent(context, RoleListActivity::class.java)
            intent.putExtra(PARAM_CBID, cbid)
            context.startActivity(intent)
        }
    }
}

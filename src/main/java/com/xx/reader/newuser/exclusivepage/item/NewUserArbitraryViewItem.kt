/*
 * Renders one card of the new-user exclusive page: a top banner picked by dark mode and up to two
 * rows of four book tiles, and runs the claim flow for each tile. bindItem stores the holder's
 * views and the activity, then bindBookList builds rows through createBookRow and
 * createBookItemView. Tapping a claimable tile's status button logs the user in if needed, then
 * buyBook sends a request through requestBuyBook and, when the LiveData result arrives, opens
 * either a paid exchange dialog or a free-read dialog whose accept button calls requestFreeRead.
 * Successful claims post true to the view model's loading LiveData. bindItem must run before any
 * tile is built or clicked, since the activity field is set there.
 */
package com.xx.reader.newuser.exclusivepage.item

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.common.login.ILoginNextTask
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.stat.spider.AppStaticDialogStat
import com.qq.reader.common.utils.NightModeUtil
import com.qq.reader.common.utils.UniteCover
import com.qq.reader.login.client.api.define.LoginManager
import com.qq.reader.module.bookstore.qnative.listener.INoDoubleOnClickListener
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.hook.view.HookLinearLayout
import com.qq.reader.view.ReaderToast
import com.xx.reader.MainBridge
import com.xx.reader.R
import com.xx.reader.api.bean.NetResult
import com.xx.reader.appconfig.ServerUrl
import com.xx.reader.common.ui.widget.CommonDialog
import com.xx.reader.common.ui.widget.LoadingDialog
import com.xx.reader.newuser.exclusivepage.XXNewUserExclusivePageViewModel
import com.xx.reader.newuser.exclusivepage.bean.FreeData
import com.xx.reader.newuser.exclusivepage.bean.NewUserExclusiveArbitraryBook
import com.xx.reader.newuser.exclusivepage.bean.NewUserExclusiveBook
import com.xx.reader.newuser.exclusivepage.bean.NewUserExclusiveExchange
import com.xx.reader.newuser.exclusivepage.bean.XXNewUserBuyBookBean
import com.xx.reader.newuser.ui.ExchangeBuyReadDialog
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import com.ixlefen.component.imageloader.YWImageLoader
import com.ixlefen.component.task.ReaderTaskHandler
import com.ixlefen.component.task.ordinal.ReaderNetTask
import org.json.JSONObject
import java.lang.reflect.Type

/**
 * List item bound to one NewUserExclusiveExchange; it keeps the view model and hosting activity so
 * that click handlers can start requests and signal the page.
 */
class NewUserArbitraryViewItem(
    val viewModel: XXNewUserExclusivePageViewModel,
    data: NewUserExclusiveExchange
) : BaseCommonViewBindItem<NewUserExclusiveExchange?>(data) {
    private var bookline: LinearLayout? = null
    private var topImage: ImageView? = null
    /**
     * The smallItem* fields are reassigned by every createBookItemView call, so after binding they
     * hold the last tile built. Listeners are attached while a tile is being built and capture
     * that tile's bean, so each stays tied to its own tile.
     */
    private var smallItemView: View? = null //小方块
    private var smallItemImage: ImageView? = null //小方块
    private var smallItemBookName: TextView? = null
    private var smallItemStatus: TextView? = null
    private var smallItemTag: TextView? = null
    private val TAG: String = NewUserArbitraryViewItem::class.java.simpleName

    /**
     * Null until bindItem runs. It is the context for row and tile inflation and the lifecycle
     * owner for observing request results.
     */
    private var activity: FragmentActivity? = null
    /**
     * Queues a JSON protocol task on ReaderTaskHandler and returns LiveData that receives the
     * parsed NetResult. It receives NetResult.error() when the connection fails or the body parses
     * to null. postValue is used because it may be called from any thread.
     */
    private fun requestBuyBook(cbid: String,
                               payType: String,
                               price: String): LiveData<NetResult<XXNewUserBuyBookBean>> {
        val mutableLiveData: MutableLiveData<NetResult<XXNewUserBuyBookBean>> = MutableLiveData()
        var readerJSONNetTask: ReaderNetTask? = ReaderProtocolJSONTask(
            (object : ReaderJSONNetTaskListener {
                override fun onConnectionError(readerProtocolTask: ReaderProtocolTask?, exc: Exception?) {
                    mutableLiveData.postValue(NetResult.error())
                }

                override fun onConnectionRecieveData(readerProtocolTask: ReaderProtocolTask?, str: String?, j: Long) {
                    // The TypeToken keeps the generic argument, so Gson builds an
                    // XXNewUserBuyBookBean inside NetResult instead of a generic map.
                    val listType: Type = object : TypeToken<NetResult<XXNewUserBuyBookBean>>() {}.type
                    val fromJson = Gson().fromJson<NetResult<XXNewUserBuyBookBean>>(str, listType)
                    if (fromJson != null) {
                        mutableLiveData.postValue(fromJson)
                    } else {
                        mutableLiveData.postValue(NetResult.error())
                    }
                }
            })
        )
        // Parameters are appended as given, with no encoding. For example, cbid "123", payType "1"
        // and price "5" give buyBookUrl?cbid=123&payType=1&price=5.
        readerJSONNetTask!!.setUrl(ServerUrl.NewUserExclusivePage.buyBookUrl + "?cbid=" + cbid + "&payType=" + payType + "&price=" + price)
        ReaderTaskHandler.getInstance().addTask(readerJSONNetTask)
        return mutableLiveData
    }

    /**
     * Stores the activity before bindBookList, because rows and tiles are inflated with it. data!!
     * requires the bound exchange to be non-null.
     */
    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        bookline = holder.getView(R.id.xx_layout_new_user_exclusive_book_line) as LinearLayout?
        topImage = holder.getView(R.id.xx_layout_new_user_exclusive_top_image) as ImageView?
        this.activity = activity
        if (NightModeUtil.isDarkMode()) {
            YWImageLoader.displayImageSized(topImage, data!!.blackImgUrl)
        } else {
            YWImageLoader.displayImageSized(topImage, data!!.lightImgUrl)
        }
        bindBookList()
        return true
    }

    /**
     * Clears old rows first so that rebinding does not stack duplicates. Only full rows of four
     * are shown: 3 books give no row, 6 give one row (indices 0 to 3), and 9 or more give two rows
     * (0 to 7). Books past the eighth are ignored.
     */
    fun bindBookList() {
        val data: NewUserExclusiveExchange? = data

        bookline?.removeAllViews()

        val bookList = data?.bookList
        var length = 0

        if (bookList != null) {
            length = bookList.size
        }

        if (length >= 4) {
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so each row spans the card's width.
            val layoutParams = LinearLayout.LayoutParams(-1, -2)
            bookline?.addView(
                createBookRow(bookList?.subList(0, 4)),
                layoutParams)
        }

        if (length >= 8) {
            val layoutParams = LinearLayout.LayoutParams(-1, -2)
            bookline?.addView(
                createBookRow(bookList?.subList(4, 8)),
                layoutParams)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.xx_layout_new_user_exclusive_arbitrary_read_book
    }

    /**
     * Each tile gets width 0 and weight 1, so the tiles in a row share its width equally.
     */
    private fun createBookRow(
        beans: List<NewUserExclusiveArbitraryBook?>?
    ): LinearLayout {

        val linearLayout = HookLinearLayout(activity)

        beans?.forEach {
            val layoutParams = LinearLayout.LayoutParams(0, -2)
            layoutParams.weight = 1.0f
            linearLayout.addView(
                createBookItemView(it), layoutParams)
        }

        return linearLayout
    }


    /**
     * Returns null for a null bean. Otherwise it inflates one tile and wires its status button,
     * cover, tap action and statistics.
     */
    private fun createBookItemView(e: NewUserExclusiveArbitraryBook?): View? {

        if (e == null) return null

        val view : View? = View.inflate(activity, R.layout.xx_layout_new_user_exclusive_arbitrary_book_item, null)

        smallItemView = view?.findViewById(R.id.xx_layout_new_user_exclusive_small_item_layout)
        smallItemImage = view?.findViewById(R.id.xx_layout_new_user_exclusive_small_item_img)
        smallItemBookName = view?.findViewById(com.xx.reader.R.id.xx_layout_new_user_exclusive_small_item_book_name)
        smallItemStatus = view?.findViewById(com.xx.reader.R.id.xx_layout_new_user_exclusive_small_item_status)
        smallItemTag = view?.findViewById(com.xx.reader.R.id.xx_layout_new_user_exclusive_small_item_tag)
        // The corner tag is shown only when exchangeStatus is 2 and cornerMark is non-empty.
        if (e.exchangeStatus == 2 && !TextUtils.isEmpty(e.info?.cornerMark)) {
            smallItemTag?.visibility = View.VISIBLE
            smallItemTag?.text = e.info?.cornerMark
        } else {
            smallItemTag?.visibility = View.GONE
        }
        smallItemBookName?.text = e.info?.bookName


        // Used only in the statistics payload: payType 1 reports "0.01", and any other payType
        // reports "0".
        var discount: String = if (e.payType == 1) "0.01" else "0"

        // Only exchangeStatus 1 shows the status button with exchangeText and makes it clickable.
        // Every other status hides the button.
        if (e.exchangeStatus == 1) {
            smallItemStatus?.text = e.exchangeText
            // Runs after login and buys only when the login callback reports type 1.
            val webClickFirstOpenBookListener = ILoginNextTask { type ->
                if (1 == type) {
                    buyBook(e.info, e.payType.toString(), e.price.toString())
                }
            }
            // When the user is not logged in, the pending purchase is stored on the activity as
            // mLoginNextTask and login starts. Otherwise the purchase starts at once. The cast
            // requires the activity to be a ReaderBaseActivity.
            val windClick: View.OnClickListener = object: INoDoubleOnClickListener() {
                override fun onNoDoubleClick(view: View) {
                    if (!LoginManager.isLogin()) {
                        (activity as ReaderBaseActivity).mLoginNextTask = webClickFirstOpenBookListener
                        (activity as ReaderBaseActivity).startLogin()
                    } else {
                        buyBook(e.info, e.payType.toString(), e.price.toString())
                    }
                }
            }
            // Wraps windClick so that the event tracker also records every tap on the status
            // button.
            smallItemStatus?.setOnClickListener { view ->
                windClick.onClick(view)
                EventTrackAgent.onClick(view)
            }
            // x5 carries the JSON from buildStatJson. When info is null, cbId.toString() yields
            // "null" as the bid.
            StatisticsBinder.bindStatistical(smallItemStatus) {
                it.put("pdid","newuser_firstopen_page")
                it.put("dt","button")
                it.put("did","bid_get")
                it.put("x2","3")
                it.put(
                    "x5",
                    buildStatJson(
                        e.info?.cbId.toString(),
                        discount
                    )
                )
                it.put("param","stat_params=${e.info?.statParams}")
            }

        } else {
            smallItemStatus?.visibility = View.GONE
        }


        // The cover URL is derived from cbId. With no info, null is passed to the loader.
        YWImageLoader.displayImageSized(smallItemImage, if (e.info != null) UniteCover.getCoverUrl(e.info!!.cbId) else null)

        // Opens book detail only when both the activity and the book info are present. The click
        // is tracked either way.
        smallItemView?.setOnClickListener { view ->
            val activity = activity
            val info = e.info
            if (activity != null && info != null) {
                MainBridge.jumpToBookDetail(activity, info.cbId, null)
            }
            EventTrackAgent.onClick(view)
        }

        StatisticsBinder.bindStatistical(smallItemView) {
            it.put("pdid","newuser_firstopen_page")
            it.put("dt","bid")
            it.put("did","discount_read")
            it.put("x2","2")
            it.put(
                "x5",
                buildStatJson(
                    e.info?.cbId.toString(),
                    discount
                )
            )
            it.put("param","stat_params=${e.info?.statParams}")
        }

        return view
    }

    /**
     * Does nothing unless the activity is a LifecycleOwner and the book is non-null. The loading
     * dialog is dismissed on the first result. The branch follows the payType in the response, not
     * the one sent: 1 with chargeData opens ExchangeBuyReadDialog, and 2 with freeData opens the
     * free-read dialog. A non-zero code shows the server message as a toast.
     */
    private fun buyBook(book: NewUserExclusiveBook?, payType: String, price: String) {
        if(activity is LifecycleOwner && book != null) {
            val loadingDialog = LoadingDialog(activity!!)
            loadingDialog.show()
            val buyBook =
                requestBuyBook(book.cbId.toString(), payType, price)
            buyBook.observe(activity!!) {
                loadingDialog.dismiss()
                if (it.code == 0) {
                    if (it.data?.payType == 1) {
                        // Missing chargeData ends the observer silently, after the loading dialog
                        // has already closed.
                        val chargeData = it.data?.chargeData ?: return@observe
                        val exchangeBuyReadDialog = ExchangeBuyReadDialog.newInstance(
                            chargeData,
                            book.cbId.toString(),
                            book.bookName,
                            payType,
                            price
                        )
                        exchangeBuyReadDialog.outClickCancelable = false
                        // After a successful exchange, true is posted to the view model's loading
                        // LiveData.
                        exchangeBuyReadDialog.buySuccessCallback = {
                            viewModel.getLoadingLiveData().postValue(true)
                        }
                        exchangeBuyReadDialog.show(
                            activity!!.supportFragmentManager,
                            "ExchangeBuyReadDialog"
                        )
                    } else if (it.data?.payType == 2) {
                        val freeData = it.data?.freeData
                        if (freeData != null) {
                            showFreeReadDialog(freeData, book.cbId.toString())
                        }
                    }
                } else {
                    ReaderToast.makeTextWithMessage(activity, it.msg, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Returns early if no activity is bound. Gravity 80 is Gravity.BOTTOM, so the dialog sits at
     * the bottom of the screen. The negative button has no listener, and the positive button
     * triggers requestFreeRead.
     */
    private fun showFreeReadDialog(freeData: FreeData, cbid: String) {
        val activity = this.activity ?: return
        val freeRead =
            CommonDialog.Builder(activity)
                .setGravity(80)
                .setMainTitle(freeData.title)
                .setContent(freeData.subTitle)
                .setNegativeButton(
                    "再想想",
                    null
                )
                .setPositiveButton(
                    "立即领取"
                ) { requestFreeRead(cbid, it) }
                .setAfterShow { commonDialog ->
                    commonDialog.setStatistical(
                        AppStaticDialogStat("newuser_firstopen_get_tanchuang")
                    )
                    // Bound in setAfterShow because the positive button view can only be found
                    // once the dialog is shown.
                    StatisticsBinder.bindStatistical(
                        commonDialog.findViewById<View>(R.id.common_dialog_positive_button),
                        AppStaticButtonStat("get_now")
                    )
                }
                .build()!!
        // Touching outside does not close the dialog, so the user must pick a button.
        freeRead.setCanceledOnTouchOutside(false)
        freeRead.show()
    }

    /**
     * Claims through viewModel.buyBook with payType "2" and price "0", not through this class's
     * requestBuyBook. Success shows data.text as a toast and posts true to the loading LiveData.
     * Failure shows msg.
     */
    private fun requestFreeRead(cbid: String, view: View?) {
        val freeReadResult = viewModel.buyBook(cbid, "2", "0")
        freeReadResult.observe(activity!!) {
            if (it.code == 0) {
                val data = it.data
                ReaderToast.makeTextWithMessage(
                    activity,
                    data?.text,
                    Toast.LENGTH_SHORT
                ).show()
                viewModel.getLoadingLiveData().postValue(true)
            } else {
                ReaderToast.makeTextWithMessage(activity, it.msg, Toast.LENGTH_SHORT).show()
            }
        }
        // The accept tap is tracked when the request is sent, whatever the result.
        EventTrackAgent.onClick(view)
    }

    /**
     * For example, bid "100" and discount "0" give {"bid":"100","discount":"0"}.
     */
    private fun buildStatJson(bid: String,discount:String): String {
        val jsonArray = JSONObject().also {
            it.put("bid", bid)
            it.put("discount", discount)
        }
        return jsonArray.toString()
    }
}

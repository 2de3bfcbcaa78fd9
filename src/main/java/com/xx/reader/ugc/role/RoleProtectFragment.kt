/*
 * Shows a role's support panel: guardian avatars and their count, a fan club cover and
 * description, ratio and heart text, and two reward buttons. Loading is lazy: onViewCreated and
 * setUserVisibleHint both lead to lazyLoadData once the view exists and the page is visible.
 * lazyLoadData gets the activity-scoped RolePageVM, observes its supportInfo and asks it to load
 * for the role id read from arguments. Each emitted RoleSupportBean is stored in mRoleSupportBean
 * and drawn by setRank and then setRankMethod. loadPopularity observes popularitySupport instead
 * and redraws only the cover and the guardian row, using the view fields that initView caches.
 */
package com.xx.reader.ugc.role

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.qq.reader.activity.ReaderBaseFragment
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.utils.ColorDrawableUtils
import com.qq.reader.common.utils.UniteCover
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.view.RoundImageView
import com.qq.reader.widget.UserCircleImageView
import com.xx.reader.R
import com.xx.reader.ugc.role.bean.RolePageVM
import com.xx.reader.ugc.role.bean.RoleSupportBean
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.baseutil.adjustColorAlpha
import com.ixlefen.component.imageloader.YWImageLoader
import org.json.JSONException
import org.json.JSONObject

class RoleProtectFragment : ReaderBaseFragment() {

    private var clUser: FrameLayout? = null
    private var tvProtectCount:TextView? = null
    private var bookCover:RoundImageView? = null
    private var tvContribute:TextView? = null
    private var tvHeart:TextView? = null
    private var tvContributeHeart:TextView? = null
    private var llRankPart:LinearLayout? = null
    private var llBookClubPart:LinearLayout? = null
    private var tvBookDesc:TextView? = null
    private var tvRatio: TextView? = null
    private var llPart1: LinearLayout ? = null
    private var llPart2: LinearLayout ? = null
    private var part1Divider: View? = null
    protected var isViewCreated = false
    /**
     * isLoadDataCompleted is set at the start of lazyLoadData, not when data arrives, and
     * onViewCreated resets it so a recreated view loads again.
     */
    protected var isLoadDataCompleted = false
    /**
     * Stays empty when the argument is missing, and is then passed as-is to the view model and to
     * the tracking JSON.
     */
    private var mRoleId: String = ""
    private var mRoleSupportBean: RoleSupportBean? = null
    private var viewModel: RolePageVM ? = null
    /**
     * Circle-cropped with a placeholder; applied to every guardian avatar in generateUserIv.
     */
    val options: RequestOptions = RequestOptions().placeholder(R.drawable.skin_author_page_default_icon)
        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).circleCrop()

    companion object {
        private const val PARAM_ROLE_ID = "PARAM_ROLE_ID"
        private const val TAG = "RoleProtectFragment"

        /** 创建实例 */
        fun createInstance(roleId: String?) = RoleProtectFragment().apply {
            val bundle = Bundle()
            bundle.putString(PARAM_ROLE_ID, roleId)
            arguments = bundle
        }

        @JvmStatic
        fun newInstance(roleId: String?) = createInstance(roleId)
    }

    /**
     * Builds the tracking payload, e.g. "42" gives {"role_id":"42"}; a null id leaves the key out
     * and gives {}. If put throws, the warning is logged and the object is returned as it stands.
     */
    private fun buildX5JsonForRole(roleId: String?): String {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("role_id", roleId)
        } catch (e: JSONException) {
            Logger.w(TAG, "buildX5Json failed.")
        }
        return jsonObject.toString()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Read before any loading, because lazyLoadData and the tracking callbacks use mRoleId.
        mRoleId = arguments?.getString(PARAM_ROLE_ID) ?: ""

        val rootView = inflater.inflate(R.layout.fragment_role_protect,container,false)
        initView(rootView)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isViewCreated = true
        isLoadDataCompleted = false
        // userVisibleHint defaults to true, so a fragment that no pager ever hides starts loading
        // here at once.
        if (userVisibleHint) {
            lazyLoadData()
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Both flags are needed because this can be called before the view exists; in that case
        // loading waits for onViewCreated, and once a load has started for the current view it is
        // not repeated.
        if (isVisibleToUser && isViewCreated && !isLoadDataCompleted) {
            Logger.i(TAG, "fragment 可见，加载数据")
            lazyLoadData()
        }
    }

    /**
     * Adds one 16dp round avatar per rank to clUser, anchored to the end edge. The end margins of
     * 0, 13 and 27dp make the avatars overlap by about 3dp and 2dp, leftward from the right. Index
     * 3 and beyond also get 27dp and stack on the third. The caller must clear clUser first, and
     * nothing is added when the context is null.
     */
    private fun generateUserIv(ranks: List<RoleSupportBean.RankList.Rank>) {
        val app = getContext()

        ranks.forEachIndexed { index,rank ->
            app?.let {
                val iv = UserCircleImageView(app)
                Glide.with(app).load(rank.iconUrl).apply(options).into(iv)
                val layoutParams = FrameLayout.LayoutParams(-2, -2)
                layoutParams.gravity = Gravity.END
                layoutParams.width =  YWCommonUtil.dpToPx(16f)
                layoutParams.height = YWCommonUtil.dpToPx(16f)
                when(index) {
                    0 -> layoutParams.marginEnd = 0
                    1 -> layoutParams.marginEnd= YWCommonUtil.dpToPx(13f)
                    else -> layoutParams.marginEnd = YWCommonUtil.dpToPx(27f)
                }
                clUser?.addView(iv,layoutParams)
            }
        }
    }

    private fun initView(view: View) {
        // Both parts get a 16dp rounded fill of neutral_100 at 16% alpha; the divider below uses
        // the same color at 40% with no corners.
        llPart1 = view.findViewById<LinearLayout>(R.id.ll_part_1)?.apply {
          background =  ColorDrawableUtils.ShapeDrawableBuilder().setCornerRadius(YWCommonUtil.dpToPx(16f))
                .setSolidColor(YWResUtil.getColor(this@RoleProtectFragment.context,R.color.palette_neutral_100).adjustColorAlpha(0.16f))
                .build()
        }

        llPart2 = view.findViewById<LinearLayout>(R.id.ll_part_2)?.apply {
            background =  ColorDrawableUtils.ShapeDrawableBuilder().setCornerRadius(YWCommonUtil.dpToPx(16f))
                .setSolidColor(YWResUtil.getColor(this@RoleProtectFragment.context,R.color.palette_neutral_100).adjustColorAlpha(0.16f))
                .build()
        }
        part1Divider = view.findViewById<View>(R.id.part1_divider)?.apply {
           background =  ColorDrawableUtils.ShapeDrawableBuilder()
                .setSolidColor(YWResUtil.getColor(this@RoleProtectFragment.context,R.color.palette_neutral_100).adjustColorAlpha(0.4f))
                .build()
        }


         clUser = view.findViewById<FrameLayout>(R.id.cl_user)
         tvProtectCount = view.findViewById<TextView>(R.id.tv_protect_count)
         bookCover = view.findViewById<RoundImageView>(R.id.book_cover)
         tvRatio = view.findViewById<TextView>(R.id.tv_ratio)
         tvContribute = view.findViewById<TextView?>(R.id.tv_contribute)
         tvHeart = view.findViewById<TextView>(R.id.tv_heart)
         tvContributeHeart = view.findViewById<TextView>(R.id.tv_contribute_heart)
         llRankPart = view.findViewById<LinearLayout>(R.id.ll_rank_part)
         llBookClubPart = view.findViewById<LinearLayout>(R.id.ll_bookclub_part)
         tvBookDesc = view.findViewById<TextView>(R.id.book_desc)
    }

    /**
     * 懒加载数据方法
     */
    private fun lazyLoadData() {
        // Set before the request so a later visibility call does not add a second observer or
        // request; a failed load is therefore not retried until the view is recreated.
        isLoadDataCompleted = true

        // 数据加载逻辑放这里
        viewModel = activity?.let {
            // Scoped to the activity, so the same RolePageVM is shared with anything else using
            // that provider; with no activity, viewModel stays null and nothing loads.
            ViewModelProvider(it).get(RolePageVM::class.java)
        }

        // Bound to the view lifecycle, so the observer goes away with the view; every emission
        // redraws both sections.
        viewModel?.supportInfo?.observe(viewLifecycleOwner) {
            mRoleSupportBean = it
            mRoleSupportBean?.let {
                setRank()
                setRankMethod()
            }
        }

        // Runs in the fragment's lifecycleScope, so the load is cancelled when the fragment itself
        // is destroyed, not when only its view is.
        viewModel?.loadSupport(lifecycleScope, mRoleId)
    }

    private fun setRank() {

        YWImageLoader.displayImage(
            bookCover, mRoleSupportBean?.bookFanClub?.cbid?.toLong()?.let { UniteCover.getCoverUrl(it) }
        )

        tvBookDesc?.text = mRoleSupportBean?.bookFanClub?.desc


        // The non-null assertion relies on setRank being called only after the observer's null
        // check.
        val ranks = mRoleSupportBean!!.rank?.rankList

       // For example, two ranks with userCount 57 show two avatars and "57人在守护". A null or empty
       // list hides the row and shows the first-guardian prompt.
       if (ranks.isNullOrEmpty().not()) {
           clUser?.removeAllViews()
           clUser?.visibility = View.VISIBLE
           generateUserIv(ranks!!)
           tvProtectCount?.text = "${mRoleSupportBean?.rank?.userCount}人在守护"
       } else {
           clUser?.visibility = View.GONE
           tvProtectCount?.text = "成为角色守护第一人"
       }
        // The listeners read mRoleSupportBean when clicked, so they follow whichever bean was
        // stored last, including one set by loadPopularity.
        llRankPart?.let {
            it.setOnClickListener { view ->
                URLCenter.excuteURL(activity,mRoleSupportBean?.rank?.qurl)
                EventTrackAgent.onClick(view)
            }
        }
        llBookClubPart?.let {
            it.setOnClickListener { view ->
                URLCenter.excuteURL(activity,mRoleSupportBean?.bookFanClub?.qurl)
                EventTrackAgent.onClick(view)
            }
        }

        // Both areas share pdid, dt and x2 and differ only in did; x5 carries the role id JSON.
        StatisticsBinder.bindStatistical(llRankPart) { set ->
            set?.setData("pdid", "role_page")
            set?.setData("dt", "button")
            set?.setData("x2", "3")
            set?.setData("did", "tab_fans")
            set?.setData("x5", buildX5JsonForRole(mRoleId))
        }

        StatisticsBinder.bindStatistical(llBookClubPart) { set ->
            set?.setData("pdid", "role_page")
            set?.setData("dt", "button")
            set?.setData("x2", "3")
            set?.setData("did", "bookfans_community")
            set?.setData("x5", buildX5JsonForRole(mRoleId))
        }
    }

    /**
     * Needs the host activity to be RoleActivity, because the cast is unchecked and its c1Color
     * and c2Color give the button text and fill colors.
     */
    private fun setRankMethod() {
        tvRatio?.text = mRoleSupportBean!!.ratioText
        tvHeart?.text = mRoleSupportBean!!.heartText

        val roleActivity = activity as RoleActivity

        tvContribute?.setTextColor(roleActivity.c1Color)

        tvContribute?.background = ColorDrawableUtils.ShapeDrawableBuilder().setCornerRadius(
            YWCommonUtil.dpToPx(8f)
        ).setSolidColor(roleActivity.c2Color).build()

        // 打赏热度按钮状态：2-不可点击
        if (mRoleSupportBean!!.heartButtonStatus == 2) {
            tvContributeHeart?.isClickable = false
            tvContributeHeart?.setTextColor(roleActivity.c1Color.adjustColorAlpha(0.2f))
            tvContributeHeart?.background = ColorDrawableUtils.ShapeDrawableBuilder().setCornerRadius(
                YWCommonUtil.dpToPx(8f)
            ).setSolidColor(roleActivity.c2Color.adjustColorAlpha(0.2f)).build()

        } else{
            tvContributeHeart?.isClickable = true
            tvContributeHeart?.setTextColor(roleActivity.c1Color)
            tvContributeHeart?.background = ColorDrawableUtils.ShapeDrawableBuilder().setCornerRadius(
                YWCommonUtil.dpToPx(8f)
            ).setSolidColor(roleActivity.c2Color).build()

            // The heart button opens the reward dialog with 0; the contribute button below always
            // opens it with 1.
            tvContributeHeart?.setOnClickListener { view ->
                roleActivity.showRoleRewardVote(0)
                EventTrackAgent.onClick(view)
            }
        }

        tvContribute?.setOnClickListener { view ->
            roleActivity.showRoleRewardVote(1)
            EventTrackAgent.onClick(view)
        }


        StatisticsBinder.bindStatistical(tvContribute) { set ->
            set?.setData("pdid", "role_page")
            set?.setData("dt", "button")
            set?.setData("x2", "3")
            set?.setData("did", "tab_give_gift")
            set?.setData("x5", buildX5JsonForRole(mRoleId))
        }

        StatisticsBinder.bindStatistical(tvContributeHeart) { set ->
            set?.setData("pdid", "role_page")
            set?.setData("dt", "button")
            set?.setData("x2", "3")
            set?.setData("did", "tab_give_heart")
            set?.setData("x5", buildX5JsonForRole(mRoleId))
        }
    }

    /**
     * Public entry that must run after lazyLoadData, because viewModel is null before then and the
     * call does nothing; it also needs a live view for viewLifecycleOwner. Each call adds another
     * observer to popularitySupport. Only the cover and the guardian row are redrawn, so the
     * description, ratio, heart text and buttons keep their earlier values.
     */
    fun loadPopularity() {
        viewModel?.popularitySupport?.observe(viewLifecycleOwner) {
            // Replaces the stored bean, so later clicks on the rank and fan club areas use the
            // popularity data's links.
            mRoleSupportBean = it
            mRoleSupportBean?.let {
                YWImageLoader.displayImage(
                    bookCover,
                    mRoleSupportBean?.bookFanClub?.cbid?.toLong()?.let { UniteCover.getCoverUrl(it) }
                )
                val ranks = mRoleSupportBean?.rank?.rankList
                if (ranks.isNullOrEmpty().not()) {
                    // The same branch as in setRank: clear, then regenerate or hide, so avatars
                    // from the earlier bean do not pile up.
                    clUser?.removeAllViews()
                    clUser?.visibility = View.VISIBLE
                    generateUserIv(ranks!!)
                    tvProtectCount?.text = "${mRoleSupportBean?.rank?.userCount}人在守护"
                } else {
                    clUser?.visibility = View.GONE
                    tvProtectCount?.text = "成为角色守护第一人"
                }

            }
        }

        viewModel?.loadPopularitySupport(lifecycleScope, mRoleId)
    }
}

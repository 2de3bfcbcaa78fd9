/*
 * Shows a reader "more settings" panel with a line-spacing selector and a fixed, non-scrolling
 * list of eight on/off switches, each backed by a ReaderConfig flag. onViewCreated gets the
 * activity-scoped ReaderViewModel, looks up the views, then init reads the book id, colors the
 * panel and wires the selector and the list. Each switch row is a MoreSettingLineBean. When the
 * user taps a switch, MoreSettingAdapter.ViewHolder toggles it and passes the bean's event
 * constant and new state to the listener set in initEvent. That listener writes the matching
 * ReaderConfig field and posts to a LiveData on the shared view model. Statistics tags are bound
 * per row and per click, and lifecycle callbacks are forwarded to EventTrackAgent. hide removes
 * the fragment, and reDraw reapplies theme colors.
 */
package com.xx.reader.read.ui

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.common.stat.StatisticsUtils
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.view.ReaderToast
import com.xx.reader.read.R
import com.xx.reader.read.config.LineSpacing
import com.xx.reader.read.config.PageConfig
import com.xx.reader.read.config.ReaderConfig
import com.xx.reader.read.ui.view.RadiusSelectableLayout
import com.xx.reader.read.ui.view.SwitchButtonView
import com.ixlefen.baseutil.YWResUtil

class ReadingMoreSettingFragment : Fragment() {

    /**
     * Built once in init from bookId. It is passed as the extra value of most switch statistics
     * and forms the prefix of the line-spacing event id.
     */
    private lateinit var x5bid : String // 用来上报
    private val mAdapter: MoreSettingAdapter = MoreSettingAdapter()
    /**
     * Typed Any because it holds startParams.bookId as given, or an empty string when there are no
     * start params or no id.
     */
    private lateinit var bookId : Any
    /**
     * Shared with the activity through ViewModelProvider(activity), so values posted here reach
     * whatever observes the same ReaderViewModel instance.
     */
    private lateinit var mViewModel: ReaderViewModel
    private lateinit var rootContainer: ConstraintLayout
    private lateinit var selectLineSpacing: RadiusSelectableLayout
    private lateinit var backImage: ImageView
    private lateinit var title: TextView
    private lateinit var textLineSpacing: TextView
    private lateinit var back: View
    private lateinit var line2: View
    private lateinit var recyclerView: RecyclerView
    /**
     * Public flag that hide resets to false. Nothing in this class sets it to true.
     */
    var isShowing: Boolean = false


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.activity_reading_more_setting, container, false)
    }

    /**
     * The order matters. mViewModel must be assigned before init, because init reads startParams
     * from it. findView must run before init, because every init step uses the views it looks up.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // mViewModel is assigned only when the host is a ComponentActivity. init and every switch
        // handler read it, so this fragment needs such a host.
        if (activity is ComponentActivity) {
            activity?.let {
                mViewModel = ViewModelProvider(it)[ReaderViewModel::class.java]
            }
        }
        findView(view)
        init()
        initStaticsBinder(view)
        EventTrackAgent.trackFragmentViewCreated(this, view, savedInstanceState)
    }

    private fun findView(view: View) {
        rootContainer = view.findViewById(R.id.cl_root_container)
        selectLineSpacing = view.findViewById(R.id.select_line_spacing)
        back = view.findViewById(R.id.back)
        line2 = view.findViewById(R.id.split_line2)
        backImage = view.findViewById(R.id.image_back)
        title = view.findViewById(R.id.title)
        textLineSpacing = view.findViewById(R.id.text_line_spacing)
        recyclerView = view.findViewById(R.id.rv)
    }

    private fun init() {
        // bookId must be set before x5bid, which is built from its string form.
        bookId = mViewModel.startParams?.bookId ?: ""
        x5bid = StatisticsUtils.buildBidJson(bookId.toString())
        initBackground()
        initSelect()
        initRecyclerView()
        initEvent()
    }

    /**
     * Builds the eight switch rows in display order. Each row's selected flag is a snapshot of
     * ReaderConfig at this moment; the beans, not ReaderConfig, drive later binds. Each lambda
     * runs on every bind and after every toggle. It tags the row view with a statistic, choosing
     * the open or close name from the state it receives. The first two rows ignore the state and
     * always bind the same name without x5bid.
     */
    private fun initAdapterList() {
        val items = mutableListOf<MoreSettingLineBean>().apply {
            add(
                MoreSettingLineBean(
                    getString(R.string.first_line_indent),
                    ReaderConfig.isFirstLineIndent,
                    ACTIVE_FIRST_LINE_INDENT_EVENT
                ) { view, _ ->
                    StatisticsBinder.bindStatistical(view, AppStaticButtonStat("indent"))
                }
            )
            add(
                MoreSettingLineBean(
                    getString(R.string.para_distinction),
                    ReaderConfig.isParaSpacing,
                    ACTIVE_PRAR_DISTINCTION_EVENT
                ) { view, _ ->
                    StatisticsBinder.bindStatistical(view, AppStaticButtonStat("paragraph_spacing"))
                }
            )
            add(
                MoreSettingLineBean(
                    getString(R.string.show_para_comment_pop),
                    ReaderConfig.isShowParaPop,
                    SHOW_PARA_COMMENT_POP_EVENT
                ) { view, state ->
                    if(state) {
                        StatisticsBinder.bindStatistical(view, AppStaticButtonStat("comment_open", x5bid))
                    } else{
                        StatisticsBinder.bindStatistical(view, AppStaticButtonStat("comment_close", x5bid))
                    }
                }
            )
            add(
                MoreSettingLineBean(
                    getString(R.string.show_interactive_comment),
                    ReaderConfig.isShowInteractiveComment,
                    SHOW_INTERACTIVE_COMMENT_EVENT
                ) { view, state ->
                    if(state) {
                        StatisticsBinder.bindStatistical(view, AppStaticButtonStat("good_comment_open", x5bid))
                    } else{
                        StatisticsBinder.bindStatistical(view, AppStaticButtonStat("good_comment_close", x5bid))
                    }
                }
            )
            add(
                MoreSettingLineBean(
                    getString(R.string.show_golden_sentence),
                    ReaderConfig.isShowGoldenSentence,
                    SHOW_GOLDEN_SENTENCE_EVENT
                ) { view, state ->
                    if(state) {
                        StatisticsBinder.bindStatistical(view, AppStaticButtonStat("role_audio_open"))
                    } else{
                        StatisticsBinder.bindStatistical(view, AppStaticButtonStat("role_audio_close"))
                    }
                }
            )
            add(
                MoreSettingLineBean(
                    getString(R.string.switch_by_volume_btn),
                    ReaderConfig.isTurnByVolBtn,
                    SWITCH_BY_VOL_BTN_EVENT
                ) { view, state ->
                    if(state) {
                        StatisticsBinder.bindStatistical(view, AppStaticButtonStat("volume_turnpage_open", x5bid))
                    } else{
                        StatisticsBinder.bindStatistical(view, AppStaticButtonStat("volume_turnpage_close", x5bid))
                    }
                }
            )
            add(
                MoreSettingLineBean(
                    getString(R.string.one_handed_mode),
                    ReaderConfig.isOneHandedMode,
                    ONE_HAND_MODE_EVENT
                ) { view, state ->
                    if(state) {
                        StatisticsBinder.bindStatistical(view, AppStaticButtonStat("left_hand_mode_open", x5bid))
                    } else{
                        StatisticsBinder.bindStatistical(view, AppStaticButtonStat("left_hand_mode_close", x5bid))
                    }
                }
            )
            add(
                MoreSettingLineBean(
                    getString(R.string.dont_sleep_when_reading),
                    ReaderConfig.isDontSleep,
                    DONT_SLEEP_EVENT
                ) { view, state ->
                    if(state) {
                        StatisticsBinder.bindStatistical(view, AppStaticButtonStat("auto_lock_open", x5bid))
                    } else{
                        StatisticsBinder.bindStatistical(view, AppStaticButtonStat("auto_lock_close", x5bid))
                    }
                }
            )
        }
        mAdapter.setItems(items)

    }

    /**
     * Reads every color from the current resources, so calling it again through reDraw picks up a
     * theme change. backImage is tinted through its background tint, not an image tint.
     */
    private fun initBackground() {
        rootContainer.setBackgroundColor(YWResUtil.getColor(context, R.color.neutral_surface))
        backImage.backgroundTintList = ColorStateList.valueOf(YWResUtil.getColor(context,R.color.neutral_content))
        title.setTextColor(YWResUtil.getColor(context,R.color.neutral_content))
        textLineSpacing.setTextColor(YWResUtil.getColor(context,R.color.neutral_content))
        line2.setBackgroundColor(YWResUtil.getColor(context,R.color.neutral_border_transparent))
    }

    private fun initEvent() {
        // Giving the root a click listener makes it clickable, so taps on empty space in the panel
        // are consumed here and reported.
        rootContainer.setOnClickListener {
            EventTrackAgent.onClick(it)
        }
        back.setOnClickListener {
            hide()
            EventTrackAgent.onClick(it)
        }

        // Called with a row's clickEvent and new state. Each branch first stores the state in
        // ReaderConfig, then posts to the view model. postValue delivers on the main thread later,
        // and if several posts to one LiveData happen before delivery, observers only see the
        // last.
        mAdapter.setSwitchListener { type, state ->
            when (type) {
                SHOW_PARA_COMMENT_POP_EVENT -> {
                    //段落评论pop
                    ReaderConfig.isShowParaPop = state
                    // The pageConfig value says which setting changed. Observers get the event id,
                    // not the new state, so they must read ReaderConfig themselves.
                    mViewModel.pageConfig.postValue(PageConfig.SHOW_POP_UPDATE_EVENT)
                    // Shows one toast for switching paragraph comments on and another for
                    // switching them off.
                    context.apply {
                        if (state) {
                            ReaderToast.makeTextWithMessage(context, "开启段评", 0).show()
                        } else {
                            ReaderToast.makeTextWithMessage(context, "关闭段评", 0).show()
                        }
                    }
                }
                SHOW_GOLDEN_SENTENCE_EVENT -> {
                    ReaderConfig.isShowGoldenSentence = state
                    mViewModel.pageConfig.postValue(PageConfig.SHOW_GOLDEN_SENTENCE_EVENT)
                }
                SWITCH_BY_VOL_BTN_EVENT -> {
                    ReaderConfig.isTurnByVolBtn = state
                    // The boolean state itself is posted here, not a PageConfig event.
                    mViewModel.ttsPlaying.postValue(state)
                }
                ONE_HAND_MODE_EVENT -> {
                    ReaderConfig.isOneHandedMode = state
                    mViewModel.fontLoaded.postValue(state)
                }
                DONT_SLEEP_EVENT -> {
                    ReaderConfig.isDontSleep = state
                    mViewModel.bubbleVisible.postValue(state)
                }
                SHOW_INTERACTIVE_COMMENT_EVENT -> {
                    ReaderConfig.isShowInteractiveComment = state
                    mViewModel.pageConfig.postValue(PageConfig.SHOW_INTERACTIVE_COMMENT_EVENT)
                }
                // Both first-line indent and paragraph spacing post the same
                // PARA_DISTIN_UPDATE_EVENT. An observer cannot tell which one changed without
                // reading ReaderConfig.
                ACTIVE_FIRST_LINE_INDENT_EVENT -> {
                    ReaderConfig.isFirstLineIndent = state
                    mViewModel.pageConfig.postValue(PageConfig.PARA_DISTIN_UPDATE_EVENT)
                }
                ACTIVE_PRAR_DISTINCTION_EVENT -> {
                    ReaderConfig.isParaSpacing = state
                    mViewModel.pageConfig.postValue(PageConfig.PARA_DISTIN_UPDATE_EVENT)
                }
                else -> {

                }
            }
        }
    }

    private fun initRecyclerView() {
        recyclerView.apply {
            // Both scroll directions are disabled, so the list never scrolls and shows the rows at
            // a fixed size inside the panel.
            layoutManager = object : LinearLayoutManager(this@ReadingMoreSettingFragment.context, LinearLayoutManager.VERTICAL, false) {
                override fun canScrollHorizontally() = false
                override fun canScrollVertically() = false
            }
            adapter = mAdapter
            // Runs after the adapter is attached. setItems notifies the change, so the rows appear
            // on the next layout pass.
            initAdapterList()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun initSelect() {
        // Entries keep the enum order of LineSpacing. Each pair is the display name and the int
        // value that comes back as id on click.
        val titles = LineSpacing.values()
        val list = ArrayList<Pair<String, Int>>()
        titles.forEach { spacing ->
            list.add(Pair(spacing.lineSpacingName, spacing.value))
        }
        selectLineSpacing.setData(list)
        selectLineSpacing.onClickListenerWithEventID = (object :
            RadiusSelectableLayout.OnClickListenerWithEventID {
            override fun onClick(view: View, id: Int) {
                // An id that matches no LineSpacing value falls back to MEDIUM rather than leaving
                // the old setting in place.
                val spacing = LineSpacing.findByValue(id)
                ReaderConfig.lineSpacing = spacing ?: LineSpacing.MEDIUM
                mViewModel.pageConfig.postValue(PageConfig.LINE_SPACING_UPDATE_EVENT)
                // For example, with x5bid "J" and id 2, the event id is "J;2".
                val eventId = "$x5bid;$id"
                StatisticsBinder.bindStatistical(view, AppStaticButtonStat("line_spacing", eventId))
            }
        })
        // Marks the stored spacing as selected when the panel opens. reDraw repeats this after a
        // theme change.
        selectLineSpacing.selectByValue(ReaderConfig.lineSpacing.value)
    }


    private fun initStaticsBinder(view: View) {
        // The page-level statistics get a fixed pdid and an x2 of "0". The map may be null, hence
        // the safe calls.
        StatisticsBinder.bindPageStatistical(view) {
            it?.put("pdid", "more_settings_page")
            it?.put("x2", "0")
        }
    }

    /**
     * Removes this fragment from the activity's fragment manager with a slide-out animation.
     * commitAllowingStateLoss does not throw when the activity has already saved its state, though
     * the removal may then be lost on restore. When there is no activity, it returns early and
     * leaves isShowing unchanged.
     */
    fun hide() {
        if (activity == null) {
            return
        }
        activity
            ?.supportFragmentManager
            ?.beginTransaction()
            ?.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right)
            ?.remove(this@ReadingMoreSettingFragment)
            ?.commitAllowingStateLoss()
        isShowing = false
    }

    /**
     * Reapplies colors and restyles the selector after a theme change. notifyDataSetChanged
     * rebinds every row, and bind recolors it. Switch states come from the beans' selected flags;
     * ReaderConfig is not read again here.
     */
    fun reDraw() {
        initBackground()
        selectLineSpacing.refreshStyle()
        selectLineSpacing.selectByValue(ReaderConfig.lineSpacing.value)
        mAdapter.notifyDataSetChanged()
    }
    /**
     * Holds the row beans and one switch listener shared by all rows.
     */
    class MoreSettingAdapter : RecyclerView.Adapter<MoreSettingAdapter.ViewHolder>() {
        private val items = mutableListOf<MoreSettingLineBean>()
        private var switchListener: ((type: Int, state: Boolean) -> Unit)? = null
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(
                LayoutInflater
                    .from(parent.context)
                    .inflate(
                        R.layout.item_more_setting_switch,
                        parent,
                        false
                    )
            )

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // Every row except the last gets a divider. With eight items, positions 0 to 6 show it
            // and position 7 does not. The listener passed is whatever is set at bind time, so
            // setSwitchListener must run before rows are bound. initEvent does this within
            // onViewCreated, before the first layout.
            holder.bind(items[position], position != items.size - 1, switchListener)
        }

        override fun getItemCount() = items.size

        fun setSwitchListener(func: ((type: Int, state: Boolean) -> Unit)?) {
            switchListener = func
        }

        @SuppressLint("NotifyDataSetChanged")
        fun setItems(list: List<MoreSettingLineBean>) {
            items.clear()
            items.addAll(list)
            notifyDataSetChanged()
        }

        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val textView: TextView = itemView.findViewById(R.id.text)
            private val switchButton: SwitchButtonView = itemView.findViewById(R.id.switch_btn)
            private val divider: View = itemView.findViewById(R.id.split_line)

            /**
             * Colors are set on every bind so that recycled or rebound rows follow the current
             * theme. The click listener is replaced on each bind, so a recycled holder always acts
             * on the bean it currently shows.
             */
            fun bind(
                bean: MoreSettingLineBean,
                needDivider: Boolean,
                listener: ((type: Int, state: Boolean) -> Unit)?
            ) {
                textView.setTextColor(YWResUtil.getColor(itemView.context, R.color.neutral_content))
                divider.setBackgroundColor(
                    YWResUtil.getColor(
                        itemView.context,
                        R.color.neutral_border_transparent
                    )
                )
                switchButton
                    .setBgColor(
                        YWResUtil.getColor(
                            itemView.context,
                            R.color.neutral_surface_strong
                        )
                    )
                    .setBgAlpha(1f)
                    .setSelectedBgColor(
                        YWResUtil.getColor(
                            itemView.context,
                            R.color.primary_surface_emphasis
                        )
                    )
                    .setThumbColor(
                        YWResUtil.getColor(
                            itemView.context,
                            R.color.primary_content_on_emphasis
                        )
                    )
                    .invalidate()
                textView.text = bean.text
                switchButton.isChecked = bean.selected
                // The order is fixed. toggle first, then copy the switch's new state into the bean
                // so later rebinds keep it. Then notify the fragment, rebind the row's statistic
                // with the new state, and finally report the click.
                switchButton.setOnClickListener {
                    switchButton.toggle()
                    bean.selected = switchButton.isChecked
                    listener?.invoke(bean.clickEvent, bean.selected)
                    bean.exposeCallback(itemView, bean.selected)
                    EventTrackAgent.onClick(it)
                }
                // Binds the statistic for the state shown, so the tag is correct even before any
                // click.
                bean.exposeCallback(itemView, bean.selected)
                // INVISIBLE keeps the divider's space, so the last row has the same height as the
                // others.
                divider.visibility = if (needDivider) View.VISIBLE else View.INVISIBLE
            }
        }
    }

    /**
     * selected is var because ViewHolder.bind writes the toggled state back into it. clickEvent
     * must be one of the companion's event constants for the fragment's listener to act on it.
     */
    data class MoreSettingLineBean(
            val text: String,
            var selected: Boolean,
            val clickEvent: Int,
            val exposeCallback: (View, Boolean) -> Unit
    )

    companion object {
        private const val TAG = "ReadingMoreSettingFragment"
        /**
         * Called on the class, as ReadingMoreSettingFragment.getTag(), and separate from the
         * instance getTag inherited from Fragment.
         */
        fun getTag() = TAG
        /**
         * Event ids 1 to 8 must stay distinct. They are both stored in each row as clickEvent and
         * matched in initEvent's when.
         */
        const val SHOW_PARA_COMMENT_POP_EVENT = 0x1
        const val SHOW_GOLDEN_SENTENCE_EVENT = 0x2
        const val SWITCH_BY_VOL_BTN_EVENT = 0x3
        const val ONE_HAND_MODE_EVENT = 0x4
        const val DONT_SLEEP_EVENT = 0x5
        const val SHOW_INTERACTIVE_COMMENT_EVENT = 0x6
        const val ACTIVE_FIRST_LINE_INDENT_EVENT = 0x7
        const val ACTIVE_PRAR_DISTINCTION_EVENT = 0x8
    }

    /**
     * Every lifecycle override below calls super first and then forwards the same event to
     * EventTrackAgent.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventTrackAgent.trackFragmentDestroy(this)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // The argument passed is hidden, which is true when the fragment stops being shown. This
        // is the opposite sense from setUserVisibleHint below, which passes visibility.
        EventTrackAgent.trackObjectVisibility(this, hidden)
    }

    override fun onPause() {
        super.onPause()
        EventTrackAgent.trackFragmentPause(this)
    }

    override fun onResume() {
        super.onResume()
        EventTrackAgent.trackFragmentResume(this)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        EventTrackAgent.trackObjectVisible(this, isVisibleToUser)
    }
}

/*
 * Shows a book's chapter list for the listening screen inside a host dialog, and reports a picked
 * chapter back to the host. onViewCreated reads the arguments, builds the list adapter and shows a
 * loading view. It then starts a background task that fetches chapters. The task posts its result
 * to the UI thread, which fills the adapter, scrolls to the focused chapter and swaps the loading
 * view for the list, or shows an empty view that retries when tapped. Missing arguments, a setup
 * exception, the close buttons and a chapter pick all ask the host to close through
 * notifyDialogDissmiss. The sort button flips isRevertFlag and reverses the loaded list.
 */
package com.xx.reader.chapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.airbnb.lottie.LottieAnimationView;
import com.qq.reader.activity.ReaderBaseFragment;
import com.qq.reader.common.stat.spider.AppStaticButtonStat;
import com.qq.reader.common.stat.spider.AppStaticPageStat;
import com.qq.reader.common.utils.LottieUtil;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.common.utils.YWStringUtil;
import com.qq.reader.module.bookchapter.BaseChapterAdapterItem;
import com.qq.reader.module.bookchapter.online.OnlineChapterListAdapter;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.hook.view.HookTextView;
import com.qq.reader.view.BaseDialogFragment;
import com.qq.reader.view.EmptyView;
import com.qq.reader.view.ProgressDialogHelper;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.xx.reader.api.bean.BookInfo;
import com.xx.reader.api.bean.ChapterInfo;
import com.xx.reader.api.listener.IOnItemClickListener;
import com.xx.reader.bookreader.ContentServiceImpl;
import com.ixlefen.baseutil.JsonExtKt;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.baseutil.YWResUtil;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderIOTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XXTtsDirectoryFragment extends ReaderBaseFragment {

    private static final String TAG = "XXDirectoryFragment";
    private Context mContext;
    private View mLoading;
    LottieAnimationView progressBar;
    private EmptyView emptyLayout;
    private ListView mListView;
    private OnlineChapterListAdapter mAdapter;
    private ImageView mCloseBtn;
    private ImageView mTtsCloseBtn;
    private TextView mSortBtn;
    private BookInfo bookInfo;
    private BaseDialogFragment.OnDismissListener onDialogDismissListener;
    private IOnItemClickListener<ChapterInfo> chapterItemClickListener;
    /**
     * Starts false, meaning the list is in the order the content service returned it; each tap on
     * mSortBtn flips it and reverses the adapter.
     */
    private boolean isRevertFlag = false; // 倒序或是正序
    private boolean isReadPage = false;
    private boolean isReadTts = false;
    /**
     * Read from arguments with default 2 when absent, which falls into the book-detail branch of
     * the page statistics below.
     */
    private int pageFrom;
    /**
     * Overwritten in onViewCreated by bundle.getInt("discount"), which yields 0 when the key is
     * absent, so the initial 100 does not survive setup.
     */
    private int discount = 100;
    /**
     * JSON built from bookId by buildBidJson and passed as the statistics parameter for the page,
     * the sort button and chapter clicks.
     */
    private String x5bid = "";
    private String statParams = "";
    private TextView detailSubTitle;
    /**
     * Chapter id to highlight and scroll to once chapters arrive; getLong gives 0 when the
     * argument is missing.
     */
    private long focusedCcid = 0;

    // 书籍id
    private long bookId = 0;

    /**
     * 点击item事件
     */
    public void setIOnItemClickListener(IOnItemClickListener<ChapterInfo> chapterItemClickListener) {
        this.chapterItemClickListener = chapterItemClickListener;
    }

    /**
     * Must be set before onViewCreated, otherwise the early returns for missing arguments cannot
     * close the dialog, because notifyDialogDissmiss does nothing without a listener.
     */
    public void setOnDialogDismissListener(BaseDialogFragment.OnDismissListener onDialogDismissListener) {
        this.onDialogDismissListener = onDialogDismissListener;
    }
    /**
     * 目录项点击事件
     */
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only chapter rows pass this check; the footer spacer added in onViewCreated is a
            // plain text view, so tapping it is only tracked below. No header views are added, so
            // position indexes the adapter directly.
            if (view instanceof BaseChapterAdapterItem) {
                ChapterInfo chapter = (ChapterInfo) mAdapter.getItem(position);
                Map<String, String> eventParams = new HashMap<>();
                eventParams.put("bid", String.valueOf(x5bid));
                eventParams.put("ccid", String.valueOf(chapter.getCcid()));
                RDM.stat("event_C280", eventParams, ReaderApplication.getApplicationImp());
                StatisticsBinder.bindStatistical(view, new AppStaticButtonStat("switch_chapter", JsonExtKt.toJson2Of(eventParams)));
                // The host is told to dismiss before it receives the chapter, so the dialog closes
                // first and the chapter is handled afterwards.
                notifyDialogDissmiss();
                if (chapterItemClickListener != null) {
                    chapterItemClickListener.onItemClick(chapter);
                }
            }

            // Runs for every click, including the footer, so click tracking does not depend on the
            // row type.
            EventTrackAgent.trackAdapterItemClickWith(this,parent,view,position,id);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached here for the loading animation and the color lookup in handleDirectoryTitle.
        this.mContext = this.getContext();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout attributes on the root element of the layout are
        // not applied by the inflater.
        return inflater.inflate(R.layout.xx_tts_online_directory, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Any exception during setup closes the dialog through the dismiss listener and prints the
        // stack trace instead of crashing.
        try{
            Bundle bundle = getArguments();
            if (null == bundle) {
                notifyDialogDissmiss();
                return;
            }
            bookInfo = (BookInfo) bundle.getSerializable("bundle_key_book_info");
            if (bookInfo == null) {
                notifyDialogDissmiss();
                return;
            }

            // getId is boxed and may be null; null is mapped to 0 so the adapter and the fetch
            // still get a number.
            bookId = bookInfo.getId() == null ? 0 : bookInfo.getId();
            pageFrom = bundle.getInt("bundle_key_page_from", 2);
            discount = bundle.getInt("discount");
            focusedCcid = bundle.getLong("focused_ccid");
            statParams = bundle.getString("stat_params");
            emptyLayout = view.findViewById(R.id.online_chapter_empyt_layout);
            // Acts as a retry: hides itself, shows the loading view and runs the fetch again.
            // mLoading is assigned further down, but a tap can only come after setup has finished.
            emptyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    emptyLayout.setVisibility(View.GONE);
                    mLoading.setVisibility(View.VISIBLE);
                    registerChapterHandler();
                    EventTrackAgent.onClick(v);
                }
            });
            // 1: 阅读页, 3: 听书页
            isReadPage = 1 == pageFrom;
            isReadTts = 3 == pageFrom;
            x5bid = com.qq.reader.common.stat.spider.AppStaticUtils.buildBidJson(String.valueOf(bookId));
            // Picks the page statistics name: 1 gives the read-page menu, 3 the player menu, and
            // any other value, including the default 2, the book-detail window.
            if(isReadPage){
                StatisticsBinder.bindPageStatistical(view, new AppStaticPageStat("new_read_page_menu_catalog_window", x5bid));
            }else if(isReadTts) {
                StatisticsBinder.bindPageStatistical(view, new AppStaticPageStat("player_catalog_menu", x5bid));
            }else {
                StatisticsBinder.bindPageStatistical(view, new AppStaticPageStat("book_detail_page_catalog_window", x5bid));
            }

            mListView = view.findViewById(R.id.online_chapter_list);
            Utility.initListView(mListView);

            mAdapter = new OnlineChapterListAdapter(bookId);
            mAdapter.setFromReadPage(false);
            mAdapter.setCurChapterCcid(focusedCcid);
            mAdapter.setLayoutId(R.layout.chapterlist_read_tts_item);
            // Adds 60dp of translucent blank space after the last chapter; it is attached before
            // setAdapter, which older platform versions require for footers.
            TextView footerView = new HookTextView(view.getContext());
            footerView.setBackgroundColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.translucent));
            footerView.setHeight(YWCommonUtil.dpToPx(60f));
            mListView.addFooterView(footerView);
            mListView.setAdapter(mAdapter);

            // The list stays hidden behind the loading view until chapters arrive or the empty
            // view replaces both.
            mListView.setVisibility(View.GONE);
            mListView.setOnItemClickListener(mItemClickListener);
            mLoading = view.findViewById(R.id.chapter_loading);
            progressBar = view.findViewById(R.id.default_progress);
            LottieUtil.applyLoadingAnimation(mContext,progressBar);
            mLoading.setVisibility(View.VISIBLE);
            // Started only after mAdapter, mListView and mLoading are assigned, because the
            // background result touches all three.
            registerChapterHandler();

            mCloseBtn = view.findViewById(R.id.close_dir);
            mCloseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyDialogDissmiss();
                    EventTrackAgent.onClick(v);
                }
            });
            mTtsCloseBtn = view.findViewById(R.id.tts_close_dir);
            mTtsCloseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyDialogDissmiss();
                    EventTrackAgent.onClick(v);
                }
            });
            mSortBtn = view.findViewById(R.id.sort);

            StatisticsBinder.bindStatistical(mSortBtn, new AppStaticButtonStat("descending_order", x5bid));

            // The text names the order a tap will switch to: "倒序" while isRevertFlag is false,
            // "正序" after one tap (see setSortBtnBackgroud).
            mSortBtn.setText("倒序");     //一开始是倒序
            mSortBtn.setVisibility(View.VISIBLE);
            mSortBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, YWResUtil.getDrawable2(getContext(), R.drawable.ic_chapter_list_sort_icon), null);
            mSortBtn.setCompoundDrawablePadding(YWCommonUtil.dpToPx(4));
            mSortBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: first tap sets the flag true, text becomes "正序", the adapter is
                    // reversed and marked descending, and the stat name is "descending_order"; a
                    // second tap undoes each step.
                    isRevertFlag = !isRevertFlag;
                    setSortBtnBackgroud(isRevertFlag);
                    // Posted, so the jump to the top runs after this handler returns, once the
                    // reversed order below has been applied.
                    mListView.post(new Runnable() {
                        @Override
                        public void run() {
                            mListView.setSelection(0);
                        }
                    });
                    mAdapter.reverseChapters();
                    // 设置倒序正序状态
                    mAdapter.setSortDescending(isRevertFlag);
                    String ecName = "ascending_order";
                    if(isRevertFlag){
                        ecName = "descending_order";
                    }
                    StatisticsBinder.bindStatistical(mSortBtn, new AppStaticButtonStat(ecName, x5bid));
                    EventTrackAgent.onClick(v);
                }
            });
            handleDirectoryTitle(view);
            handleContainerHeight(view);
        }catch (Exception e){
            notifyDialogDissmiss();
            e.printStackTrace();
        }
    }



    // 获取当前连载到的章节位置
    private String getChapterState() {
        // Returns an empty string when no book info is set.
        if(bookInfo == null){
            return "";
        }
        // A null finished flag counts as ongoing. Example: 120 total chapters gives "完结共120章" when
        // finished, otherwise "连载至120章".
        if (null != bookInfo.getIsfinished() && bookInfo.getIsfinished() == 1) {
            return YWStringUtil.concat("完结共", String.valueOf(bookInfo.getTotalChapters()), "章");
        }
        return YWStringUtil.concat("连载至", String.valueOf(bookInfo.getTotalChapters()), "章");
    }

    /**
     * 动态改变container
     */
    private void handleContainerHeight(View view) {
        final View rlContainer = view.findViewById(R.id.rlContainer);
        final View titleContainer = view.findViewById(R.id.titleContainer);
        // Delayed 100ms so the title has been measured. Height = dialog height − title height −
        // 82dp; example: 1600px − 200px − 246px (82dp at density 3) = 1154px. If layout has not
        // happened yet, the measured height is 0 and the list gets more room.
        titleContainer.postDelayed(() -> {
            int height =  XXDirectoryBottomSheetDialog.getDialogHeight() - titleContainer.getMeasuredHeight() -
                    YWCommonUtil.dpToPx(82f);
            ViewGroup.LayoutParams layoutParams = rlContainer.getLayoutParams();
            layoutParams.height = height;
            rlContainer.setLayoutParams(layoutParams);
        }, 100L);
    }

    private void handleDirectoryTitle(View view) {
        if (bookInfo == null) return;

        View mDetailContainerView = view.findViewById(R.id.detailContainer);
        View mReadPageContainerView = view.findViewById(R.id.readPageContainer);
        View mReadTtsContainerView = view.findViewById(R.id.readTtsContainer);
        // Only the listening header is shown; the detail and read-page headers are hidden whatever
        // pageFrom is.
        mDetailContainerView.setVisibility(View.GONE);
        mReadPageContainerView.setVisibility(View.GONE);
        mReadTtsContainerView.setVisibility(View.VISIBLE);
        detailSubTitle = view.findViewById(R.id.updateState);
        detailSubTitle.setText(getChapterState());
        View splitLineView = view.findViewById(R.id.split_line);
        splitLineView.setBackgroundColor(YWResUtil.getColor(mContext, R.color.neutral_border_transparent));
        StatisticsBinder.bindStatistical(mReadTtsContainerView, new AppStaticButtonStat("book_details"));
    }

    // 根据排序状态设置按钮文字
    private void setSortBtnBackgroud(boolean isSortDescending) {
        if (isSortDescending) {
            mSortBtn.setText("正序");
        } else {
            mSortBtn.setText("倒序");
        }

    }


    /**
     * 获得目录
     */
    private void registerChapterHandler() {
        // Runs on the reader task handler, off the UI thread. It tries the blocking fetch first,
        // falls back to getChapterList, and shows the empty view only when both return null. An
        // empty but non-null list still goes to inflateListView and shows an empty list.
        ReaderIOTask task = new ReaderIOTask() {
            @Override
            public void run() {
                super.run();

                List<ChapterInfo> list = ContentServiceImpl.INSTANCE.getChapterListBlocked(bookId, false);
                if (list != null) {
                    inflateListView(list);
                } else {
                    list = ContentServiceImpl.INSTANCE.getChapterList(bookId);
                    if (list != null) {
                        inflateListView(list);
                    } else {
                        showEmptyLayout();
                    }
                }
            }
        };
        ReaderTaskHandler.getInstance().addTask(task);
    }

    private void inflateListView(final List<ChapterInfo> chapters) {
        Activity activity = getActivity();
        // If the fragment is detached when the fetch ends, the result is dropped and the loading
        // view is left as it was.
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.addChapters(chapters);
                mAdapter.notifyDataSetChanged();
                // Scrolls to the row of focusedCcid as located by the adapter after the chapters
                // are added.
                int position = mAdapter.findChapterPosition(focusedCcid);
                mListView.setSelection(position);
                emptyLayout.setVisibility(View.GONE);
                mLoading.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Closing depends on the host, since this fragment never dismisses anything itself.
     */
    private void notifyDialogDissmiss() {
        if (this.onDialogDismissListener != null) {
            this.onDialogDismissListener.onDismiss();
        }
    }

    @Override
    public void showProgress(@StringRes int i) {
        // Delegates to ProgressDialogHelper with the given string resource id.
        ProgressDialogHelper.show(this, i);
    }

    private void showEmptyLayout() {
        // Same detach guard as inflateListView: nothing changes if the activity is gone.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                emptyLayout.setVisibility(View.VISIBLE);
                mLoading.setVisibility(View.GONE);
                mListView.setVisibility(View.GONE);
            }
        });
    }
}

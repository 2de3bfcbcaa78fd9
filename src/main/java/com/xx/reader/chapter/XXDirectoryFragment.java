/*
 * Hosts a book's catalogue panel for a bottom-sheet dialog: a ViewPager2 with three pages
 * (chapters, marks, bookmarks) under a row of tabs, plus a header that depends on where the panel
 * was opened from. onViewCreated reads the book and options from the fragment arguments, builds
 * the three child fragments, links tab clicks to pager pages and page changes back to tab
 * highlighting, then fills the header and sizes the list area. Missing arguments, any setup
 * exception, the close buttons and the children's own dismiss requests all end in
 * notifyDialogDissmiss. A dismiss raised during setup only reaches a listener set before
 * onViewCreated runs; later events read the listener fields when they fire.
 */
package com.xx.reader.chapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.qq.reader.activity.ReaderBaseFragment;
import com.qq.reader.common.db.handle.StatParamsHandler;
import com.qq.reader.common.monitor.channel.StatParam;
import com.qq.reader.common.stat.spider.AppStaticButtonStat;
import com.qq.reader.common.stat.spider.AppStaticPageStat;
import com.qq.reader.common.stat.spider.AppStaticUtils;
import com.qq.reader.common.utils.UniteCover;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.hook.view.HookTextView;
import com.qq.reader.view.BaseDialogFragment;
import com.qq.reader.view.ProgressDialogHelper;
import com.xx.reader.MainBridge;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.xx.reader.api.bean.BookInfo;
import com.xx.reader.api.bean.ChapterInfo;
import com.xx.reader.api.listener.IOnItemClickListener;
import com.xx.reader.chapter.adapter.XXDirectoryAdapter;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.baseutil.YWResUtil;
import com.ixlefen.component.imageloader.YWImageLoader;

import java.util.ArrayList;
import java.util.List;

public class XXDirectoryFragment extends ReaderBaseFragment {
    private static final String TAG = "XXDirectoryFragment";

    private BookInfo bookInfo;
    private IOnItemClickListener<ChapterInfo> chapterItemClickListener;
    private BaseDialogFragment.OnDismissListener onDialogDismissListener;
    private Context mContext;
    private int discount = 100;
    private boolean isReadPage;
    private boolean isReadTts;
    /**
     * Entry point read from the arguments, default 2: 1 is the reading page, 3 is the TTS player,
     * and any other value is treated as the book detail page.
     */
    private int pageFrom;


    private XXDirectoryTabIndicatorView tabDir;
    private XXDirectoryTabIndicatorView tabMark;
    private XXDirectoryTabIndicatorView tabBookmark;

    private LinearLayout llTab;
    private ViewPager2 vpContent;
    private XXDirectoryAdapter mAdapter;
    /**
     * Passed to the chapter page; Bundle.getLong gives 0 when the argument is absent.
     */
    private long focusedCcid = 0;
    private String x5bid = "";

    /**
     * Forwarded to the book detail jump; getString returns null when the key is missing, which
     * replaces the empty default.
     */
    private String statParams = "";
    /**
     * Falls back to 0 when the BookInfo carries no id; the same value keys all three child pages
     * and the stat lookups.
     */
    private long bookId = 0L;

    private ImageView mCloseBtn;


    /**
     * Sizes the list container to the dialog height minus the title area.
     *
     * @param rootLayout 整体目录Root
     */
    private void handleContainerHeight(View rootLayout) {
        final View rl_container = rootLayout.findViewById(R.id.rlContainer);
        final View titleContainer = rootLayout.findViewById(R.id.titleContainer);

        // Posted with a 100 ms delay so the title area has been laid out; before layout
        // getMeasuredHeight returns 0 and the list would take the whole dialog height. Example:
        // dialog 1600 px, title 200 px, 82 dp converting to 246 px gives a list height of 1600 -
        // 200 - 246 = 1154 px.
        titleContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                int dialogHeight = XXDirectoryBottomSheetDialog.getDialogHeight();
                int topHeight = YWCommonUtil.dpToPx(82.0F);
                int height = dialogHeight - titleContainer.getMeasuredHeight() - topHeight;

                ViewGroup.LayoutParams layoutParams = rl_container.getLayoutParams();
                layoutParams.height = height;
                rl_container.setLayoutParams(layoutParams);
            }
        }, 100);
    }

    /**
     * Relies on isReadTts, so onViewCreated must compute it before calling here. The detail
     * container is hidden in both branches; only the TTS or the reading header is shown.
     */
    private void handleDirectoryTitle(View rootView) {
        if (bookInfo == null) {
            return;
        }

        View detailContainer = rootView.findViewById(R.id.detailContainer);
        View readPageContainer = rootView.findViewById(R.id.readPageContainer);
        View readTtsContainer = rootView.findViewById(R.id.readTtsContainer);

        if (isReadTts) {
            detailContainer.setVisibility(View.GONE);
            readPageContainer.setVisibility(View.GONE);
            readTtsContainer.setVisibility(View.VISIBLE);
            View split_line = rootView.findViewById(R.id.split_line);
            // mContext was captured in onCreate; this branch binds only a stat to the TTS header
            // and sets no click handler.
            split_line.setBackgroundColor(YWResUtil.getColor(mContext, R.color.neutral_border_transparent));
            StatisticsBinder.bindStatistical(readTtsContainer, new AppStaticButtonStat("book_details"));
        } else {
            detailContainer.setVisibility(View.GONE);
            readPageContainer.setVisibility(View.VISIBLE);
            readTtsContainer.setVisibility(View.GONE);

            ImageView ivBookCover = rootView.findViewById(R.id.ivBookCover);
            TextView tvBookName = rootView.findViewById(R.id.tvBookName);
            TextView tvAuthorName = rootView.findViewById(R.id.tvAuthorName);
            ImageView ivClose = rootView.findViewById(R.id.close_dir1);

            View bookInfoView = rootView.findViewById(R.id.xx_reader_bookdir_bookinfo);

            YWImageLoader.displayImage(ivBookCover, UniteCover.getCoverUrl(bookInfo.getId()));
            tvBookName.setText(bookInfo.getTitle());
            tvAuthorName.setText(bookInfo.getAuthor());
            // Alpha 136 of 255 draws the author name at roughly 53% opacity of the theme colour.
            tvAuthorName.setTextColor(ColorUtils.setAlphaComponent(YWResUtil.getColor(getContext(), R.color.neutral_content_medium), 136));

            bookInfoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // EventTrackAgent.onClick is still recorded when the fragment is detached,
                    // even though the jump is skipped.
                    FragmentActivity activity = getActivity();
                    if (activity == null) {
                        EventTrackAgent.onClick(v);
                        return;
                    }
                    MainBridge.jumpToBookDetail(activity, bookId, statParams);
                    EventTrackAgent.onClick(v);
                }
            });
            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyDialogDissmiss();
                    EventTrackAgent.onClick(v);
                }
            });

            // Reports any stat parameters stored under this book's id as a string; nothing happens
            // when none were stored.
            StatParam statParam = StatParamsHandler.getInstance().getParam(String.valueOf(bookId));
            if (statParam != null) {
                statParam.report();
            }

            StatisticsBinder.bindStatistical(bookInfoView, new AppStaticButtonStat("book_details"));
            StatisticsBinder.bindStatistical(ivClose, new AppStaticButtonStat("put_away"));
        }
    }

    /**
     * The fragment never closes the dialog itself; with no listener set, every close request is
     * dropped.
     */
    private void notifyDialogDissmiss() {
        if (onDialogDismissListener != null) {
            onDialogDismissListener.onDismiss();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getContext();
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the root's XML layout_ attributes are not applied against
        // the container.
        View rootView = inflater.inflate(R.layout.xx_online_directory, null);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View root, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);

        // Any exception during setup closes the panel and prints the stack trace instead of
        // leaving a half-built view.
        try {
            Bundle fragmentArgs = getArguments();
            if (fragmentArgs == null) {
                notifyDialogDissmiss();
                return;
            }

            bookInfo = (BookInfo) fragmentArgs.getSerializable("bundle_key_book_info");
            if (bookInfo == null) {
                notifyDialogDissmiss();
                return;
            }

            bookId = (bookInfo.getId() == null) ? 0 : bookInfo.getId();
            pageFrom = fragmentArgs.getInt("bundle_key_page_from", 2);

            statParams = fragmentArgs.getString("stat_params");
            focusedCcid = fragmentArgs.getLong("focused_ccid");

            llTab = root.findViewById(R.id.ll_tab);
            tabDir = root.findViewById(R.id.tab_dir);
            // Tab positions 0, 1, 2 must match the order the child fragments are added to the
            // pager below; the first tab starts selected to match the pager's initial page.
            tabDir.setTitle("目录");
            tabDir.setTabSelected(true);
            // vpContent is assigned further down; the lambda only reads the field on a click,
            // after setup has finished.
            tabDir.setOnClickListener(v -> {
                vpContent.setCurrentItem(0);
                EventTrackAgent.onClick(v);
            });

            tabMark = root.findViewById(R.id.tab_mark);
            tabMark.setTitle("标记");
            tabMark.setTabSelected(false);
            tabMark.setOnClickListener(v -> {
                vpContent.setCurrentItem(1);
                EventTrackAgent.onClick(v);
            });

            tabBookmark = root.findViewById(R.id.tab_bookmark);
            tabBookmark.setTitle("书签");
            tabBookmark.setTabSelected(false);
            tabBookmark.setOnClickListener(v -> {
                vpContent.setCurrentItem(2);
                EventTrackAgent.onClick(v);
            });

            vpContent = root.findViewById(R.id.vpContent);

            // List order defines the pager positions used by the tab clicks and resetTabState.
            List<Fragment> data = new ArrayList<>();
            XXDirFragment xxDirFragment = XXDirFragment.Companion.newInstance(bookId, bookInfo, focusedCcid);
            xxDirFragment.setOnDialogDismissListener(() -> {
                notifyDialogDissmiss();
            });
            // The host listener is read at tap time, so it can be set after the view exists; a
            // null listener simply ignores the tap.
            xxDirFragment.setChapterItemClickListener(chapterInfo -> {
                if (chapterItemClickListener != null) {
                    chapterItemClickListener.onItemClick(chapterInfo);
                }
            });
            data.add(xxDirFragment);
            // The mark and bookmark pages receive pageFrom rather than the BookInfo, unlike the
            // chapter page.
            XXMarkFragment markFragment = XXMarkFragment.Companion.newInstance(bookId, pageFrom);
            markFragment.setOnDialogDismissListener(() -> {
                notifyDialogDissmiss();
            });
            data.add(markFragment);

            XXBookMarkFragment bookMarkFragment = XXBookMarkFragment.Companion.newInstance(bookId, pageFrom);
            bookMarkFragment.setOnDialogDismissListener(() -> {
                notifyDialogDissmiss();
            });
            data.add(bookMarkFragment);

            mAdapter = new XXDirectoryAdapter(requireActivity());
            mAdapter.setData(data);
            vpContent.setAdapter(mAdapter);
            // Swipes and programmatic setCurrentItem calls both land here, keeping tab
            // highlighting in step with the visible page.
            vpContent.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageSelected(int position) {
                    resetTabState(position);
                }
            });


            // Both flags stay false for the default 2, which selects the book detail header and
            // stat page name.
            isReadPage = 1 == pageFrom;
            isReadTts = 3 == pageFrom;

            // The bid JSON built from bookId tags whichever page stat is bound below, chosen by
            // the same pageFrom cases.
            String bid = AppStaticUtils.buildBidJson(String.valueOf(bookId));
            x5bid = bid;
            if (isReadPage) {
                StatisticsBinder.bindPageStatistical(root, new AppStaticPageStat("new_read_page_menu_catalog_window", bid));
            } else if (isReadTts) {
                StatisticsBinder.bindPageStatistical(root, new AppStaticPageStat("player_catalog_menu", bid));
            } else {
                StatisticsBinder.bindPageStatistical(root, new AppStaticPageStat("book_detail_page_catalog_window", bid));
            }


            TextView v_bottom = new HookTextView(root.getContext());
            v_bottom.setBackgroundColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.translucent));
            v_bottom.setHeight(YWCommonUtil.dpToPx(60.0F));

            mCloseBtn = root.findViewById(R.id.close_dir);
            mCloseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyDialogDissmiss();
                    EventTrackAgent.onClick(v);
                }
            });

            // Must follow the isReadTts assignment; the height fix is posted last so it measures
            // the filled header.
            handleDirectoryTitle(root);
            handleContainerHeight(root);
        } catch (Exception e) {
            notifyDialogDissmiss();
            e.printStackTrace();
        }
    }

    /**
     * Assumes every child of llTab is a tab view in page order; for position 1, the second child
     * is selected and every other child is deselected.
     */
    private void resetTabState(int selectedPosition) {
        for (int i = 0; i < llTab.getChildCount(); i++) {
            XXDirectoryTabIndicatorView tabView = (XXDirectoryTabIndicatorView) llTab.getChildAt(i);
            tabView.setTabSelected(i == selectedPosition);
        }
    }

    /**
     * Stored rather than passed on, so the chapter page's forwarding lambda uses whatever listener
     * is current when a chapter is tapped.
     */
    public void setIOnItemClickListener(IOnItemClickListener<ChapterInfo> onItemClickListener) {
        chapterItemClickListener = onItemClickListener;
    }

    /**
     * Set this before the fragment's view is created so that argument or setup failures can close
     * the dialog.
     */
    public void setOnDialogDismissListener(BaseDialogFragment.OnDismissListener listener) {
        onDialogDismissListener = listener;
    }

    @Override
    public void showProgress(@StringRes int resId) {
        // Delegates to ProgressDialogHelper with this fragment as the owner.
        ProgressDialogHelper.show(this, resId);
    }
}

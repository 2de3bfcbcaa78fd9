/*
 * A book-list-square page fragment loads paged server content into a pull-to-refresh list. Each
 * request carries the host activity's sort selection, and each request for more content also
 * reports a stat event. doFunction removes a card and posts message 500007, which handleMessageImp
 * answers by rebinding the adapter to the held page. Scrolling recolors the activity's title bar
 * and tab strip depending on whether the top row is visible. The empty-state text differs for
 * pages whose URL contains "honor".
 */
package com.qq.reader.module.booklist.square.view;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;

import com.qq.reader.common.imageloader.Imageloader;
import com.qq.reader.common.imageloader.core.listener.PauseOnScrollListener;
import com.qq.reader.module.bookstore.qnative.PageDataLoader;
import com.qq.reader.module.bookstore.qnative.PageManager;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.listener.IEventListener;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class NativePageFragmentForBookListSquare
        extends NativePageNewStatFragmentForBookListSquare
        implements IEventListener {
    /**
     * The value is written into the held page's argument bundle only when both the page and its
     * arguments exist. Otherwise the value is dropped without notice. tryObtainDataWithNet uses
     * this to attach the sort model before each fetch.
     */
    public void addSerializableToBundle(String key, Serializable value) {
        if ((this.mHoldPage != null) && (this.mHoldPage.getArguments() != null)) {
            this.mHoldPage.getArguments().putSerializable(key, value);
        }
    }

    @Override
    protected Boolean configCanPullLoadMore() {
        return Boolean.valueOf(true);
    }

    @Override
    protected void configEmptyView() {
        // The held page must be set before this runs. A URL containing "honor" gets the type 1
        // view with a title and a text line. Any other URL gets the type 0 view with an icon and
        // one text line.
        if (this.mHoldPage.getUrl().contains("honor")) {
            this.emptyView.setViewType(1);
            this.emptyView.setContentTitle(getApplicationContext().getString(R.string.no_result_text));
            this.emptyView.setContentText(getApplicationContext().getString(R.string.no_result_text_1));

        } else {
            this.emptyView.setViewType(0);
            this.emptyView.setIconResource(com.xx.pay.R.drawable.img_removal);
            this.emptyView.setContentText(getApplicationContext().getString(R.string.empty_page_title_content_title));
        }
    }

    @Override
    public void doFunction(Bundle bundle) {
        // A missing id defaults to "1", so a bundle without key_booklist_id removes a card whose
        // id is "1" if one exists.
        String str = bundle.getString("key_booklist_id", "1");
        List<BaseCard> cards = this.mHoldPage.getCards();
        int i = 0;
        // remove the first card with the given book list id and refresh the list
        while (i < cards.size()) {
            BaseCard card = cards.get(i);
            if (card.getCardId().equals(str)) {
                // The break right after the removal ends the loop, so the shifted indices are
                // never read again. The list is the held page's own card list, so the page itself
                // loses the card.
                cards.remove(card);
                if (this.mHandler != null) {
                    // The redraw is posted as message 500007 instead of done here, so
                    // handleMessageImp rebinds on the handler's thread. With no handler the card
                    // is still removed, but the list is not redrawn.
                    this.mHandler.sendEmptyMessage(500007);
                }
                break;
            }
            i += 1;
        }
    }

    @Override
    public String getDynamicPageId() {
        return this.enterBundle.getString("KEY_ACTIONTAG");
    }

    @Override
    protected boolean handleMessageImp(Message message) {
        // The adapter is pointed at the held page first. It is then notified in place, or attached
        // anew when it asks for a reset or the list has no adapter yet. Every other message goes
        // to the superclass.
        if (message.what == 500007) {
            this.mAdapter.setPage(this.mHoldPage);
            if ((!this.mAdapter.needResetAdapter()) && (this.mXListView.getAdapter() != null)) {
                this.mAdapter.notifyDataSetChanged();
                return true;
            }
            this.mXListView.setAdapter(this.mAdapter);
            return true;
        }
        return super.handleMessageImp(message);
    }

    @Override
    public void loadNextPage() {
        // A load starts only while the status is 0. It is set to 1 below, so further calls skip
        // loading for as long as it stays 1.
        if (this.mCurPageStatus == 0) {
            if (this.mHoldPage.isNewerVersion()) {
                // The next-page bundle is copied from the entry bundle once and reused for later
                // pages, with its keys overwritten on each call.
                if (this.mNextBundle == null) {
                    this.mNextBundle = new Bundle(this.enterBundle);
                }
                long l = this.mHoldPage.getVersion();
                // A version of 0 leaves the page-index and "nextpage" keys as the bundle already
                // holds them.
                if (l != 0L) {
                    this.mNextBundle.putLong("KEY_PAGEINDEX", l);
                    this.mNextBundle.putString("URL_BUILD_PERE_SIGNAL", "nextpage");
                }
                // The activity is cast without a check, so this path needs the fragment to be
                // hosted by NativeBookListSquareActivity.
                this.mNextBundle.putSerializable("searchParams", ((NativeBookListSquareActivity) getActivity()).getSortSelectModel());
                this.mNextPage = PageManager.getInstance().createPage(this.mNextBundle, this);
                this.mCurPageStatus = 1;
                this.mNextPage.setPageLimit(1001);
                PageDataLoader.getInstance().loadPage(getApplicationContext(), this.mNextPage, this.mHandler, false);
            } else if (this.mXListView != null) {
                this.mXListView.showNoMore();
            }
        }
        // The stat is sent on every call, even when no load started. The action tag "classics"
        // maps to type 0, "most_new" to 1 and "most_hot" to 2; any other tag sends an empty map.
        HashMap<String, String> statParams = new HashMap<>();
        String str = this.enterBundle.getString("KEY_ACTIONTAG");
        if ("classics".equals(str)) {
            statParams.put("type", "0");
        } else if ("most_new".equals(str)) {
            statParams.put("type", "1");
        } else if ("most_hot".equals(str)) {
            statParams.put("type", "2");
        }
        RDM.stat("event_D253", statParams, ReaderApplication.getApplicationImp());
    }

    @Override
    public void refreshWithoutPulldown(boolean showRefreshing) {
        // Nothing happens when there is no pull-down view or a refresh is already running.
        if ((this.mPullDownView != null) && (!this.mPullDownView.isRefreshing())) {
            // The list jumps back to the top only when it is scrolled past its first item and has
            // child views.
            if ((this.mXListView != null) && (this.mXListView.getFirstVisiblePosition() > 0) && (this.mXListView.getChildCount() > 0)) {
                this.mXListView.setSelection(0);
            }
            if (showRefreshing) {
                this.mPullDownView.setRefreshing(true);
            }
            // The reload waits 500 ms when the spinner is shown and is posted with no delay
            // otherwise.
            long l = 0L;
            if (showRefreshing) {
                l = 500L;
            }
            if (!isDetached()) {
                this.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        NativePageFragmentForBookListSquare.this.reRefresh();
                    }
                }, l);
            }
        }
    }

    @Override
    protected void setXlistViewOnScrollListener() {

        // Scroll events go to the image loader's wrapper, which forwards them to the inner
        // listener that handles the coloring.
        this.mXListView.setOnScrollListener(
                new PauseOnScrollListener(Imageloader.getInstance(getActivity()), false, true,
                        new AbsListView.OnScrollListener() {
                            @Override
                            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                                View tabsLayout = getActivity().findViewById(com.xx.pay.R.id.common_tab_tabs_layout);
                                // The title bar and tab strip take skin_gray0 once the first
                                // visible row is past index 0, and skin_gray100 while row 0 is
                                // visible. Host activities of any other type are left unchanged.
                                if (getActivity() instanceof NativeBookListSquareActivity) {
                                    if (firstVisibleItem != 0) {
                                        ((NativeBookListSquareActivity) getActivity()).getTitleBar().setBackground(getResources().getDrawable(com.xx.pay.R.drawable.skin_gray0));
                                        tabsLayout.setBackground(getResources().getDrawable(com.xx.pay.R.drawable.skin_gray0));
                                    } else {
                                        ((NativeBookListSquareActivity) getActivity()).getTitleBar().setBackground(getResources().getDrawable(com.xx.pay.R.drawable.skin_gray100));
                                        tabsLayout.setBackground(getResources().getDrawable(com.xx.pay.R.drawable.skin_gray100));
                                    }
                                }
                            }

                            @Override
                            public void onScrollStateChanged(
                                    AbsListView view, int scrollState) {
                            }
                        }));
    }

    @Override
    protected void tryObtainDataWithNet(boolean forceLoad, boolean showProgress) {
        // Before every network fetch, the activity's current sort selection is copied into the
        // held page's arguments, so a reload follows the latest sort. Other host activities send
        // no searchParams.
        if ((getActivity() != null) && ((getActivity() instanceof NativeBookListSquareActivity))) {
            addSerializableToBundle("searchParams", ((NativeBookListSquareActivity) getActivity()).getSortSelectModel());
        }
        super.tryObtainDataWithNet(forceLoad, showProgress);
    }
}

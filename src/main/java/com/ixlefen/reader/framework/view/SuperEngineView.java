/*
 * Hosts the reader's page-flip view inside a full-size RelativeLayout and relays between the
 * presenter, the page adapter and the book reader's listeners. The presenter pushes pages in
 * through addPages, prependPages, appendPages, updatePage and similar callbacks, which store them
 * per buffer id in pageAdapter and may move the flip view to a jump location. The flip view
 * reports page changes back through onPageChanged, which narrows the sliding window, posts turn
 * notifications to the handler and requests neighbouring buffers. bindPresenter and showMessage
 * must both run before initFlipView2 builds anything, and initFlipView2 runs again on flip-mode
 * changes, carrying stored settings over to the new flip view. Selection marks are refreshed
 * through delayed handler messages, so bursts of page updates collapse into one refresh.
 */
package com.ixlefen.reader.framework.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderNetTask;
import com.ixlefen.reader.engine.QTextPosition;
import com.ixlefen.reader.engine.repage.insert.QTextSpecialLineInfo;
import com.ixlefen.reader.framework.YWBookReader;
import com.ixlefen.reader.framework.YWReaderDebug;
import com.ixlefen.reader.framework.anno.AutoReadMode;
import com.ixlefen.reader.framework.callback.ILineInserter;
import com.ixlefen.reader.framework.callback.IPageFlipListener;
import com.ixlefen.reader.framework.callback.ISelectionActor;
import com.ixlefen.reader.framework.callback.ISelectionListener;
import com.ixlefen.reader.framework.contract.IPageUnderLiner;
import com.ixlefen.reader.framework.contract.IReaderContract;
import com.ixlefen.reader.framework.controller.EngineContext;
import com.ixlefen.reader.framework.controller.LocalTxtBookPresenter;
import com.ixlefen.reader.framework.controller.PageUnderLineController;
import com.ixlefen.reader.framework.controller.buff.BuffIdSlidingWindow;
import com.ixlefen.reader.framework.controller.buff.ISlidingWindow;
import com.ixlefen.reader.framework.controller.event.BaseReadPageTouchManager;
import com.ixlefen.reader.framework.controller.event.IGestureInterceptor;
import com.ixlefen.reader.framework.controller.event.IReadPageTouchManager;
import com.ixlefen.reader.framework.controller.event.impl.AbsLineClickInterceptor;
import com.ixlefen.reader.framework.controller.event.impl.epub.EpubGestureInterceptor;
import com.ixlefen.reader.framework.controller.para.IParaEndSignature;
import com.ixlefen.reader.framework.entity.reader.line.ReadLineInfo;
import com.ixlefen.reader.framework.exception.YWReaderException;
import com.ixlefen.reader.framework.manager.IChapterManager;
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo;
import com.ixlefen.reader.framework.selection.ISelectionController;
import com.ixlefen.reader.framework.selection.SampleSelectionController;
import com.ixlefen.reader.framework.selection.SelectionController;
import com.ixlefen.reader.framework.setting.IGestureConfiguration;
import com.ixlefen.reader.framework.theme.YWReaderTheme;
import com.ixlefen.reader.framework.utils.log.Logger;
import com.ixlefen.reader.framework.view.headerfooter.IPageHeaderFooterFactory;
import com.ixlefen.reader.framework.view.pageflip.AutoReadListener;
import com.ixlefen.reader.framework.view.pageflip.BaseFlipView;
import com.ixlefen.reader.framework.view.pageflip.BuffIdReadPageAdapter;
import com.ixlefen.reader.framework.view.pageflip.FilpViewListener;
import com.ixlefen.reader.framework.view.pageflip.FlipViewFactory;
import com.ixlefen.reader.framework.view.pageflip.IBuffIdComparator;
import com.ixlefen.reader.framework.view.pageflip.IScreenChapterIdGetter;
import com.ixlefen.reader.framework.view.pageflip.OnFlipViewChangedListener;
import com.ixlefen.reader.framework.view.pageflip.PageLocation;
import com.ixlefen.reader.framework.view.pageflip.SimpleReadPageAdapter;
import com.ixlefen.reader.framework.view.pageflip.scrollpage.ScrollFlipView;

import format.epub.common.utils.ColorProfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Vector;

@SuppressLint("ViewConstructor")
public class SuperEngineView extends BaseEngineView
        implements IReaderContract.View, IPageUnderLiner, IBuffIdComparator, ISelectionListener,
                   BaseFlipView.PageChangeListener, BaseFlipView.BuffChangeListener, ISelectionActor, AutoReadListener,
                   IScreenChapterIdGetter {
    private static final String TAG = "SuperEngineView";
    /**
     * Handler message codes for the delayed mark refreshes: MSG_REFRESH_SELECTION_MARK refreshes
     * every buffer, MSG_REFRESH_CHAPTER_MARK refreshes one chapter whose id travels in msg.obj;
     * both are handled in handleMessage.
     */
    private static final int MSG_REFRESH_SELECTION_MARK = 1000000;
    private static final int MSG_REFRESH_CHAPTER_MARK = 1000001;
    /**
     * One instance is shared by every flip view, touch manager and epub interceptor that
     * initFlipView2 builds.
     */
    private final IPageFlipListener pageFlipListener = new PageFlipListener();
    /**
     * Replaced wholesale by initFlipView2 and null until showMessage has run with a bound
     * presenter, which is why most public methods check it first.
     */
    BaseFlipView flipView;
    /**
     * Survives flip-view rebuilds unless the flip mode switches into or out of mode 6;
     * createAdapter decides. RepageRetryRunnable also reads it.
     */
    SimpleReadPageAdapter pageAdapter;

    /**
     * Set only by showMessage; initFlipView2 returns early while it is null.
     */
    private EngineViewModel viewModel = null;
    /**
     * Set by bindPresenter; RepageRetryRunnable also reads it.
     */
    IReaderContract.Presenter presenter = null;
    /**
     * Created in bindPresenter around the presenter of that moment and handed to a flip view only
     * in initFlipView2, so a later rebind reaches the flip view only after the next rebuild.
     */
    private ControllFlipListener controllFlipListener = null;
    private EngineContext engineContext;
    /**
     * Set when refreshAfterAnim is called mid-animation; PageFlipListener.onAnimEnd clears it and
     * retries the refresh.
     */
    private boolean refreshAfterAnim;
    /**
     * Rebuilt on every initFlipView2 and registered with the draw state manager;
     * onDetachedFromWindow unregisters the current one.
     */
    private IReadPageTouchManager touchManager;
    /**
     * False until the first addPages or onLoadPagesResult, so exactly one of those calls reports
     * isFirstLoad as true.
     */
    private boolean loadedOnce;
    private IParaEndSignature.Operator paraEndSignatureOperator = null;
    private OnFlipViewChangedListener flipModeChangeListener;
    /**
     * One-shot action run and then cleared at the end of the next chapter load in
     * onChapterLoadDone.
     */
    private Runnable actionAfterLoadFinished;
    /**
     * 划线精华
     */
    private PageUnderLineController pageUnderLineController;
    /**
     * Recreated by initFlipView2 through initSelectionController before the new flip view is
     * built, so it is non-null whenever flipView is.
     */
    private ISelectionController selectionController;
    /**
     * 翻页方向：TRUE 向后，FALSE 向前，null 表示没有待通知的翻页
     */
    private Boolean turnForward = new Boolean(false);
    // 是否在内容加载好之后执行reload方法
    private boolean reloadAfterContentLoaded = false;
    private IPageHeaderFooterFactory headerFooterFactory;
    /**
     * Also returned as getScrollTopOffset.
     */
    private int headerMaskHeight;
    @Nullable
    private AutoReadListener autoReadListener;
    /**
     * Scroll padding, header mask height, header/footer factory, engine context and scroll
     * listener are stored so initFlipView2 can reapply them to each new flip view.
     */
    private int scrollPaddingTop;
    private int scrollPaddingBottom;
    private RelativeLayout engineRootView;
    private OnSizeChangedListener sizeChangedListener;
    /**
     * Buffer ids the adapter keeps; showMessage and updateSlidingWindowEnabled toggle it by book
     * type, and prependPages and appendPages re-enable it.
     */
    private ISlidingWindow slidingWindow;
    private OnScrollListener scrollListener;

    /**
     * initRootLayout adds the container that initFlipView2 later fills, and the sliding window
     * must exist before showMessage toggles it; no flip view exists until showMessage runs.
     */
    public SuperEngineView(Context context, YWBookReader bookReader) {
        super(context, bookReader);
        setFocusable(true);
        setFocusableInTouchMode(true);
        initRootLayout();
        initPageUnderLineController();
        initSlidingWindow();
    }

    /**
     * @param curBuffId 当前页面所属缓冲区ID
     */
    private void preloadAdjacentBuffs(long curBuffId) {
        // Checks the next neighbour and then the previous one; each check requests at most one
        // buffer.
        preloadNextIfNecessary2(curBuffId);
        preloadPreIfNecessary2(curBuffId);
    }

    /**
     * Requests the buffer after curBuffId when it is listed in the sliding window but has no pages
     * yet, handing the presenter the last page of the current buffer as the anchor. Example:
     * window [5, 6], mapToBufferId(5) returns 6 and buffer 6 is empty, so getNextBuffState
     * receives buffer 5's last page; with window [5] nothing is requested.
     */
    private void preloadNextIfNecessary2(long curBuffId) {
        Logger.debug(TAG, "preloadNextIfNecessary,curBuffId:" + curBuffId);
        if (pageAdapter == null || slidingWindow == null || !slidingWindow.isEnabled()) {
            return;
        }
        List<Long> pageBuff = slidingWindow.getPageBuff();
        if (pageBuff == null || pageBuff.size() <= 0) {
            return;
        }
        long nextId = curBuffId;
        // The loop body runs once, so only the immediate neighbour is considered.
        for (int i = 0; i < 1; i++) {
            nextId = mapToBufferId(nextId);
            // An id equal to the current one means there is no distinct neighbour, so nothing is
            // loaded.
            if (nextId == curBuffId) {
                Logger.warn(TAG, "preloadNextIfNecessary()," + "nextBuffId：" + nextId + " 和 currentId 相同");
                return;
            }
            // Neighbours outside the sliding window are never preloaded.
            if (!pageBuff.contains(nextId)) {
                return;
            }
            List<ReadPageInfo> nextId2PageList = pageAdapter.getBuffPages(nextId);
            if (nextId2PageList == null || nextId2PageList.isEmpty()) {
                Logger.debug(TAG, "preloadNextIfNecessary()," + "nextBuffId：" + nextId + "需要预加载");
                List<ReadPageInfo> curBuffPageList = pageAdapter.getBuffPages(curBuffId);
                if (curBuffPageList != null && curBuffPageList.size() > 0) {
                    ReadPageInfo pageInfo = curBuffPageList.get(curBuffPageList.size() - 1);
                    presenter.getNextBuffState(pageInfo);
                } else {
                    Logger.warn(TAG, "preloadNextIfNecessary()," + "curBuffPageList is empty!!!");
                }
            }
        }
    }

    /**
     * Mirror of preloadNextIfNecessary2 for the neighbour given by mapToPageIndex; the anchor
     * handed to getPreviousBuffState is the first page of the current buffer.
     */
    private void preloadPreIfNecessary2(long curBuffId) {
        Logger.debug(TAG, "preloadPreIfNecessary,curBuffId:" + curBuffId);
        if (pageAdapter == null || slidingWindow == null || !slidingWindow.isEnabled()) {
            return;
        }
        List<Long> pageBuff = slidingWindow.getPageBuff();
        if (pageBuff == null || pageBuff.size() <= 0) {
            return;
        }
        long preId = curBuffId;
        for (int i = 0; i < 1; i++) {
            preId = mapToPageIndex(preId);
            if (preId == curBuffId) {
                Logger.warn(TAG, "preloadPreIfNecessary()," + "prevBuffId：" + preId + " 和 currentId 相同");
                return;
            }
            if (!pageBuff.contains(preId)) {
                return;
            }
            List<ReadPageInfo> preId2PageList = pageAdapter.getBuffPages(preId);
            if (preId2PageList == null || preId2PageList.isEmpty()) {
                Logger.debug(TAG, "preloadPreIfNecessary()," + "prevBuffId：" + preId + "需要预加载");
                List<ReadPageInfo> curBuffPageList = pageAdapter.getBuffPages(curBuffId);
                if (curBuffPageList != null && curBuffPageList.size() > 0) {
                    ReadPageInfo pageInfo = curBuffPageList.get(0);
                    presenter.getPreviousBuffState(pageInfo);
                } else {
                    Logger.warn(TAG, "preloadPreIfNecessary()," + "curBuffPageList is empty!!!");
                }
            }
        }
    }

    /**
     * Pushes every buffered page into the selection controller: a LocalTxtBookPresenter gets one
     * flattened list through setPageBuffer, other presenters get one updateChapterPages call per
     * buffer id. Runs from MSG_REFRESH_SELECTION_MARK, which scheduleReloadMessage queues.
     */
    private void refreshAllSelectionMarks() {
        if (selectionController == null) {
            return;
        }
        if (pageAdapter == null) {
            return;
        }
        Map<Long, List<ReadPageInfo>> allBuffPage = pageAdapter.getAllBuffPages();
        List<ReadPageInfo> pageInfos = new ArrayList<>();
        for (Map.Entry<Long, List<ReadPageInfo>> entry : allBuffPage.entrySet()) {
            pageInfos.addAll(entry.getValue());
        }
        if (presenter instanceof LocalTxtBookPresenter) {
            selectionController.setPageBuffer(pageInfos);
        } else {
            //非本地书按章节逐个更新划线信息
            for (Map.Entry<Long, List<ReadPageInfo>> entry : allBuffPage.entrySet()) {
                selectionController.updateChapterPages(entry.getKey(), entry.getValue());
            }
        }
    }

    private void updateBackground() {
        ViewCompat.setBackground(this, bookReader.getReaderStyle().getTheme().getBackgroundDrawable());
    }

    /**
     * Used by the back key; the refresh is deferred while a flip animation is running.
     */
    private void exitSelectionAndRefresh() {
        if (selectionController != null) {
            selectionController.dismissSelection();
        }
        refreshAfterAnim();
    }

    /**
     * Builds a fresh touch manager and adds interceptors in this order: the caller's list, an epub
     * interceptor when bookType equals exactly "epub", the selection controller, then every
     * non-null line-click interceptor from the draw state manager. The result is also registered
     * with the draw state manager. initSelectionController must have run first so the current
     * selection controller is the one added.
     */
    private IReadPageTouchManager createTouchManager(Context context, List<IGestureInterceptor> interceptors,
            @NonNull IGestureConfiguration gestureConfiguration, IPageFlipListener pageFlipListener) {
        IReadPageTouchManager superPageTouchManager = new BaseReadPageTouchManager(context, gestureConfiguration);
        for (IGestureInterceptor interceptor : interceptors) {
            superPageTouchManager.addInterceptor(interceptor);
        }
        // viewModel is non-null here because initFlipView2, the only caller, returns early without
        // it.
        if (viewModel.bookType.equals("epub")) {
            superPageTouchManager.addInterceptor(createEpubGestureInterceptor(pageFlipListener));
        }
        superPageTouchManager.addInterceptor(selectionController);
        Map<Integer, AbsLineClickInterceptor> lineClickInterceptors =
                bookReader.getDrawStateManager().getLineClickInterceptors();
        for (Map.Entry<Integer, AbsLineClickInterceptor> entry : lineClickInterceptors.entrySet()) {
            AbsLineClickInterceptor interceptor = entry.getValue();
            if (interceptor != null) {
                superPageTouchManager.addInterceptor(interceptor);
            }
        }
        bookReader.getDrawStateManager().setTouchManager(superPageTouchManager);
        return superPageTouchManager;
    }

    /**
     * Only ever disables the window, and only for non-local txt books; every other case leaves the
     * current state untouched.
     */
    private void updateSlidingWindowEnabled() {
        if (viewModel == null) {
            return;
        }
        if (!viewModel.isLocal) {
            if ("txt".equalsIgnoreCase(viewModel.bookType)) {
                slidingWindow.setEnabled(false);
            }
        }
    }

    /**
     * Routes the interceptor's actions back through pageFlipListener: a page-info update redraws
     * all pages rather than one, and a jump sets the presenter's position. getContext() must be an
     * Activity, since it is cast.
     */
    private EpubGestureInterceptor createEpubGestureInterceptor(IPageFlipListener pageFlipListener) {
        EpubGestureInterceptor interceptor = new EpubGestureInterceptor();
        interceptor.init((Activity) getContext(), bookReader.getRichTextTagActionListener(), bookReader,
                new EpubGestureInterceptor.ActionExecutor() {
                    @Override
                    public void updatePageInfo(ReadPageInfo pageInfo) {
                        pageFlipListener.refreshPages();
                    }

                    @Override
                    public void jumpToPosition(QTextPosition position) {
                        pageFlipListener.jumpToPosition(position);
                    }

                    @Override
                    public View getView() {
                        return SuperEngineView.this;
                    }
                });
        return interceptor;
    }

    /**
     * Collects the buffer ids of the shown pages, partly visible ones included, in order of first
     * appearance without duplicates; pages of buffers 4, 4, 5 give [4, 5]. Empty when there is no
     * flip view or adapter; pages without a location are skipped.
     */
    private List<Long> getVisibleBuffIds() {
        List<Long> bufferIds = new ArrayList<>();
        if (flipView == null || pageAdapter == null) {
            return bufferIds;
        }
        for (ReadPageInfo pageInfo : flipView.getCurrentPages(false)) {
            PageLocation location = pageAdapter.getLocation(pageInfo);
            if (location != null && !bufferIds.contains(location.getId())) {
                bufferIds.add(location.getId());
            }
        }
        return bufferIds;
    }

    private void initSlidingWindow() {
        slidingWindow = new BuffIdSlidingWindow(this);
    }

    /**
     * Builds a new flip view for the reader setting's current flip mode, replacing any existing
     * one. The old view's location and mode are captured before it is released; with no old view
     * the mode defaults to 2 and there is no location to restore. Requires both presenter and
     * viewModel, so bindPresenter and showMessage must have run.
     */
    private void initFlipView2() {
        if (presenter == null || viewModel == null) {
            return;
        }
        int oldFlipMode = 2;
        PageLocation oldLocation = null;
        if (flipView != null) {
            oldLocation = flipView.getCurPageLocation();
            oldFlipMode = flipView.getFlipMode();
            Logger.debug(TAG, "initFlipView() remove old flipView " + flipView + ",oldLocation:" + oldLocation
                    + ",oldFlipMode:" + oldFlipMode);
            flipView.release();
            engineRootView.removeView(flipView);
            flipView = null;
        }

        // The selection controller is rebuilt before the touch manager, which adds it as an
        // interceptor, and the touch manager before the factory call, which receives it.
        initSelectionController();
        touchManager = createTouchManager(context, bookReader.getLineClickInterceptors(),
                bookReader.getGestureConfiguration(),
                pageFlipListener);
        if (flipModeChangeListener != null) {
            // onFlipSettled fires before the new view exists; onFlipChanged fires after it is
            // attached.
            flipModeChangeListener.onFlipSettled(oldFlipMode, bookReader.getReaderSetting().getFlipMode());
        }
        flipView = FlipViewFactory.INSTANCE.createFlipView(context, bookReader.getReaderSetting().getFlipMode(),
                bookReader.getPageBuilder(),
                touchManager, bookReader.getClickRegionTypeDecider(),
                bookReader.getTurnPageConfiguration(), chapterId -> getChapterText(chapterId),
                bookReader.getSelectionContext(), bookReader.getContentPagePrepareListener(),
                bookReader.getDrawStateManager());
        flipView.setEngineContext(engineContext);
        Logger.debug(TAG, "initFlipView()," + "flipMode:" + flipView.getFlipMode() +
                ",isMainThread:" + (Thread.currentThread() == Looper.getMainLooper().getThread()));
        flipView.setPagerFlipListener(pageFlipListener);
        flipView.setListener(controllFlipListener);
        flipView.setPageChangeListener(this);
        flipView.addBuffChangeListener(this);
        flipView.setParaEndSignatureController(this.paraEndSignatureOperator);

        int newFlipMode = flipView.getFlipMode();
        // 6 为滚动翻页模式，切入或切出滚动模式时需要重建adapter
        boolean recreateAdapter = oldFlipMode == 6 || newFlipMode == 6;
        // Example: switching from mode 2 to 7 keeps the adapter and calls rebuild(); 2 to 6 or 6
        // to 2 creates a new BuffIdReadPageAdapter. On the first build pageAdapter is null, so
        // createAdapter creates one regardless.
        flipView.setAdapter(createAdapter(recreateAdapter));
        flipView.setCurBookID(viewModel.bookId);
        flipView.setCurBookName(viewModel.bookName);
        flipView.setPageHeaderFooterFactory(this.headerFooterFactory);
        flipView.setSelectionController(selectionController);
        flipView.setPageUnderLineController(pageUnderLineController);
        flipView.setAutoReadListener(this);
        if (scrollListener != null) {
            flipView.setOnScrollListener(scrollListener);
        }
        // Scroll padding and header mask height are applied after rebuildChildViews;
        // setScrollPadding also re-stores the same values in the fields.
        flipView.rebuildChildViews();
        setScrollPadding(scrollPaddingTop, scrollPaddingBottom);
        flipView.setHeaderMaskHeight(headerMaskHeight);
        // The old location is restored only when neither mode is 6; entering or leaving mode 6
        // uses a new adapter and starts without the old location.
        if (oldLocation != null && oldFlipMode != 6 && flipView.getFlipMode() != 6) {
            flipView.moveToLocation(oldLocation);
        }
        // A freshly created view should have no parent; if it has one it is detached so addView
        // below does not throw, and debug builds throw instead.
        ViewParent flipParent = flipView.getParent();
        if (flipParent != null) {
            Logger.warn(TAG,
                    "new flipView parent not null , flipView = " + flipView + ", parent = " + flipParent +
                            ", engineRootView = " + engineRootView);
            if (flipParent instanceof ViewGroup) {
                ((ViewGroup) flipParent).removeView(flipView);
            }
            if (YWReaderDebug.DEBUG) {
                throw new IllegalStateException("new flipView's parent not null");
            }
        }
        // -1, -1 is MATCH_PARENT for both width and height.
        engineRootView.addView(flipView, -1, -1);
        if (flipModeChangeListener != null) {
            flipModeChangeListener.onFlipChanged(oldFlipMode, bookReader.getReaderSetting().getFlipMode());
        }
    }

    /**
     * Binds the selection controller's magnifier to this view and adds it full size directly to
     * this view rather than to engineRootView; dispatchDraw copies engineRootView's drawing into
     * it.
     */
    private void addMagnifierView() {
        if (selectionController != null && selectionController.getMagnifierView() != null) {
            MagnifierView magnifierView = selectionController.getMagnifierView();
            magnifierView.bind(readerStyle, this);
            addView(magnifierView, -1, -1);
        }
    }

    /**
     * Destroys any previous controller and picks SampleSelectionController when the selection
     * context is frozen, SelectionController otherwise. Must run after showMessage sets viewModel,
     * because bookId is read from it.
     */
    private void initSelectionController() {
        if (selectionController != null) {
            selectionController.destroy();
            selectionController = null;
        }
        if (bookReader.getSelectionContext().isSelectionFrozen()) {
            selectionController = new SampleSelectionController(getContext());
        } else {
            selectionController = new SelectionController(getContext());
        }
        selectionController.initialize(bookReader.getBookMarkLineManager(),
                this, paraEndSignatureOperator,
                bookReader.getChapterManager(),
                bookReader.getSelectionContext(),
                this, this.readerStyle, bookReader.getDrawStateManager());
        selectionController.setSelectionText(viewModel.bookId);

        addMagnifierView();
    }

    private void initPageUnderLineController() {
        pageUnderLineController = new PageUnderLineController();
    }

    /**
     * Clipping is turned off on engineRootView so flip-view children may draw beyond its bounds
     * and padding.
     */
    private void initRootLayout() {
        updateBackground();
        engineRootView = new RelativeLayout(getContext());
        engineRootView.setClipToPadding(false);
        engineRootView.setClipChildren(false);
        addView(engineRootView, -1, -1);
    }

    private String getChapterText(long chapterId) {
        return bookReader.getChapterManager().getChapterName(chapterId);
    }

    private void reloadPresenter() {
        presenter.reload();
    }

    /**
     * Common tail of addPages and onLoadPagesResult: schedules the chapter's mark refresh, reports
     * isFirstLoad, runs and clears the one-shot action, then performs a reload that reload2
     * deferred. The reload is posted to the handler rather than run inline, so it happens after
     * the current load callback returns.
     */
    private void onChapterLoadDone(boolean isFirstLoad, long chapterId) {
        Logger.debug(TAG, "loadChapterFinish,chapterId:" + chapterId);
        scheduleChapterRefresh(chapterId);
        if (dataActionCallback != null) {
            dataActionCallback.onDataAction(isFirstLoad);
        }
        if (actionAfterLoadFinished != null) {
            actionAfterLoadFinished.run();
            actionAfterLoadFinished = null;
        }

        if (reloadAfterContentLoaded == true) {
            Logger.debug(TAG, "isReloadAfterContentLoaded ： chapterId  = " + chapterId);
            messageHandler.post(() -> {
                reloadPresenter();
            });
            reloadAfterContentLoaded = false;
        }
    }

    /**
     * Delays the chapter mark refresh by 200 ms and skips queuing when the handler reports a
     * matching message for this chapter already pending, so repeated updates to one chapter within
     * that window lead to one refresh.
     */
    private void scheduleChapterRefresh(long chapterId) {
        Message msg = messageHandler.obtainMessage(MSG_REFRESH_CHAPTER_MARK);

        if (messageHandler.hasMessages(MSG_REFRESH_CHAPTER_MARK, chapterId)) {
            return;
        }
        msg.obj = chapterId;
        messageHandler.sendMessageDelayed(msg, 200L);
    }

    /**
     * For a LocalTxtBookPresenter the whole buffer, minus null or empty lists, is pushed as one
     * list; otherwise only the pages stored under chapterId are sent, and a missing or empty entry
     * just logs.
     */
    private void refreshChapterMarks(long chapterId) {
        if (selectionController == null) {
            return;
        }
        if (pageAdapter == null) {
            return;
        }
        Map<Long, List<ReadPageInfo>> allBuffPage = pageAdapter.getAllBuffPages();

        List<ReadPageInfo> pageInfos = new ArrayList<>();
        for (Map.Entry<Long, List<ReadPageInfo>> entry : allBuffPage.entrySet()) {
            List<ReadPageInfo> value = entry.getValue();
            if (value == null || value.size() <= 0) {
                continue;
            }
            pageInfos.addAll(value);
        }
        if (presenter instanceof LocalTxtBookPresenter) {
            selectionController.setPageBuffer(pageInfos);
        } else {
            List<ReadPageInfo> pageInfoList = allBuffPage.get(chapterId);
            if (pageInfoList != null && pageInfoList.size() > 0) {
                selectionController.updateChapterPages(chapterId, pageInfoList);
            } else {
                Logger.debug(TAG, "load chapterMark empty " + chapterId);
            }
        }
    }

    /**
     * Each presenter flag that is true triggers its outer callback, so several may fire in one
     * call, in this order: loading, book end, loading next, book start.
     */
    private void dispatchPresenterEvents(IReaderContract.Presenter presenter) {
        if (presenter.isLoading()) {
            this.bookReader.getPageChangeListener().onLoading();
        }
        if (presenter.isLastPageInBook()) {
            this.bookReader.getPageChangeListener().onBookEndPage();
        }
        if (presenter.isLoadingNext()) {
            this.bookReader.getPageChangeListener().onLoadingNext();
        }
        if (presenter.isFirstPageInBook()) {
            this.bookReader.getPageChangeListener().onBookFirstPage();
        }
    }

    /**
     * Gives the outer listener a chance to insert special lines into the new page first; if
     * checkModifyPage returns true the pending direction is cleared and no turn notification is
     * sent. Otherwise the presenter events and onPageTurned are posted to the handler. Pages
     * without a location in the adapter are ignored.
     */
    private void notifyPageTurned(ReadPageInfo oldPageInfo, ReadPageInfo newPageInfo) {
        if (pageAdapter == null) {
            return;
        }
        PageLocation location = pageAdapter.getLocation(newPageInfo);
        if (location == null) {
            return;
        }
        boolean interceptResult =
                this.bookReader.getPageChangeListener().checkModifyPage(newPageInfo, new ILineInserter() {
                    @Override
                    public void insertLines(List<QTextSpecialLineInfo> insertLines) {
                        // Insertions are dropped while a selection is being edited, and are keyed
                        // by the buffer id of the new page's location.
                        if (SuperEngineView.this.isSelectionInEditMode()) {
                            return;
                        }
                        presenter.onSpecialLinesInserted(location.getId(), insertLines);
                    }

                    @Override
                    public void insertLine(QTextSpecialLineInfo insertLine) {
                        insertLines(Collections.singletonList(insertLine));
                    }
                });
        if (interceptResult) {
            turnForward = null;
            return;
        }
        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                dispatchPresenterEvents(presenter);
                // turnForward is read when the runnable runs, not when it was posted: a later turn
                // overwrites it, and an intercepted turn in between sets it to null, which skips
                // onPageTurned here. Resetting it to null afterwards means a second queued
                // runnable only repeats the presenter events.
                if (turnForward != null && pageAdapter != null) {
                    boolean forward = turnForward.booleanValue();
                    long start = SystemClock.uptimeMillis();
                    bookReader
                            .getPageChangeListener()
                            .onPageTurned(forward, oldPageInfo, newPageInfo);
                    long time = SystemClock.uptimeMillis() - start;
                    if (time >= 10) {
                        Logger.debug(TAG, "timeCost : onPageTurned cost " + time);
                    }
                    // Every buffered id is asked for its chapter pages after each completed turn.
                    List<Long> buffIds = pageAdapter.getBuffIds();
                    for (Long buffId : buffIds) {
                        presenter.getChapterPages(buffId.longValue());
                    }
                    turnForward = null;
                }
            }
        });
    }

    /**
     * Timed turns exist only in mode 6, the scroll mode; flipView must already exist, and nothing
     * happens without a current page list.
     */
    @Override
    public void startTurnPage(int direction, long time, ScrollFlipView.ITurnPageListener listener) {
        if (flipView.getFlipMode() != 6 || flipView.getCurrentPageList() == null) {
            return;
        }
        ((ScrollFlipView) flipView).startTurnPage(direction, time, listener);
    }

    public void stopAutoRead() {
        if (flipView != null) {
            flipView.stopAutoRead();
        }
    }

    @Override
    public List<ReadPageInfo<?>> getCurrentPages(boolean onlyFully) {
        if (flipView != null) {
            return flipView.getCurrentPages(onlyFully);
        }
        return new ArrayList<>();
    }

    public void refreshFlipViewPages() {
        if (flipView != null) {
            flipView.refreshViews();
        }
    }

    /**
     * @param oldBufferId
     * @param newBufferId
     */
    @Override
    public void onBuffChanged(long oldBufferId, long newBufferId) {
        Logger.debug(TAG, "buffChanged,oldBuffId:" + oldBufferId + ",newBuffId" + newBufferId);
    }

    public void resetFlipViewState() {
        if (this.flipView != null) {
            this.flipView.resetStatus();
        }
    }

    /**
     * Returns ERROR_POS when no flip view exists yet.
     */
    public IPageUnderLiner.PointLocation locateTextPoint(String text, QTextPosition position) {
        if (flipView == null) {
            return IPageUnderLiner.PointLocation.ERROR_POS;
        }
        return flipView.locatePoint(text, position);
    }

    /**
     * Replaces the chapter's pages and schedules a mark refresh; the refresh is scheduled even
     * without a flip view.
     */
    @Override
    public void onLinesRemoved(long chapterId, @NonNull ArrayList<Integer> startIndex,
            @NonNull Vector<ReadPageInfo> pages) {
        Logger.debug(TAG, "onLineRemoved,chapterId:" + chapterId);
        if (flipView != null && pages != null) {
            pageAdapter.setBuffPages(chapterId, pages);
        }
        scheduleChapterRefresh(chapterId);
    }

    @Override
    public void onLoadFinished() {
        if (flipView != null) {
            flipView.refreshViews();
        }
    }

    /**
     * Copies the list into a Vector because setBuffPages takes one, stores it under chapterId and
     * moves to jumpLocation when given; the load tail runs even without a flip view or adapter.
     */
    @Override
    public void onLoadPagesResult(long chapterId, List<ReadPageInfo> pages, @Nullable PageLocation jumpLocation,
            @Nullable YWReaderException error) {
        Logger.debug(TAG, "onChapterLoadError,chapterId:" + chapterId);
        boolean isFirstLoad = !loadedOnce;
        loadedOnce = true;
        if (flipView != null && pageAdapter != null) {
            Vector<ReadPageInfo> pageVector = new Vector<>();
            pageVector.addAll(pages);
            pageAdapter.setBuffPages(chapterId, pageVector);
            if (jumpLocation != null) {
                flipView.moveToLocation(jumpLocation);
            }
        }
        onChapterLoadDone(isFirstLoad, chapterId);
    }

    /**
     * The epub ColorProfile is reset even when no flip view exists yet.
     */
    @Override
    public void setTheme(YWReaderTheme theme) {
        ColorProfile.reset();
        if (flipView != null) {
            flipView.applyTheme(theme);
        }
    }

    /**
     * 翻视图的上一页
     */
    public boolean prevPage(int velocity) {
        // Fails when already at the book's first page (also firing onActionEnd), when there is no
        // current location, or when the flip view refuses a backward move for the current buffer.
        // After a successful move the last-page flag is cleared and turnForward is set to FALSE
        // before notifyPageTurned so its posted runnable sees the direction; any exception is
        // logged and reported as false.
        Logger.debug(TAG, "prevPage");
        if (presenter == null || flipView == null) {
            return false;
        }
        if (presenter.isFirstPageInBook()) {
            if (viewActionCallback != null) {
                viewActionCallback.onActionEnd();
            }
            return false;
        }
        PageLocation pageLocation = flipView.getCurPageLocation();
        if (pageLocation == null) {
            return false;
        }
        long curBuffId = pageLocation.getId();
        if (flipView.ignorePrePageAction(curBuffId)) {
            return false;
        }
        try {
            ReadPageInfo oldPage = flipView.getCurrentPage();
            boolean ret = flipView.scrollBackwardBy(velocity);
            if (ret) {
                if (presenter.isLastPageInBook()) {
                    presenter.setLastPageInBook(false);
                }
                turnForward = Boolean.FALSE;
                ReadPageInfo newPage = flipView.getCurrentPage();
                notifyPageTurned(oldPage, newPage);
            }
            return ret;
        } catch (Exception e) {
            Logger.exception(TAG, e);
        }
        return false;
    }

    /**
     * @param chapterId 缓冲区ID
     * @param pages     分页的pages
     */
    @Override
    public void onLineInserted(long chapterId, Vector<ReadPageInfo> pages) {
        // Stores the repaginated pages after lines were inserted and schedules a chapter mark
        // refresh, even when no pages were stored.
        Logger.debug(TAG, "onLineInserted,chapterId:" + chapterId);
        if (flipView != null && pageAdapter != null && pages != null) {
            pageAdapter.setBuffPages(chapterId, pages);
        }

        scheduleChapterRefresh(chapterId);
    }

    /**
     * Refreshing during a flip animation is deferred: the flag makes PageFlipListener.onAnimEnd
     * call this again, which then refreshes or defers once more if another animation has begun.
     */
    public void refreshAfterAnim() {
        if (flipView != null) {
            if (flipView.isFlipInProgress()) {
                refreshAfterAnim = true;
            } else {
                flipView.refreshViews();
            }
        }
    }

    /**
     * Reloads the presenter now when a page is showing and no reload is already pending; otherwise
     * sets reloadAfterContentLoaded so onChapterLoadDone posts the reload after the next chapter
     * load. Two calls before that load still produce one reload.
     */
    public void reload2() {
        Logger.debug(TAG, "reload");
        updateSlidingWindowEnabled();
        ReadPageInfo currentPage = getCurrentPage();
        if (!reloadAfterContentLoaded && (currentPage != null)) {
            // 可以直接reload
            Logger.debug(TAG, "reload direct : isReloadAfterContentLoaded = false" +
                    " , currentPage : " + currentPage);
            presenter.reload();
        } else {
            //等待SuperEngineView内容加载好之后、执行reload方法
            Logger.debug(TAG, "reload afterContentLoad : isReloadAfterContentLoaded = " + reloadAfterContentLoaded);
            reloadAfterContentLoaded = true;
        }
    }

    @Override
    public boolean isPageVisible(PageLocation location) {
        // Moves to the location when its page is in the buffer; callers load the chapter only
        // when this returns false.
        if (flipView != null) {
            return flipView.moveToLocation(location);
        }
        return false;
    }

    /**
     * Drops pending chapter and full refreshes and queues one full refresh in 200 ms; the full
     * refresh covers every chapter, and each call restarts the delay.
     */
    public void scheduleReloadMessage() {
        messageHandler.removeMessages(MSG_REFRESH_SELECTION_MARK);
        messageHandler.removeMessages(MSG_REFRESH_CHAPTER_MARK);
        messageHandler.sendEmptyMessageDelayed(MSG_REFRESH_SELECTION_MARK, 200L);
    }

    /**
     * Enables the sliding window and syncs it before storing the pages, then moves to jumpLocation
     * when given; the mark refresh is scheduled even without a flip view.
     */
    @Override
    public void prependPages(long chapterId, Vector<ReadPageInfo> pages, @Nullable PageLocation jumpLocation) {
        if (flipView != null && pageAdapter != null) {
            slidingWindow.setEnabled(true);
            pageAdapter.syncSlidingWindow();
            if (pages != null) {
                Logger.debug(TAG, "onChapterPreLoadSucceed,chapterId:" + chapterId + ",size:" + pages.size());
                pageAdapter.setBuffPages(chapterId, pages);
                if (jumpLocation != null) {
                    flipView.moveToLocation(jumpLocation);
                }
            }
        }
        scheduleChapterRefresh(chapterId);
    }

    /**
     * Queues a task that loads paragraph-end signatures for one chapter, or for every buffered id
     * when chapterId is null. The adapter is captured at call time, so a later createAdapter does
     * not change which buffers are walked; nothing is queued without an adapter, and the task does
     * nothing if no operator is set when it runs.
     */
    public void saveParaEndSignatures(@Nullable Long chapterId) {
        SimpleReadPageAdapter adapterLocal = pageAdapter;
        if (adapterLocal != null) {
            ReaderTaskHandler.getInstance().addTask(new ReaderNetTask() {
                @Override
                public void run() {
                    super.run();
                    if (paraEndSignatureOperator != null) {
                        if (chapterId == null) {
                            Map<Long, List<ReadPageInfo>> map = adapterLocal.getAllBuffPages();
                            for (Map.Entry<Long, List<ReadPageInfo>> entry : map.entrySet()) {
                                paraEndSignatureOperator
                                        .loadChapter(viewModel.bookId, entry.getKey());
                            }
                        } else {
                            paraEndSignatureOperator.loadChapter(viewModel.bookId, chapterId);
                        }
                    }
                }
            });
        }
    }

    public void setInterceptEnabled(boolean enabled) {
        if (touchManager != null) {
            touchManager.setIntercepting(enabled);
        }
    }

    /**
     * Entry point that builds the view: stores the book identity, builds the flip view (nothing is
     * built if bindPresenter has not run), then enables the sliding window for local books and for
     * remote books that are not txt. Example: a remote txt book leaves the window in its current
     * state.
     */
    @Override
    public void showMessage(String bookId, String bookName, String bookType, boolean isLocal) {
        viewModel = new EngineViewModel(bookId, bookName, bookType, isLocal);
        pageUnderLineController.setBookId(bookId);
        if (selectionController != null) {
            selectionController.setSelectionText(bookId);
        }
        initFlipView2();

        if (isLocal) {
            slidingWindow.setEnabled(true);
        } else {
            if (!"txt".equalsIgnoreCase(bookType)) {
                slidingWindow.setEnabled(true);
            }
        }
    }

    public void clearFlipViewCache() {
        if (flipView != null) {
            flipView.refreshViews();
        }
    }

    public void scrollToPosition(QTextPosition position, int marginTop) {
        if (flipView != null) {
            flipView.scrollToTextPosition(position, marginTop);
        }
    }

    @Override
    public void onPositionChanged() {
        if (flipView != null) {
            flipView.refreshHeaderFooter();
        }
    }

    @Override
    public void refreshView() {
        if (flipView != null) {
            flipView.refreshViews();
        }
    }

    /**
     * Unlike prependPages this neither moves the view nor schedules a mark refresh.
     */
    @Override
    public void appendPages(long chapterId, Vector<ReadPageInfo> pages) {
        if (flipView != null && pageAdapter != null) {
            slidingWindow.setEnabled(true);
            pageAdapter.syncSlidingWindow();
            Logger.debug(TAG, "onChapterPreLoadError,chapterId:" + chapterId);
            pageAdapter.setBuffPages(chapterId, pages);
        }
    }

    /**
     * Narrows the sliding window to this chapter alone, then seeds the chapter with the single
     * given page only when no pages are stored yet, so loaded pages are never replaced; the jump
     * happens only in that seeding case.
     */
    @Override
    public void updatePage(long chapterId, ReadPageInfo pageInfo, @Nullable PageLocation jumpLocation) {
        Logger.debug(TAG, "onChapterLoadStart,chapterId:" + chapterId);
        List<Long> chapterIds = new ArrayList<>();
        chapterIds.add(chapterId);
        slidingWindow.setPageBuff(chapterIds);
        if (flipView != null && pageAdapter != null) {
            List<ReadPageInfo> oldPages = pageAdapter.getBuffPages(chapterId);
            if (oldPages == null || oldPages.isEmpty()) {
                Vector<ReadPageInfo> pages = new Vector<>();
                pages.add(pageInfo);
                pageAdapter.setBuffPages(chapterId, pages);
                if (jumpLocation != null) {
                    flipView.moveToLocation(jumpLocation);
                }
            }
        }
    }

    /**
     * Always false outside mode 6; flipView must already exist.
     */
    @Override
    public boolean isTurnPageRunning() {
        if (flipView.getFlipMode() != 6) {
            return false;
        }
        return ((ScrollFlipView) flipView).isTurnPageRunning();
    }

    /**
     * Must run before showMessage, since initFlipView2 needs the presenter and takes the listener
     * built here.
     */
    @Override
    public void bindPresenter(@NonNull IReaderContract.Presenter presenter) {
        this.presenter = presenter;
        controllFlipListener = new ControllFlipListener(presenter);
    }

    @Override
    public void clearUnderlines() {
        if (flipView != null) {
            flipView.clearUnderlines();
        }
    }

    @Override
    public void addUnderline(@NonNull String quoteText,
            @NonNull QTextPosition quoteBegin,
            @NonNull QTextPosition quoteEnd) {
        if (flipView != null) {
            flipView.addUnderline(quoteText, quoteBegin, quoteEnd);
        }
    }

    /**
     * Creates a BuffIdReadPageAdapter wired to the sliding window when none exists or forceCreate
     * is set; otherwise calls rebuild() on the current adapter and stores its result in the field.
     */
    public BaseFlipView.Adapter<ReadPageInfo> createAdapter(boolean forceCreate) {
        if (this.pageAdapter == null || forceCreate) {
            Logger.debug(TAG, "create new adapter");
            pageAdapter = new BuffIdReadPageAdapter(this, this);
            pageAdapter.setSlidingWindow(this.slidingWindow);
        } else {
            this.pageAdapter = pageAdapter.rebuild();
        }
        return this.pageAdapter;
    }

    /**
     * The magnifier copy is drawn after the normal pass, and restoreCanvas follows each copy.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // 编辑选区时把页面内容绘制到放大镜上
        if (selectionController != null && selectionController.isInEditMode()
                && selectionController.getMagnifierView().getVisibility() == VISIBLE) {
            Canvas mcanvas = selectionController.getMagnifierView().getMagnifierCanvas();
            engineRootView.draw(mcanvas);
            selectionController.getMagnifierView().restoreCanvas();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean result = super.dispatchTouchEvent(event);
        return result;
    }

    /**
     * flipView must already exist.
     */
    @Nullable
    @Override
    public ReadPageInfo getPageAt(PointF point) {
        return flipView.getPageAt(point);
    }

    @Override
    public void showLoading() {
        ViewCompat.setBackground(this, null);
    }

    /**
     * Requires an adapter; there is no null check.
     */
    @Override
    public Map<Long, List<ReadPageInfo>> getAllBuffPage() {
        return pageAdapter.getAllBuffPages();
    }

    /**
     * Scroll mode reports its container height; other modes use this view's own height.
     */
    @Override
    public int getContainerHeight() {
        if (flipView instanceof ScrollFlipView) {
            return ((ScrollFlipView) flipView).getContainerHeight();
        }
        return getHeight();
    }

    public Vector<ReadPageInfo> getCurBuffPageList() {
        if (flipView != null) {
            return flipView.getCurrentPageList();
        }
        return null;
    }

    @Nullable
    /** The flip view in use; null until the book is laid out. */
    public BaseFlipView getFlipView() {
        return flipView;
    }

    public ReadPageInfo getCurrentPage() {
        if (flipView != null) {
            return flipView.getCurrentPage();
        }
        return null;
    }

    /**
     * Uses the first shown page including partly visible ones, whereas getFirstVisibleChapterId
     * counts fully visible pages only; both return NO_CHAPTER_ID when nothing is shown.
     */
    @Override
    public long getFirstChapterId() {
        if (flipView != null) {
            List<ReadPageInfo<?>> list = flipView.getCurrentPages(false);
            if (list != null && !list.isEmpty()) {
                return list.get(0).getChapterId();
            }
        }

        return IChapterManager.NO_CHAPTER_ID;
    }

    @Override
    public ReadLineInfo getFirstCompletelyVisibleLine() {
        if (flipView != null) {
            return flipView.getFirstCompletelyVisibleLine();
        }
        return null;
    }

    @Override
    public long getFirstVisibleChapterId() {
        if (flipView != null) {
            List<ReadPageInfo<?>> list = flipView.getCurrentPages(true);
            if (list != null && !list.isEmpty()) {
                return list.get(0).getChapterId();
            }
        }

        return IChapterManager.NO_CHAPTER_ID;
    }

    public int getHeaderMaskHeight() {
        return headerMaskHeight;
    }

    @Override
    public ReadLineInfo getLastCompletelyVisibleLine() {
        if (flipView != null) {
            return flipView.getLastCompletelyVisibleLine();
        }
        return null;
    }

    @Nullable
    public ReadPageInfo getNextPage() {
        if (flipView != null) {
            return flipView.getNextPage();
        }
        return null;
    }

    @Nullable
    public AutoReadListener getOnAutoReadListener() {
        return autoReadListener;
    }

    public OnFlipViewChangedListener getOnFlipModeChangeListener() {
        return flipModeChangeListener;
    }

    public OnSizeChangedListener getOnSizeChangedListener() {
        return sizeChangedListener;
    }

    @Override
    public int getPageBottomPadding() {
        if (flipView instanceof ScrollFlipView) {
            return ((ScrollFlipView) flipView).getPageBottomPadding();
        }
        return 0;
    }

    /**
     * A new empty list when no adapter exists.
     */
    @Override
    public List<ReadPageInfo> getPageBuff() {
        if (pageAdapter != null) {
            return pageAdapter.getPageList();
        }
        return new ArrayList<>();
    }

    @Override
    public int getPageTopPadding() {
        if (flipView instanceof ScrollFlipView) {
            return ((ScrollFlipView) flipView).getPageTopPadding();
        }
        return 0;
    }

    public int getScrollTopOffset() {
        return headerMaskHeight;
    }

    @Override
    public List<ReadPageInfo<?>> getVisiblePages() {
        if (flipView != null) {
            return flipView.getCurrentPages(false);
        }
        return new ArrayList<>();
    }

    @Override
    public void stopTurnPage() {
        if (flipView.getFlipMode() != 6) {
            return;
        }
        ((ScrollFlipView) flipView).stopTurnPage();
    }

    /**
     * The base handler runs first for every message; the two refresh codes are then reported
     * handled, and other codes return the base result. Chapter refresh messages carry the id as a
     * Long in obj.
     */
    @Override
    public boolean handleMessage(Message msg) {
        boolean result = super.handleMessage(msg);
        switch (msg.what) {
            case MSG_REFRESH_SELECTION_MARK: {
                refreshAllSelectionMarks();
                return true;
            }
            case MSG_REFRESH_CHAPTER_MARK: {
                long chapterId = (Long) msg.obj;
                refreshChapterMarks(chapterId);
                return true;
            }
        }
        return result;
    }

    /**
     * Turns forward with zero velocity when the page is not the last in the current page list.
     * indexOf gives -1 for a page missing from the list, which also counts as having a next page
     * when the list has at least one page; a null or empty list returns false.
     */
    @Override
    public boolean hasNextPageInChapter(ReadPageInfo curPageInfo) {
        Logger.debug(TAG, "nextPageInChapter");
        if (flipView == null) {
            return false;
        }
        Vector<ReadPageInfo> curBuffPageList = flipView.getCurrentPageList();
        if (curBuffPageList != null) {
            int pageIndex = curBuffPageList.indexOf(curPageInfo);
            if (pageIndex < curBuffPageList.size() - 1) {
                return nextPage(0);
            }
        }
        return false;
    }

    /**
     * @param oldPageLocation
     * @param newPageLocation
     */
    @Override
    public void onPageChanged(PageLocation oldPageLocation, PageLocation newPageLocation) {
        // Called by the flip view after a page change: notifies the presenter and outer listener,
        // narrows the sliding window to the visible buffers, posts a turn notification and
        // preloads neighbours of the new buffer. If either location has no page in the adapter the
        // method returns before underline clearing too.
        long start = SystemClock.uptimeMillis();
        Logger.debug(TAG, "onPageChanged,oldPageLocation:" + oldPageLocation + ",newPageLocation:" + newPageLocation);
        if (pageAdapter != null) {
            presenter.notifyPageChanged();
            ReadPageInfo oldPageInfo = pageAdapter.getPage(oldPageLocation);
            ReadPageInfo newPageInfo = pageAdapter.getPage(newPageLocation);
            if (oldPageInfo == null || newPageInfo == null) {
                return;
            }
            long start2 = SystemClock.uptimeMillis();
            bookReader.getPageChangeListener().onPageChanged(oldPageInfo, newPageInfo);
            long time2 = SystemClock.uptimeMillis() - start2;
            if (time2 >= 10) {
                Logger.debug(TAG, "timeCost : outer onPageChanged cost " + time2);
            }
            List<Long> buffIds = getVisibleBuffIds();
            slidingWindow.setPageBuff(buffIds);
            pageAdapter.syncSlidingWindow();
            long oldBufferId = oldPageLocation.getId();
            long newBufferId = newPageLocation.getId();
            // Direction comes from document order of the buffers, or from page index within one
            // buffer. Example: buffer 5 page 3 to buffer 5 page 4 gives TRUE; equal indexes give
            // FALSE.
            if (compare(oldBufferId, newBufferId) < 0) {
                turnForward = Boolean.TRUE;
                notifyPageTurned(oldPageInfo, newPageInfo);
            } else if (compare(oldBufferId, newBufferId) > 0) {
                turnForward = Boolean.FALSE;
                notifyPageTurned(oldPageInfo, newPageInfo);
            } else {
                turnForward = oldPageLocation.getPageIndex() < newPageLocation.getPageIndex() ?
                        Boolean.TRUE
                        :
                        Boolean.FALSE;
                notifyPageTurned(oldPageInfo, newPageInfo);
            }
            preloadAdjacentBuffs(newPageLocation.getId());
        }
        long time = SystemClock.uptimeMillis() - start;
        if (time >= 10) {
            Logger.debug(TAG, "timeCost : onPageChanged total cost " + time);
        }
        // Underlines are cleared on every page change outside scroll mode; flipView must exist
        // here.
        if (flipView.getFlipMode() != 6) {
            clearUnderlines();
        }
    }

    /**
     * Like updatePage but leaves the sliding window and position alone.
     */
    @Override
    public void updateBuffPage(long chapterId, ReadPageInfo pageInfo) {
        Logger.debug(TAG, "onChapterPreLoadStart,chapterId:" + chapterId);
        if (flipView != null && pageAdapter != null) {
            List<ReadPageInfo> oldPages = pageAdapter.getBuffPages(chapterId);
            if (oldPages == null || oldPages.isEmpty()) {
                Vector<ReadPageInfo> pages = new Vector<>();
                pages.add(pageInfo);
                pageAdapter.setBuffPages(chapterId, pages);
            }
        }
    }

    /**
     * The first-load flag is computed before the pages are stored; onChapterLoadDone runs even
     * without a flip view.
     */
    @Override
    public void addPages(long chapterId, Vector<ReadPageInfo> pages, @Nullable PageLocation jumpLocation) {
        boolean isFirstLoad = !loadedOnce;
        loadedOnce = true;
        if (flipView != null && pageAdapter != null && pages != null) {
            Logger.debug(TAG, "onChapterLoadSuccess()," + "size:" + pages.size() + ",chapterId:" + chapterId + ","
                    + "jumpLocation:" + jumpLocation);
            pageAdapter.setBuffPages(chapterId, pages);
            if (jumpLocation != null) {
                flipView.moveToLocation(jumpLocation);
            }
        }
        onChapterLoadDone(isFirstLoad, chapterId);
    }

    /**
     * Stores mode and speed, then rebuilds the flip view when the running mode does not suit:
     * OVERLAP needs mode 7 and SCROLL mode 6, while NONE leaves those two modes only if the read
     * setting names a different mode. Returns whether a rebuild happened; the rebuilt view's mode
     * is whatever the reader setting reports inside initFlipView2.
     */
    @Override
    public boolean startAutoRead(AutoReadMode mode, float speed) {
        if (flipView == null) {
            return false;
        }
        readerSetting.setAutoReadMode(mode);
        readerSetting.setAutoReadSpeed(speed);
        boolean change = false;
        // 7 为覆盖翻页模式，6 为滚动翻页模式
        switch (mode) {
            case OVERLAP: {
                if (flipView.getFlipMode() != 7) {
                    initFlipView2();
                    change = true;
                }
                break;
            }
            case SCROLL: {
                if (flipView.getFlipMode() != 6) {
                    initFlipView2();
                    change = true;
                }
                break;
            }
            case NONE:
            default: {
                if ((flipView.getFlipMode() == 6 || flipView.getFlipMode() == 7)
                        && getReadSetting().getFlipMode() != flipView.getFlipMode()) {
                    initFlipView2();
                    change = true;
                }
                break;
            }
        }
        return change;
    }

    /**
     * 判断两个缓冲区在文档中的先后顺序
     */
    @Override
    public int compare(long oldBufferId, long newBufferId) {
        // A negative result means oldBufferId comes first; onPageChanged and beforePageChange
        // treat it as a forward turn.
        return presenter.comparePosition(oldBufferId, newBufferId);
    }

    /**
     * Same check as isFlipScrolling.
     */
    public boolean isFlipAnimating() {
        return flipView != null && flipView.isFlipInProgress();
    }

    @Override
    public boolean isScrollMode() {
        return flipView != null && flipView.getFlipMode() == 6;
    }

    public boolean isFlipScrolling() {
        return flipView != null && flipView.isFlipInProgress();
    }

    /**
     * Drops every pending message and posted runnable on the handler, including mark refreshes,
     * deferred reloads, page-turn notifications and repage retries, then unregisters the touch
     * manager.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        messageHandler.removeCallbacksAndMessages(null);
        bookReader.getDrawStateManager().removeTouchManager(touchManager);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = super.onInterceptTouchEvent(ev);
        return result;
    }

    /**
     * Back first leaves selection editing, then lets the flip view consume it; selectionController
     * exists whenever flipView does, since initFlipView2 creates it first.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (flipView != null && selectionController.isInEditMode()) {
                exitSelectionAndRefresh();
                return true;
            }
            if (flipView != null && flipView.onKeyDown(keyCode, event)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeChangedListener != null) {
            sizeChangedListener.onSizeChanged(w, h, oldw, oldh);
        }
    }

    /**
     * preloadPreIfNecessary2 uses the result as its neighbouring buffer id.
     */
    @Override
    public long mapToPageIndex(long bufferId) {
        return presenter.getNextChapterId(bufferId);
    }

    public boolean isSelectionInEditMode() {
        return selectionController != null && selectionController.isInEditMode();
    }

    /**
     * A null page falls back to the current one; only an index above 0 turns back, so a page
     * missing from the list (index -1) does not.
     */
    @Override
    public boolean hasPrevPageInChapter(ReadPageInfo curPageInfo) {
        Logger.debug(TAG, "nextPageInChapter");
        if (flipView == null) {
            return false;
        }
        if (curPageInfo == null) {
            curPageInfo = flipView.getCurrentPage();
        }
        if (curPageInfo == null) {
            return false;
        }
        Vector<ReadPageInfo> curBuffPageList = flipView.getCurrentPageList();
        if (curBuffPageList != null) {
            int pageIndex = curBuffPageList.indexOf(curPageInfo);
            if (pageIndex > 0) {
                return prevPage(0);
            }
        }
        return false;
    }

    @Override
    public void showLastPageTip() {
        Logger.info(TAG, "onJumpPosition => setBuffId");
        updateSlidingWindowEnabled();
    }

    /**
     * Rebuilds the flip view only when its mode no longer matches the setting.
     */
    @Override
    public void reInit() {
        Logger.warn("onSizeChanged", "reInit");
        if (flipView != null && flipView.getFlipMode() != readerSetting.getFlipMode()) {
            initFlipView2();
        }
    }

    /**
     * The presenter refreshes its page before the outer listener hears of the start.
     */
    @Override
    public void onAutoReadStart() {
        if (presenter != null) {
            presenter.refreshPage();
        }
        if (autoReadListener != null) {
            autoReadListener.onAutoReadStart();
        }
    }

    @Override
    public void setActionAfterLoadFinished(Runnable action) {
        this.actionAfterLoadFinished = action;
    }

    /**
     * Setters of this kind store the value for flip views built later by initFlipView2 and forward
     * it to the current one.
     */
    @Override
    public void setEngineContext(EngineContext engineContext) {
        this.engineContext = engineContext;
        if (flipView != null) {
            flipView.setEngineContext(engineContext);
        }
    }

    public void setHeaderFooterFactory(IPageHeaderFooterFactory factory) {
        this.headerFooterFactory = factory;
        if (flipView != null) {
            flipView.setPageHeaderFooterFactory(factory);
        }
    }

    public void setHeaderMaskHeight(int headerMaskHeight) {
        this.headerMaskHeight = headerMaskHeight;
        if (flipView != null) {
            flipView.setHeaderMaskHeight(headerMaskHeight);
        }
    }

    public void setOnAutoReadListener(@Nullable AutoReadListener onAutoReadListener) {
        this.autoReadListener = onAutoReadListener;
    }

    public void setOnFlipModeChangeListener(OnFlipViewChangedListener flipModeChangeListener) {
        this.flipModeChangeListener = flipModeChangeListener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        this.scrollListener = listener;
        if (flipView != null) {
            flipView.setOnScrollListener(listener);
        }
    }

    public void setOnSizeChangedListener(OnSizeChangedListener onSizeChangedListener) {
        this.sizeChangedListener = onSizeChangedListener;
    }

    /**
     * Only stored; the flip view and selection controller receive it at the next initFlipView2.
     */
    public void setParaEndSignatureController(IParaEndSignature.Operator paraEndSignatureOperator) {
        this.paraEndSignatureOperator = paraEndSignatureOperator;
    }

    public void setScrollPadding(int scrollPaddingTop, int scrollPaddingBottom) {
        this.scrollPaddingTop = scrollPaddingTop;
        this.scrollPaddingBottom = scrollPaddingBottom;
        if (flipView != null) {
            flipView.setScrollPadding(scrollPaddingTop, scrollPaddingBottom);
        }
    }

    /**
     * Same direction rules as onPageChanged, but it only informs the outer listener,
     * synchronously, and only when both locations resolve to pages.
     */
    @Override
    public void beforePageChange(PageLocation oldLocation, PageLocation newLocation) {
        long start = SystemClock.uptimeMillis();
        if (pageAdapter != null) {
            ReadPageInfo oldPageInfo = pageAdapter.getPage(oldLocation);
            ReadPageInfo newPageInfo = pageAdapter.getPage(newLocation);
            if (oldPageInfo != null && newPageInfo != null) {
                int result = compare(oldLocation.getId(), newLocation.getId());
                if (result < 0) {
                    bookReader.getPageChangeListener().onBeforeTurnPage(true, oldPageInfo, newPageInfo);
                } else if (result > 0) {
                    bookReader.getPageChangeListener().onBeforeTurnPage(false, oldPageInfo, newPageInfo);
                } else {
                    bookReader.getPageChangeListener()
                            .onBeforeTurnPage(oldLocation.getPageIndex() < newLocation.getPageIndex(), oldPageInfo,
                                    newPageInfo);
                }
            }
        }
        long time = SystemClock.uptimeMillis() - start;
        if (time >= 10) {
            Logger.debug(TAG, "timeCost : beforePageChange total cost " + time);
        }
    }

    @Override
    public void onAutoReadStop() {
        if (autoReadListener != null) {
            autoReadListener.onAutoReadStop();
        }
    }

    /**
     * Stores pages only, with no jump and no mark refresh.
     */
    @Override
    public void onChapterPagesLoaded(long chapterId, Vector<ReadPageInfo> pages) {
        if (flipView != null && pages != null && pageAdapter != null) {
            Logger.debug(TAG, "onParaEndSignaturesRefreshed,chapterId:" + chapterId + ",size:" + pages.size());
            pageAdapter.setBuffPages(chapterId, pages);
        }
    }

    /**
     * Unlike stopAutoRead, also resets the stored auto-read mode to NONE.
     */
    public void stopAutoScroll() {
        readerSetting.setAutoReadMode(AutoReadMode.NONE);
        if (flipView != null) {
            flipView.stopAutoRead();
        }
    }

    @Override
    public long mapToBufferId(long bufferId) {
        return presenter.getChapterOffset(bufferId);
    }

    /**
     * 翻屏
     */
    public boolean nextPage(int velocity) {
        // Mirror of prevPage: fails at the book's last page (firing onActionCancel), clears the
        // first-page flag after a successful move and sets turnForward to TRUE.
        Logger.debug(TAG, "nextPage");
        if (presenter == null || flipView == null) {
            return false;
        }
        if (presenter.isLastPageInBook()) {
            if (viewActionCallback != null) {
                viewActionCallback.onActionCancel();
            }
            return false;
        }
        PageLocation pageLocation = flipView.getCurPageLocation();
        if (pageLocation == null) {
            return false;
        }
        long curBuffId = pageLocation.getId();
        if (flipView.ignoreNextPageAction(curBuffId)) {
            return false;
        }
        try {
            ReadPageInfo oldPage = flipView.getCurrentPage();
            boolean ret = flipView.scrollForwardBy(velocity);
            if (ret) {
                if (presenter.isFirstPageInBook()) {
                    presenter.setFirstPageInBook(false);
                }
                turnForward = Boolean.TRUE;
                ReadPageInfo newPage = flipView.getCurrentPage();
                notifyPageTurned(oldPage, newPage);
            }
            return ret;
        } catch (Exception e) {
            Logger.exception(TAG, e);
        }
        return false;
    }

    /**
     * Before a jump or a re-layout the flip view's state (pages, animation) no longer matches the
     * text, so it is reset.
     */
    @Override
    public void clearInternalState() {
        if (flipView != null) {
            flipView.resetStatus();
        }
    }

    /**
     * Empties the adapter and the sliding window before notifying, so the refresh sees no buffers.
     */
    @Override
    public void clearPages() {
        if (pageAdapter != null) {
            pageAdapter.clear();
            slidingWindow.setPageBuff(new ArrayList<>());
            pageAdapter.notifyDataChanged();
        }
    }

    /**
     * Posts with zero delay, so the refresh runs after the current handler work instead of inline.
     */
    public void refreshFlipViewPagesDelayed() {
        messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (flipView != null) {
                    flipView.refreshViews();
                }
            }
        }, 0);
    }

    @Override
    protected boolean dispatchMessage(Message msg) {
        return false;
    }

    @Override
    public void showError(@NonNull YWReaderException exception) {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public View getSelPopHolder() {
        return this;
    }

    /**
     * Receives flip-view events and forwards them to the turn configuration, the view action
     * callback and the presenter.
     */
    private class PageFlipListener implements IPageFlipListener {

        @Override
        public void onFlipStart() {
            bookReader.getTurnPageConfiguration().resetTurn();
        }

        @Override
        public void onAnimStart(boolean animStart) {

        }

        @Override
        public void onActionStart() {
            if (viewActionCallback != null) {
                viewActionCallback.onActionStart();
            }
        }

        @Override
        public void onActionEnd() {
            if (viewActionCallback != null) {
                viewActionCallback.onActionEnd();
            }
        }

        @Override
        public void onActionCancel() {
            if (viewActionCallback != null) {
                viewActionCallback.onActionCancel();
            }
        }

        /**
         * After any deferred refresh, every animation end also finishes the turn configuration and
         * calls onViewDetached on the selection controller.
         */
        @Override
        public void onAnimEnd() {
            Logger.debug(TAG, "onAnimEnd," + "refreshAfterAnim:" + refreshAfterAnim);
            if (refreshAfterAnim) {
                refreshAfterAnim = false;
                refreshAfterAnim();
            }

            bookReader.getTurnPageConfiguration().onTurnFinished();
            selectionController.onViewDetached();
        }

        @Override
        public void refreshPages() {
            if (flipView != null) {
                flipView.refreshViews();
            }
        }

        @Override
        public void jumpToPosition(QTextPosition position) {
            presenter.setPosition(position);
        }

        /**
         * When pageChanged is true this repeats the presenter and outer-listener part of
         * onPageChanged, without direction, sliding window or preloading.
         */
        @Override
        public void onSetPageInfo(ReadPageInfo oldPageInfo, ReadPageInfo newPageInfo, boolean pageChanged) {
            if (pageChanged) {
                presenter.notifyPageChanged();
                long start2 = SystemClock.uptimeMillis();
                bookReader.getPageChangeListener().onPageChanged(oldPageInfo, newPageInfo);
                long time2 = SystemClock.uptimeMillis() - start2;
                if (time2 >= 10) {
                    Logger.debug(TAG, "timeCost : onSetPageInfo onPageChanged cost " + time2);
                }
            }
        }
    }

    /**
     * Book identity from showMessage; bookType and isLocal decide the sliding window state and
     * whether the epub interceptor is added.
     */
    private class EngineViewModel {

        String bookId;
        String bookName;
        String bookType;
        boolean isLocal;

        public EngineViewModel(String bookId, String bookName, String bookType, boolean isLocal) {
            this.bookId = bookId;
            this.bookName = bookName;
            this.bookType = bookType;
            this.isLocal = isLocal;
        }
    }

    /**
     * Answers the flip view's availability questions from the presenter captured at construction;
     * hasNextPage and hasPrevPage are the negations of the book-end flags.
     */
    private class ControllFlipListener implements FilpViewListener {

        IReaderContract.Presenter presenter;

        public ControllFlipListener(IReaderContract.Presenter presenter) {
            this.presenter = presenter;
        }

        @Override
        public boolean isPageAvailable(long bufferId) {
            return presenter.hasChapter(bufferId);
        }

        @Override
        public void onPageChanged(long bufferId) {
            presenter.onChapterLoaded(bufferId);
        }

        @Override
        public boolean isFlipEnabled() {
            // The flip views read this as "a chapter is loading" and then check the page cache.
            return presenter.isChapterLoading();
        }

        @Override
        public boolean isPageCached(long bufferId) {
            return presenter.isChapterCached(bufferId);
        }

        @Override
        public boolean hasNextPage() {
            return !presenter.isLastPageInBook();
        }

        @Override
        public boolean hasPrevPage() {
            return !presenter.isFirstPageInBook();
        }
    }
}

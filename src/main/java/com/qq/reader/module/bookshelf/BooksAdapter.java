/*
 * Drives a bookshelf ClassifyView from a live list of top-level nodes, where each node is either a
 * single book (Mark) or a category that holds Marks, and a sub dialog shows the books of one open
 * category. Drag callbacks reorder nodes by giving the moved node a new operate time that lies
 * between its new neighbours. Merge callbacks move a book into a category or build a new numbered
 * category. Each changed node is handed to a shared runnable, which the page handler runs two
 * seconds later to store the times locally and queue cloud sync. Selection is kept in two parallel
 * sets: selectedNodes with nodeObservable for shelf edit mode, and selectedMarks with
 * markObservable for the sub dialog's edit mode. Methods that change the list lock on the list
 * itself and mostly finish with sortNodes.
 */
package com.qq.reader.module.bookshelf;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.utils.DateTimeUtil;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.cservice.cloud.CloudActionManager;
import com.qq.reader.cservice.cloud.CloudBookCategoryModuleProxy;
import com.qq.reader.cservice.cloud.CloudModuleInternalBookProxy;
import com.qq.reader.cservice.cloud.action.CloudBookUpdateBookshelfOperateTimeAction;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.module.bookshelf.observable.QRObservable;
import com.qq.reader.module.bookshelf.observable.QRObserver;
import com.qq.reader.module.bookshelf.observable.SubObserver;
import com.qq.reader.module.bookshelf.view.BookShelfGridItem;
import com.qq.reader.module.bookshelf.view.BookShelfItem;
import com.qq.reader.module.bookshelf.view.BookShelfListItem;
import com.qq.reader.module.bookshelf.view.BottomOperateView;
import com.qq.reader.module.bookshelf.view.QRSubDialog;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.hook.view.HookFrameLayout;
import com.qq.reader.utils.YoungerModeUtil;
import com.qq.reader.view.QRImageView;
import com.qq.reader.view.RoundTagView;
import com.qq.reader.view.SubDialog;
import com.qq.reader.view.classifyview.ClassifyView;
import com.qq.reader.view.classifyview.simple.PrimitiveSimpleAdapter;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.xx.reader.bookshelf.BookShelfComparators;
import com.xx.reader.bookshelf.SortBy;
import com.xx.reader.bookshelf.db.BookShelfNodeHandler;
import com.xx.reader.bookshelf.db.BookmarkHandle;
import com.xx.reader.bookshelf.db.OnlineTagHandle;
import com.xx.reader.bookshelf.model.BookShelfBookCategory;
import com.xx.reader.bookshelf.model.BookShelfNode;
import com.xx.reader.bookshelf.model.Mark;
import com.xx.reader.bookshelf.model.OnlineTag;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.imageloader.strategy.OnImageListener;
import com.ixlefen.component.rdm.RDM;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * For the top level, positions from the base adapter index into nodes. childPosition indexes into
 * the mark list of the category at that position.
 */
public class BooksAdapter extends PrimitiveSimpleAdapter<BookShelfNode, BooksAdapter.ViewHolder> {

    /**
     * Used to build the cloud category proxy and the cover and tag views made in getSubView.
     */
    protected Context context;

    /**
     * Stays null until setHandler is called. While it is null, staged operate-time updates are not
     * posted and only run when setEditMode(false) calls the runnable directly.
     */
    protected Handler handler;
    /**
     * Only onMerged and onMove set this. getCategoryList rebuilds categoryCache when it is true
     * and then clears it.
     */
    private boolean dirty;
    /**
     * The category the sub dialog is showing. onSubDialogShow sets it; the dismiss listener and
     * clearSubNodes set it back to null.
     */
    private BookShelfBookCategory currentCategory;
    private List<BookShelfBookCategory> categoryCache;
    public interface OnStandClickListener {
    }
    public interface OnStandLongListener {
    }
    /**
     * Delegates to getNodeSize, so the count is read while holding the lock on nodes.
     */
    public int getNodeCount() {
        return getNodeSize();
    }
    public BookShelfBookCategory getCurrentCategory() {
        return currentCategory;
    }

    /**
     * A holder built with the one-argument constructor, used for views from the view cache, has no
     * shelfItem, so every setItem call on it does nothing.
     */
    static class ViewHolder extends PrimitiveSimpleAdapter.ViewHolder {

        private BookShelfItem shelfItem;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        public BookShelfItem getShelfItem() {
            return shelfItem;
        }

        public void setItemChecked(boolean isChecked) {
            if (shelfItem != null) {
                shelfItem.updateCheckState(isChecked);
            }
        }

        public void setItemEditing(boolean editing) {
            if (shelfItem != null) {
                shelfItem.setMaskVisible(editing);
            }
        }

        /**
         * Gives the mask and the check mark the same flag, so a selected cell shows both and an
         * unselected cell shows neither.
         */
        public void setItemSelected(boolean isChecked) {
            setItemChecked(isChecked);
            setItemEditing(isChecked);
        }

        /**
         * viewType 1 wraps the view in a list-row item and every other type in a grid item, which
         * matches the layouts onCreateViewHolder inflates for the same types.
         */
        public ViewHolder(View itemView, int viewType) {
            super(itemView);
            if (viewType == 1) {
                shelfItem = new BookShelfListItem(itemView, itemView.getContext());
            } else {
                shelfItem = new BookShelfGridItem(itemView, itemView.getContext());
            }
        }
    }

    protected int columnCount = 3;
    /**
     * Stays -1 until setSelectedPosition is called.
     */
    protected int selectedPosition = -1;
    /**
     * Holds the top-level nodes checked in shelf edit mode. Checks add to it directly, and
     * unchecks remove by id through removeFromSelectedNodes.
     */
    private ObseravableArrayList<BookShelfNode> selectedNodes = new ObseravableArrayList<>();
    /**
     * Holds the marks checked inside the open category. It is handed to subObserver in
     * onSubDialogShow, so that observer reads the same list.
     */
    private ObseravableArrayList<BookShelfNode> selectedMarks = new ObseravableArrayList<>();
    private QRSubDialog subDialog;
    protected boolean editMode = false;
    /**
     * Sub edit mode applies to the sub dialog only, and onItemClick checks it before editMode.
     */
    protected boolean subEditMode = false;
    private BottomOperateView bottomOperateView;


    private QRObservable nodeObservable = new QRObservable();
    private QRObservable markObservable = new QRObservable();
    /**
     * Is registered on markObservable while a sub dialog is open and unregistered when the dialog
     * is dismissed.
     */
    private SubObserver subObserver = new SubObserver(markObservable);

    /**
     * cancelSubEditMode has to run before currentCategory is nulled, because setSubEditMode(false)
     * walks currentCategory's marks to uncheck them. Cloud actions are cleared by this adapter's
     * hashCode, which is used as their tag.
     */
    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            BooksAdapter.this.cancelSubEditMode();
            if (markObservable.isRegistered(subObserver)) {
                markObservable.unregisterObserver(subObserver);
            }

            CloudActionManager.getInstance(ReaderApplication.getApplicationImp()).clearActionsByTag(BooksAdapter.this.hashCode());
            currentCategory = null;
        }
    };

    /**
     * A single shared instance, so that removeCallbacks in scheduleOperateTimeUpdate finds the
     * runnable posted earlier and can cancel it.
     */
    private UpdateLatestOperateTimeRunnable updateRunnable = new UpdateLatestOperateTimeRunnable();
    /**
     * The caller's list, kept by reference. It also serves as the monitor for every synchronized
     * block in the adapter.
     */
    protected volatile List<BookShelfNode> nodes;
    private ClassifyView.OnEditModeListener editModeListener;
    private QRSubDialog.OnSubDialogActionListener subDialogActionListener;

    /**
     * Writes a debug line for each non-null node, giving its last read time both as formatted date
     * and as raw millis.
     */
    private void logSortedNodes(List<BookShelfNode> nodes) {
        for (BookShelfNode node : nodes) {
            if (node == null) {
                continue;
            }
            long t = node.getLastReadTime();
            Date date = new Date(t);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String dateStr = formatter.format(date);
            Logger.d("bookshelftest", "排序后 书籍=" + node.getName() + "-------" + dateStr + " readTime = " + t);
        }
    }

    /**
     * Debounces the updates: each call cancels the pending post and restarts the 2000 ms delay.
     * For example, moves at 0 s and 1.5 s give one run at 3.5 s that handles both nodes.
     */
    private void scheduleOperateTimeUpdate(BookShelfNode node) {
        updateRunnable.addPendingNode(node);
        if (handler != null) {
            handler.removeCallbacks(updateRunnable);
            handler.postDelayed(updateRunnable, 2000L);
        }
    }
    class UpdateLatestOperateTimeRunnable implements Runnable {

        /**
         * A node stays in this list until its local update succeeds, so a node whose update fails
         * is tried again on the next run.
         */
        private List<BookShelfNode> pendingNodes = new ArrayList<BookShelfNode>();

        /**
         * Uses equals to skip a node that is already pending. The node's operate time is read when
         * run executes, so the latest value is written.
         */
        public void addPendingNode(BookShelfNode node) {
            if (!pendingNodes.contains(node)) {
                pendingNodes.add(node);
            }
        }

        /**
         * A cached OnlineTag for the book id takes priority, except that tag type 4 keeps the
         * default of 1. With no tag, mark type 9 gives 3, type 8 gives 2 and type 10 gives 5. For
         * example, a type 8 mark with no tag resolves to 2.
         */
        public int resolveResourceType(Mark node) {
            OnlineTag onlineTag = OnlineTagHandle.getInstance().getTag(String.valueOf(node.getBookId()));
            int resourceType = 1;
            if (onlineTag != null) {
                int type = onlineTag.getResourceType();
                if (type != 4) {
                    resourceType = type;
                }
            } else {
                if (node.getType() == 9) {
                    resourceType = 3;
                } else if (node.getType() == 8) {
                    resourceType = 2;
                } else if (node.getType() == 10) {
                    resourceType = 5;
                }
            }
            return resourceType;
        }

        /**
         * Runs on the handler after the delay, or at once on the calling thread from
         * setEditMode(false).
         */
        @Override
        public void run() {
            Logger.i("Bookshelf.Adapter", "operateTimeChangedNodeList.size():" + pendingNodes.size());

            if (pendingNodes.size() > 0) {
                // Walks with an explicit iterator so that succeeded nodes can be removed from
                // pendingNodes during the walk.
                for (Iterator<BookShelfNode> iterator = pendingNodes.iterator(); iterator.hasNext(); ) {
                    BookShelfNode bookShelfNode = iterator.next();

                    Logger.i("Bookshelf.Adapter", "UpdateLatestOperateTimeRunnable bookShelfNode.getId():" + bookShelfNode.getId(), true);

                    if (bookShelfNode instanceof Mark) { // 单本书
                        final Mark mark = (Mark) bookShelfNode;
                        // 根据缓存和type判断资源类型
                        final int resourceType = resolveResourceType(mark);

                        // The local database is written first, and cloud work is queued only when
                        // that write succeeds.
                        boolean updateResult = BookmarkHandle.getInstance().updateOperateTime(
                                bookShelfNode.getId(),
                                bookShelfNode.getLatestOperateTime(),
                                Mark.isTts(resourceType)
                        );
                        if (updateResult) {
                            CloudModuleInternalBookProxy proxy = new CloudModuleInternalBookProxy(ReaderApplication.getApplicationImp(), 0);
                            proxy.addBooks(proxy.buildBookInfo(mark.getBookId()), true);

                            // The action carries both the shelf-level time and the in-category
                            // time, so one action covers changes made by onMove and by onSubMove.
                            CloudActionManager.getInstance(ReaderApplication.getApplicationImp()).addCloudSyncTask(
                                    new CloudBookUpdateBookshelfOperateTimeAction(mark.getBookId(), resourceType, bookShelfNode.getLatestOperateTime(), mark.getLatestOperateTimeInCategory()),
                                    false,
                                    null
                            );
                            List<BookShelfNode> nodesNeedToUpdateOperateTime = new ArrayList<BookShelfNode>();
                            nodesNeedToUpdateOperateTime.add(bookShelfNode);
                            // Only a succeeded node leaves the pending list. A failed one waits
                            // for the next scheduled or forced run.
                            iterator.remove();
                        }
                    } else if (bookShelfNode instanceof BookShelfBookCategory) { // 分组
                        // Locally the category is looked up by name; the cloud call below
                        // identifies it by its long id.
                        boolean updateResult = BookmarkHandle.getInstance().updateCategoryOperateTime(
                                ((BookShelfBookCategory) bookShelfNode).getName(),
                                bookShelfNode.getLatestOperateTime()
                        );
                        if (updateResult) {
                            cloudProxy.updateBookshelfOperateTime(
                                    ((BookShelfBookCategory) bookShelfNode).getIdLongValue(),
                                    bookShelfNode.getLatestOperateTime());
                            iterator.remove();
                        }
                    }
                }
            }
        }
    }

    /**
     * A height passed to subDialog.onHeightChanged. onSubDialogShow resets it to 0 when no user is
     * logged in or the user id is empty.
     */
    private int scrollPosition = 0;

    private SortBy sortBy = SortBy.LATEST_ADD;
    private CloudBookCategoryModuleProxy cloudProxy;

    /**
     * nodes is stored by reference and not copied, so later changes made by the caller show up in
     * the adapter and the other way round.
     */
    public BooksAdapter(Context context, List<BookShelfNode> nodes) {
        super();
        this.context = context;
        this.nodes = nodes;
        cloudProxy = new CloudBookCategoryModuleProxy(context);
    }

    @Override
    protected ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A view found in the main adapter's view cache for this type is reused, and its holder
        // has no shelfItem.
        View itemView = getMainAdapter().getViewCache().get(viewType);
        if (itemView != null) {
            return new BooksAdapter.ViewHolder(itemView);
        }
        if (viewType == 1) {
             itemView = LayoutInflater.from(parent.getContext()).inflate(com.xx.reader.R.layout.item_bookshelf_linear_layout, parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(com.xx.reader.R.layout.item_bookshelf_grid_layout, parent, false);
        }
        // Makes inflated views clickable. Views from the cache are returned before this step and
        // keep their existing state.
        itemView.setClickable(true);
        Logger.i("Bookshelf.Adapter", "onCreateViewHolder  ** ");
        return new ViewHolder(itemView, viewType);
    }

    @Override
    protected void onBindViewHolder(ViewHolder viewHolder, int viewType) {
    }

    @Override
    protected void onBindSubViewHolder(ViewHolder viewHolder, int position, int childPosition) {

    }

    @Override
    protected void onItemSelected(ViewHolder viewHolder, int position, int childPosition) {

    }

    @Override
    protected void onItemLongClick(ViewHolder viewHolder, int position, int childPosition) {
        // A long press only records the statistic here.
        RDM.stat("event_p39", null, ReaderApplication.getApplicationImp());
    }

    @Override
    protected void onItemClick(ViewHolder viewHolder, int position, int childPosition) {
        // The shelf node comes first; a childPosition at or beyond the category size leaves node
        // null, and the click then changes nothing.
        super.onItemClick(viewHolder, position, childPosition);
        BookShelfNode node = null;
        // childPosition 为 -1 时点击的是书架上的条目，否则是分组内的书
        if (childPosition == -1) {
            node = nodes.get(position);
        } else {
            BookShelfNode parent = nodes.get(position);
            if (parent instanceof BookShelfBookCategory) {
                BookShelfBookCategory category = (BookShelfBookCategory) parent;
                if (childPosition < category.getSize()) {
                    node = category.get(childPosition);
                }
            }
        }

        if (node != null) {
            // Sub edit mode wins over shelf edit mode. Outside both modes the click is only
            // tracked.
            if (subEditMode) {
                // Toggles the node: the model flag, the matching selection list, the observable
                // and the cell view are changed together, so they stay in step.
                if (node.isChecked()) {
                    node.setChecked(false);
                    selectedMarks.remove(node);
                    markObservable.notifyCheckedChanged(false);
                    viewHolder.setItemSelected(false);
                } else {
                     node.setChecked(true);
                     selectedMarks.add((Mark) node);
                     markObservable.notifyCheckedChanged(true);
                     viewHolder.setItemSelected(true);
                }
            } else if (editMode) {
                if (node.isChecked()) {
                    node.setChecked(false);
                    selectedNodes.remove(node);
                    nodeObservable.notifyCheckedChanged(false);
                    viewHolder.setItemSelected(false);
                } else {
                    node.setChecked(true);
                    selectedNodes.add(node);
                    nodeObservable.notifyCheckedChanged(true);
                    viewHolder.setItemSelected(true);
                }
            }
            StatisticsBinder.trackClick(viewHolder.itemView);
        }
    }

    @Override
    protected int getSubItemViewType(int position, BookShelfNode node, int viewType) {
        return 0;
    }

    @Override
    protected void onMergeCancel(ViewHolder viewHolder, int selectedPosition) {
        // INVISIBLE hides the dragged cell while keeping its place in the layout. This pairs with
        // onMergeStart, and the cell is shown again here.
        viewHolder.itemView.setVisibility(View.VISIBLE);
        Logger.i("Bookshelf.Adapter", "onMergeCancel() selectedPosition:" + selectedPosition);
    }

    @Override
    protected void onMergeStart(ViewHolder viewHolder, int selectedPosition) {
        viewHolder.itemView.setVisibility(View.INVISIBLE);
        Logger.i("Bookshelf.Adapter", "onMergeStart() selectedPosition:" + selectedPosition);
    }

    @Override
    protected void onMerged(int selectedPosition, int targetPosition) {
        // targetNode is read before selectedNode is removed, so it is the intended node even
        // though removing shifts later indices down by one.
        Logger.i("Bookshelf.Adapter", "onMerged selectedPosition:" + selectedPosition + ",targetPosition:" + targetPosition, true);
        BookShelfNode targetNode = nodes.get(targetPosition);
        BookShelfNode selectedNode = nodes.remove(selectedPosition);
        boolean merged = false;

        if (targetNode instanceof BookShelfBookCategory) {
            BookShelfBookCategory category = (BookShelfBookCategory) targetNode;
            long categoryLongValue = category.getIdLongValue();
            String categoryName = category.getName();
            if (selectedNode instanceof Mark) {
                Mark bookMark = (Mark) selectedNode;
                // The book's category is changed in the database first. Memory and cloud are
                // updated only if that write succeeds.
                if (bookMark != null && BookmarkHandle.getInstance().updateMarkCategory(
                        bookMark.getId(), categoryLongValue, Mark.isTts(bookMark.getType()))) {
                    merged = true;
                    setNodeChecked(selectedNode, false);
                    // The time is reset before scheduling, so the runnable later stores the reset
                    // value for this book.
                    bookMark.resetLatestOperateTime();
                    BookShelfNodeHandler.getInstance().updateNodeSortIndex(bookMark, 0);
                    scheduleOperateTimeUpdate(bookMark);
                    bookMark.setCategoryID(categoryLongValue);
                    long latestOperateTime = bookMark.getOperateTime();
                    // The category's stored operate time is raised when the moved book's time is
                    // newer than the category's.
                    if (latestOperateTime > targetNode.getLatestOperateTime()) {
                        BookmarkHandle.getInstance().updateCategoryOperateTime(categoryName, latestOperateTime);
                    }
                    ((BookShelfBookCategory) targetNode).add(0, bookMark); // 放在分组最前面
                    ((BookShelfBookCategory) targetNode).doSort();
                    List<Mark> nodes = new ArrayList<Mark>();
                    nodes.add(bookMark);
                    cloudProxy.addBooksToCategory(((BookShelfBookCategory) targetNode).getIdLongValue(), "" + bookMark.getBookId(), nodes);
                }
            }
        } else {
            // Reached when the target is a plain book. The two books form a new category whose
            // name comes from nextCategoryName, for example 分组3 when 分组1 and 分组2 exist.
            BookShelfBookCategory industryCategory = new BookShelfBookCategory();
            industryCategory.setCategoryName(nextCategoryName());
            long categoryLongValue = industryCategory.getIdLongValue();
            if (BookmarkHandle.getInstance().addCategory(industryCategory)) {
                Mark sourceMark = (Mark) selectedNode;
                Mark targetMark = (Mark) targetNode;
                setNodeChecked(selectedNode, false);
                setNodeChecked(targetNode, false);
                selectedNode.resetLatestOperateTime();
                targetNode.resetLatestOperateTime();
                scheduleOperateTimeUpdate(selectedNode);
                scheduleOperateTimeUpdate(targetNode);
                industryCategory.doSort();
                // indexOf is used because the earlier removal may have shifted the target's index.
                // The new category replaces the target in place and takes its slot.
                int index = nodes.indexOf(targetNode);
                nodes.remove(index);
                nodes.add(index, industryCategory);
                // From here on, nodes names this local list of the moved marks sent to the cloud
                // proxy, not the field.
                List<BookShelfNode> nodes = new ArrayList<BookShelfNode>();
                // Only the source book's database update decides merged. The target book is added
                // when its own update succeeds.
                if (sourceMark != null && BookmarkHandle.getInstance().updateMarkCategory(
                        sourceMark.getId(), categoryLongValue, Mark.isTts(sourceMark.getType()))) {
                    BookShelfNodeHandler.getInstance().updateNodeSortIndex(sourceMark, 0);
                    industryCategory.add(sourceMark);
                    merged = true;
                    nodes.add(sourceMark);
                    sourceMark.setCategoryID(categoryLongValue);
                }

                if (targetMark != null && BookmarkHandle.getInstance().updateMarkCategory(
                        targetMark.getId(), categoryLongValue, Mark.isTts(targetMark.getType()))) {
                    BookShelfNodeHandler.getInstance().updateNodeSortIndex(targetMark, 0);
                    industryCategory.add(targetMark);
                    nodes.add(targetMark);
                    targetMark.setCategoryID(categoryLongValue);
                }

                CloudModuleInternalBookProxy proxy = new CloudModuleInternalBookProxy(ReaderApplication.getApplicationImp(), 0);
                proxy.addBooks(proxy.buildBookInfoFromMarks(nodes), true);

                List<BookShelfBookCategory> catList = new ArrayList<BookShelfBookCategory>();
                if (selectedNode instanceof BookShelfBookCategory) {
                    catList.add((BookShelfBookCategory) selectedNode);
                }
                // catList holds the selected node only when that node is itself a category.
                cloudProxy.addBookCategory(industryCategory, catList);
                Logger.i("Bookshelf.Adapter", "mark merge to:" + industryCategory.getName(), true);
            }
        }

        // When nothing was merged, the removed node is put back at its old index, so the list is
        // restored.
        if (!merged) {
            nodes.add(selectedPosition, selectedNode);
        }
        // Marks the category cache as stale, so getCategoryList rebuilds it on its next call.
        dirty = true;
    }

    @Override
    protected void onMove(int selectedPosition, int targetPosition) {
        // Negative positions and moves to the same place are ignored.
        if (selectedPosition < 0 || targetPosition < 0 || selectedPosition == targetPosition) {
            return;
        }

        Logger.i("Bookshelf.Adapter", "onMove() selectedPosition:" + selectedPosition + ",targetPosition:" + targetPosition, true);

        long latestOperateTime = 0;

        // A move to the first slot takes the current time, the end slot takes 10000 ms less than
        // the node before it, and a middle slot takes the midpoint of its two neighbours.
        if (targetPosition <= 0) {
            // 首位
            latestOperateTime = DateTimeUtil.getCurrentTime();
        } else if (targetPosition >= nodes.size() - 1) {
            // 末尾
            latestOperateTime = this.nodes.get(targetPosition - 1).getLatestOperateTime() - 10000L;
        } else {
            // 拖拽至中间的位置
            if (selectedPosition < targetPosition) {
                // 下移
                long lastNodeLatestOperateTime = this.nodes.get(targetPosition + 0).getLatestOperateTime();
                long nextNodeLatestOperateTime = this.nodes.get(targetPosition + 1).getLatestOperateTime();
                latestOperateTime = lastNodeLatestOperateTime - (lastNodeLatestOperateTime - nextNodeLatestOperateTime) / 2;
            } else {
                // 上移
                BookShelfNode lastBookShelfNode = this.nodes.get(targetPosition - 1);
                // When the node above the target is pinned, the current time is used rather than a
                // midpoint with the pinned node's time.
                if (lastBookShelfNode.isFixedAtTop()) {
                    latestOperateTime = DateTimeUtil.getCurrentTime();
                } else {
                    long lastNodeLatestOperateTime = this.nodes.get(targetPosition - 1).getLatestOperateTime();
                    long nextNodeLatestOperateTime = this.nodes.get(targetPosition + 0).getLatestOperateTime();
                    latestOperateTime = lastNodeLatestOperateTime - (lastNodeLatestOperateTime - nextNodeLatestOperateTime) / 2;
                }
            }
            Logger.i("Bookshelf.Adapter", "selectedPosition.operateTime:" + this.nodes.get(selectedPosition).getLatestOperateTime());
        }

        // The node is removed and then inserted at targetPosition, and its new time is staged for
        // storing.
        BookShelfNode bookShelfNode = nodes.remove(selectedPosition);
        bookShelfNode.setLatestOperateTime(latestOperateTime);
        scheduleOperateTimeUpdate(bookShelfNode);
        nodes.add(targetPosition, bookShelfNode);
        dirty = true;
    }

    @Override
    protected void onDragStart(ViewHolder viewHolder, int selectedPosition) {
        viewHolder.itemView.setAlpha(0.3f);
        viewHolder.itemView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onSubDialogShow(SubDialog subDialog, int parentPosition) {
        Logger.i("Bookshelf.Adapter", "onSubDialogShow parentPosition:" + parentPosition, true);

        // Each opening starts outside sub edit mode, with an empty mark selection.
        subEditMode = false;

        this.subDialog = (QRSubDialog) subDialog;
        currentCategory = (BookShelfBookCategory) nodes.get(parentPosition);
        subDialog.setOnDismissListener(dismissListener);
        selectedMarks.clear();

        // subObserver gets the shared selectedMarks list and the dialog's controls. It is
        // registered at most once, even if the dialog is shown again.
        subObserver.setup(
                currentCategory,
                this.subDialog,
                this.bottomOperateView,
                this.subDialog.getEditButton(),
                this.subDialog.getSelectAllButton(),
                getMainAdapter(),
                getSubAdapter(),
                parentPosition,
                selectedMarks
        );
        if (!markObservable.isRegistered(subObserver)) {
            markObservable.registerObserver(subObserver);
        }
        this.subDialog.showInitialStatus();

        // 未登录时，scrollPosition为默认值0
        if (!LoginManager.isLogin() || TextUtils.isEmpty(LoginManager.getLoginUser().getUserId())) {
            scrollPosition = 0;
        }
        applyScrollPosition();
        this.subDialog.setTitle(currentCategory.getName());
        // The outer listener hears a rename before the database does. Dialog title, model, parent
        // cell and cloud are updated only after the database rename succeeds.
        this.subDialog.setActionListener(new QRSubDialog.OnSubDialogActionListener() {
            @Override
            public void onTitleChanged(final String title) {

                if (subDialogActionListener != null) {
                    subDialogActionListener.onTitleChanged(title);
                }

                if (currentCategory != null && BookmarkHandle.getInstance().renameCategory(currentCategory.getIdLongValue(), title)) {
                    BooksAdapter.this.subDialog.setTitle(title);
                    currentCategory.setCategoryName(title);
                    notifyGroupChanged(parentPosition, 1);
                    cloudProxy.updateCategoryName(currentCategory);
                }
            }

            @Override
            public void onEditModeChanged(boolean isInEditMode) {
                if (subDialogActionListener != null) {
                    subDialogActionListener.onEditModeChanged(isInEditMode);
                }
                // The flag is set before setSubEditMode runs, and setSubEditMode sets it to the
                // same value again.
                subEditMode = isInEditMode;
                setSubEditMode(isInEditMode);
            }
        });
    }

    @Override
    protected void onSubMove(BookShelfNode bookShelfNode, int selectedPosition, int targetPosition) {
        if (selectedPosition < 0 || targetPosition < 0 || selectedPosition == targetPosition) {
            return;
        }

        Logger.i("Bookshelf.Adapter", "onMove() selectedPosition:" + selectedPosition + ",targetPosition:" + targetPosition, true);

        long latestOperateTime = 0;
        // Only category nodes are handled. Times here are in-category times taken from the
        // category's mark list, and the rules for first slot, end slot and midpoint are the same
        // as in onMove.
        if (bookShelfNode.isCategory()) {
            BookShelfBookCategory category = (BookShelfBookCategory) bookShelfNode;
            List<Mark> children = category.getMarkList();
            if (targetPosition <= 0) {
                // 首位
                latestOperateTime = DateTimeUtil.getCurrentTime();
            } else if (targetPosition >= children.size() - 1) {
                // 末尾
                latestOperateTime = children.get(targetPosition - 1).getLatestOperateTimeInCategory() - 10000L;
            } else {
                // 拖拽至中间的位置
                long lastNodeLatestOperateTime = 0l;
                long nextNodeLatestOperateTime = 0l;

                // The neighbours are picked the same way as in onMove. For example, moving up to
                // slot 2 between 900 and 500 gives 900 - 400/2 = 700.
                if (selectedPosition < targetPosition) {
                    // 下移
                    lastNodeLatestOperateTime = children.get(targetPosition).getLatestOperateTimeInCategory();
                    nextNodeLatestOperateTime = children.get(targetPosition + 1).getLatestOperateTimeInCategory();
                } else {
                    // 上移
                    lastNodeLatestOperateTime = children.get(targetPosition - 1).getLatestOperateTimeInCategory();
                    nextNodeLatestOperateTime = children.get(targetPosition).getLatestOperateTimeInCategory();
                }

                latestOperateTime = lastNodeLatestOperateTime - (lastNodeLatestOperateTime - nextNodeLatestOperateTime) / 2;

                Logger.i("Bookshelf.Adapter", "onMove()" +
                        "\n**lastNodeLatestOperateTime:" + lastNodeLatestOperateTime +
                        "\nlatestOperateTime:" + latestOperateTime +
                        "\n**nextNodeLatestOperateTime:" + nextNodeLatestOperateTime);
            }

            // The mark is reordered inside the category first, then given its new in-category
            // time, then staged so the runnable stores it.
            Mark mark = category.remove(selectedPosition);
            category.add(targetPosition, mark);

            mark.setLatestOperateTimeInCategory(latestOperateTime);

            scheduleOperateTimeUpdate(mark);
        }
    }

    @Override
    protected void onDragEnd(ViewHolder viewHolder, int selectedPosition) {
        viewHolder.itemView.setAlpha(1f);
        viewHolder.itemView.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing without a dialog. setScrollPosition still keeps the value, so the next
     * onSubDialogShow applies it.
     */
    private void applyScrollPosition() {
        if (subDialog != null) {
            subDialog.onHeightChanged(scrollPosition);
        }
    }

    public void cancelEditMode() {
        if (editMode) {
            setEditMode(false);
        }
    }

    /**
     * Sends one more unchecked notice after the cleared notice that setSubEditMode sends.
     */
    public void cancelSubEditMode() {
        if (subEditMode) {
            setSubEditMode(false);
            markObservable.notifyCheckedChanged(false);
        }
    }

    public void registerNodeObserver(QRObserver observer) {
        nodeObservable.registerObserver(observer);
    }

    /**
     * Already checked nodes are skipped, so selectedNodes gets no duplicates and each newly
     * checked node sends one notice.
     */
    public void selectAll() {
        synchronized (nodes) {
            int len = nodes.size();
            for (int i = 0; i < len; i++) {
                BookShelfNode node = nodes.get(i);
                if (node.isChecked()) {
                    continue;
                }
                node.setChecked(true);
                selectedNodes.add(node);
                nodeObservable.notifyCheckedChanged(true);
            }

            getMainAdapter().notifyDataSetChanged();
        }
    }

    public void setScrollPosition(int position) {
        this.scrollPosition = position;
        applyScrollPosition();
    }

    /**
     * The category is put at index 0, and sortNodes then decides where it finally sits.
     */
    public void addCategory(BookShelfBookCategory category) {
        synchronized (nodes) {
            nodes.add(0, category);
            sortNodes();
        }
    }

    /**
     * Leaving edit mode unchecks every node, clears the selection, and then flushes staged updates
     * at once: the delayed post is cancelled and run is called directly. Both adapters are then
     * refreshed and observers told of the new mode.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (!editMode) {
            if (nodes.size() > 0) {
                for (BookShelfNode node : nodes) {
                    node.setChecked(false);
                }
                selectedNodes.clear();
            }
            nodeObservable.notifyCheckedCleared();
            if (handler != null) {
                handler.removeCallbacks(updateRunnable);
            }
            updateRunnable.run();
        }
        notifyDataSetChanged();

        getSubAdapter().notifyDataSetChanged();
        nodeObservable.notifyEditModeChanged(editMode);
    }

    /**
     * Only checked nodes are touched, and each of them sends one unchecked notice.
     */
    public void deselectAll() {
        synchronized (nodes) {
            int len = nodes.size();
            for (int i = 0; i < len; i++) {
                BookShelfNode node = nodes.get(i);
                if (!node.isChecked()) {
                    continue;
                }
                node.setChecked(false);
                selectedNodes.remove(node);
                nodeObservable.notifyCheckedChanged(false);
            }

            getMainAdapter().notifyDataSetChanged();
        }
    }

    /**
     * For every id in bids, every matching mark, whether on the shelf or inside a category, has p
     * written to the database and to the model.
     */
    public void updatePrivateProperty(List<Long> bids, int p) {
        synchronized (nodes) {
            if (bids != null && nodes != null && nodes.size() > 0) {
                for (BookShelfNode node : nodes) {
                    for (Long bid : bids) {
                        if (node.isCategory()) {
                            BookShelfBookCategory category = (BookShelfBookCategory) node;
                            for (Mark mark : category.getMarkList()) {
                                if (bid.longValue() == mark.getBookId()) {
                                    BookmarkHandle.getInstance().updatePrivateProperty(mark.getId(), p);
                                    mark.setPrivateProperty(p);
                                }
                            }
                        } else {
                            Mark mark = (Mark) node;
                            if (bid.longValue() == mark.getBookId()) {
                                BookmarkHandle.getInstance().updatePrivateProperty(mark.getId(), p);
                                mark.setPrivateProperty(p);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Adding does not check for duplicates. Removal goes through removeFromSelectedNodes, which
     * matches by id and not by object.
     */
    public void setNodeChecked(BookShelfNode node, boolean checked) {
        node.setChecked(checked);
        if (checked) {
            selectedNodes.add(node);
        } else {
            removeFromSelectedNodes(node);
        }
        nodeObservable.notifyCheckedChanged(checked);
    }


    public void setSortBy(SortBy sortBy) {
        this.sortBy = sortBy;
    }

    /**
     * Removes only the first entry whose id matches.
     */
    private void removeFromSelectedNodes(BookShelfNode node) {
        Iterator<BookShelfNode> iter = selectedNodes.iterator();
        while (iter.hasNext()) {
            BookShelfNode next = iter.next();
            if (next.getId().equals(node.getId())) {
                iter.remove();
                break;
            }
        }
    }

    private void removeFromSelectedMarks(BookShelfNode node) {
        Iterator<BookShelfNode> iter = selectedMarks.iterator();
        while (iter.hasNext()) {
            BookShelfNode next = iter.next();
            if (next.getId().equals(node.getId())) {
                iter.remove();
                break;
            }
        }
    }

    /**
     * Works like setNodeChecked but on the sub dialog's list and observable.
     */
    public void setMarkChecked(BookShelfNode node, boolean checked) {
        node.setChecked(checked);
        if (checked) {
            selectedMarks.add(node);
        } else {
            removeFromSelectedMarks(node);
        }
        markObservable.notifyCheckedChanged(checked);
    }

    public boolean isEditMode() {
        return editMode;
    }

    public boolean isSubEditMode() {
        return subEditMode;
    }

    /**
     * Leaving sub edit mode unchecks the open category's marks, clears selectedMarks, resets the
     * dialog and tells editModeListener with position -1. Entering it only switches the dialog to
     * its edit status.
     */
    public void setSubEditMode(boolean subEditMode) {
        this.subEditMode = subEditMode;
        if (!subEditMode) {
            if (currentCategory != null) {
                List<Mark> marks = currentCategory.getMarkList();
                for (Mark mark : marks) {
                    mark.setChecked(false);
                }
            }
            selectedMarks.clear();
            markObservable.notifyCheckedCleared();
            if (subDialog != null) {
                subDialog.showInitialStatus();
            }
            if (editModeListener != null) {
                editModeListener.onEditModeChanged(false, -1);
            }
        } else {
            if (subDialog != null) {
                subDialog.showEditStatus();
            }
        }
        getSubAdapter().notifyDataSetChanged();
        markObservable.notifyEditModeChanged(subEditMode);
    }

    public void clearNodes() {
        synchronized (nodes) {
            if (nodes != null && nodes.size() > 0) {
                nodes.clear();
            }
        }
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    /**
     * Finds the largest number n among names made of the prefix 分组 followed by digits only, and
     * returns 分组 followed by n + 1. For example, 分组1, 分组4 and 其他 give 分组5. Gaps are not reused.
     * With no categories, or no name that matches, the result is 分组1.
     */
    private String nextCategoryName() {
        List<BookShelfBookCategory> categories = getCategoryList();
        if (categories.size() > 0) {
            int[] ours = null;
            for (BookShelfBookCategory category : categories) {
                String name = category.getName();
                if (!name.startsWith("分组")) {
                    continue;
                }
                // substring(2) removes the two-character prefix. Digit strings too large for int
                // fail to parse and are skipped.
                String numStr = category.getName().substring(2);
                if (TextUtils.isEmpty(numStr) || !TextUtils.isDigitsOnly(numStr)) {
                    continue;
                }
                try {
                    int num = Integer.parseInt(numStr);
                    if (ours == null) {
                        ours = new int[1];
                        ours[0] = num;
                    } else {
                        int[] tmp = Arrays.copyOf(ours, ours.length + 1);
                        tmp[tmp.length - 1] = num;
                        ours = tmp;
                    }
                } catch (NumberFormatException e) {
                }
            }

            int next = 1;
            if (ours != null) {
                Arrays.sort(ours);
                next = ours[ours.length - 1] + 1;
            }

            return "分组" + next;
        }

        return "分组1";
    }

    /**
     * Each empty category is unchecked, deleted from the database by id and then removed through
     * the iterator, which keeps the walk valid.
     */
    public void removeEmptyCategories() {
        synchronized (nodes) {
            if (nodes != null && nodes.size() > 0) {
                for (Iterator<BookShelfNode> iterator = nodes.iterator(); iterator.hasNext(); ) {
                    BookShelfNode next = iterator.next();
                    if (next instanceof BookShelfBookCategory) {
                        if (((BookShelfBookCategory) next).getMarkList().size() == 0) {
                            setNodeChecked(next, false);
                            BookmarkHandle.getInstance().deleteCategory(((BookShelfBookCategory) next).getIdLongValue());
                            iterator.remove();
                        }
                    }
                }
            }
        }
    }

    /**
     * Types 8 and 10 centre the tag. Every other type sits at the bottom with left and bottom
     * margins of 3 dp.
     */
    private FrameLayout.LayoutParams createTagLayoutParams(int type) {
        FrameLayout.LayoutParams tagLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (type == 8 || type == 10) {
            tagLayoutParams.gravity = Gravity.CENTER;
        } else {
            int margin = YWCommonUtil.dpToPx(3f);
            tagLayoutParams.gravity = Gravity.BOTTOM;
            tagLayoutParams.leftMargin = margin;
            tagLayoutParams.bottomMargin = margin;
        }
        return tagLayoutParams;
    }

    /**
     * Type 9 gets a 10 dp icon in a 10 dp container. Types 8 and 10 get a 14 dp icon with the
     * background removed. Any other type returns null, and getSubView then adds no tag.
     */
    public RoundTagView applyTagView(RoundTagView tagView, int type) {
        int defaultTagViewSize = YWCommonUtil.dpToPx(10f);
        int smallIconSize = YWCommonUtil.dpToPx(14f);
         if (type == 9) {
            tagView.setImageResId(com.xx.pay.R.drawable.skin_gray0);
            tagView.setLayoutParams(createTagLayoutParams(type));
            tagView.setImageResSize(defaultTagViewSize, defaultTagViewSize);

            tagView.getContainer().setLayoutParams(new RelativeLayout.LayoutParams(defaultTagViewSize, defaultTagViewSize));
            return tagView;
        } else if (type == 8
                || type == 10) {
            tagView.removeBackground();
            tagView.setImageResId(com.xx.pay.R.drawable.skin_gray0);
            tagView.setLayoutParams(createTagLayoutParams(type));
            tagView.setImageResSize(smallIconSize, smallIconSize);
            return tagView;
        }

        return null;
    }

    /**
     * Finds the first node with the same id and type, at shelf level or inside a category, and
     * swaps the given mark into that slot. The list is not sorted again.
     */
    public void replaceMark(Mark mark) {
        synchronized (nodes) {
            if (mark != null) {
                int size = nodes.size();
                String id = mark.getId();
                int type = mark.getType();
                for (int i = 0; i < size; i++) {
                    BookShelfNode node = nodes.get(i);
                    if (node.isCategory()) {
                        List<Mark> marks = ((BookShelfBookCategory) node).getMarkList();
                        int count = marks.size();
                        for (int j = 0; j < count; j++) {
                            Mark child = marks.get(j);
                            if (child.getId().equals(id) && child.getType() == type) {
                                marks.set(j, mark);
                                return;
                            }
                        }
                    } else {
                        Mark nodeMark = (Mark) node;
                        if (nodeMark.getId().equals(id) && nodeMark.getType() == type) {
                            nodes.set(i, mark);
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * The labelled break leaves both loops right after the first removal and sort, so the for-each
     * never moves on over the changed list.
     */
    public void removeMark(Mark mark) {
        synchronized (nodes) {
            if (mark != null && nodes != null && nodes.size() > 0) {
                nodeLoop:
                for (BookShelfNode next : nodes) {
                    if (next.isCategory()) {
                        BookShelfBookCategory category = (BookShelfBookCategory) next;
                        for (Mark m : category.getMarkList()) {
                            if (m.getId().equals(mark.getId()) && m.getType() == mark.getType()) {
                                removeFromSelectedMarks(m);
                                category.remove(m);
                                sortNodes();
                                break nodeLoop;
                            }
                        }
                    } else {
                        Mark nodeMark = (Mark) next;
                        if (nodeMark.getId().equals(mark.getId()) && nodeMark.getType() == mark.getType()) {
                            removeFromSelectedNodes(next);
                            nodes.remove(nodeMark);
                            sortNodes();
                            break nodeLoop;
                        }
                    }
                }
            }
        }
    }

    /**
     * The database delete runs after the lock is released, and it runs whether or not a node with
     * a matching id was found in the list.
     */
    public void removeNode(BookShelfNode node) {
        synchronized (nodes) {
            if (node != null && nodes != null && nodes.size() > 0) {
                for (BookShelfNode next : nodes) {
                    if (next.getId().equals(node.getId())) {
                        removeFromSelectedNodes(node);
                        nodes.remove(next);
                        sortNodes();
                        break;
                    }
                }
            }
        }

        BookShelfNodeHandler.getInstance().deleteNode(node);
    }

    /**
     * For each mark, only the first match by id and type is removed. Iterators are used for
     * removal, and the list is sorted once after all marks are handled.
     */
    public void removeMarks(List<Mark> marks) {
        synchronized (nodes) {
            for (int index = 0, size = marks.size(); index < size; index++) {
                Mark mark = marks.get(index);
                if (mark != null && nodes != null && nodes.size() > 0) {
                    for (Iterator<BookShelfNode> iterator = nodes.iterator(); iterator.hasNext(); ) {
                        BookShelfNode next = iterator.next();
                        if (next.isCategory()) {
                            for (Iterator<Mark> markIterator = ((BookShelfBookCategory) next).getMarkList().iterator(); markIterator.hasNext(); ) {
                                Mark internalMark = markIterator.next();
                                if (internalMark.getId().equals(mark.getId()) && internalMark.getType() == mark.getType()) {
                                    removeFromSelectedMarks(internalMark);
                                    markIterator.remove();
                                    break;
                                }
                            }
                        } else {
                            Mark nodeMark = (Mark) next;
                            if (nodeMark.getId().equals(mark.getId()) && nodeMark.getType() == mark.getType()) {
                                removeFromSelectedNodes(next);
                                iterator.remove();
                                break;
                            }
                        }
                    }
                }
            }
            sortNodes();
        }
    }

    public void removeNodes(List<BookShelfNode> needRemove) {
        synchronized (nodes) {
            if (needRemove != null && nodes != null && nodes.size() > 0) {
                // Walks over a copy because removeFromSelectedNodes changes selectedNodes. If a
                // caller passes selectedNodes itself, walking it directly would be changed during
                // the walk.
                List<BookShelfNode> removeList = new ArrayList<BookShelfNode>();
                removeList.addAll(needRemove);

                for(BookShelfNode delete : removeList) {
                    for (Iterator<BookShelfNode> iterator = nodes.iterator(); iterator.hasNext();) {
                        BookShelfNode next = iterator.next();
                        if (next.getId().equals(delete.getId())) {
                            // Two marks match only if both id and type are equal. Any other pair
                            // matches on id alone.
                            if (next instanceof Mark && delete instanceof Mark) {
                                if (((Mark) next).getType() == ((Mark)delete).getType()){
                                    removeFromSelectedNodes(delete);
                                    iterator.remove();
                                    BookShelfNodeHandler.getInstance().deleteNode(delete);
                                    break;
                                }
                            } else {
                                removeFromSelectedNodes(delete);
                                iterator.remove();
                                BookShelfNodeHandler.getInstance().deleteNode(delete);
                                break;
                            }
                        }
                    }
                }

                sortNodes();
            }
        }
    }

    @Override
    protected boolean canMoveTo(int selectedPosition, int targetPosition) {
        // Targets of view type 1 are refused. Type 2 targets are allowed unless the node there is
        // pinned. Other types go to the base rule.
        int viewType = getMainAdapter().getItemViewType(targetPosition);
        if (viewType == 1) {
            return false;
        }
        if (viewType == 2) {
          // 置顶的
            return !nodes.get(targetPosition).isFixedAtTop();
        }
        return super.canMoveTo(selectedPosition, targetPosition);
    }

    @Override
    protected boolean canOpenSubDialog(int selectedPosition, View v) {
        return nodes.get(selectedPosition).isCategory();
    }

    @Override
    protected boolean canMergeItem(int selectedPosition, int targetPosition) {
        // Only a node that is not a category can be dragged onto another to merge.
        return !nodes.get(selectedPosition).isCategory();
    }

    /**
     * LATEST_ADD, LATEST_READ and LATEST_UPDATE each use their own comparator and log the node
     * order before and after sorting. Any other value sorts by operate time. The method takes no
     * lock itself; callers in this adapter call it inside their synchronized blocks.
     */
    public void sortNodes() {
        if (sortBy == SortBy.LATEST_ADD) {
            for (int i = 0; i < nodes.size(); i++) {
                long t = nodes.get(i).getAddBookShelfTime();
                Date date = new Date(t);
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String dateStr = formatter.format(date);
                Logger.d("bookshelftest", "书籍=" + nodes.get(i).getName() + "-------加书架操作时间" + dateStr + " addtime = " + t);
            }
            Comparator<BookShelfNode> comparator = BookShelfComparators.byAddTime;
            Collections.sort(nodes, comparator);

            for (int i = 0; i < nodes.size(); i++) {
                long t = nodes.get(i).getAddBookShelfTime();
                Date date = new Date(t);
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String dateStr = formatter.format(date);
                Logger.d("bookshelftest", "排序后 书籍=" + nodes.get(i).getName() + "-------加书架操作时间" + dateStr + " addtime = " + t);
            }
        } else if (sortBy == SortBy.LATEST_READ) {
            Comparator<BookShelfNode> comparator = BookShelfComparators.byLastReadTime;
            logSortedNodes(nodes);
            Collections.sort(nodes, comparator);
            logSortedNodes(nodes);
        } else if (sortBy == SortBy.LATEST_UPDATE) {

            for (int i = 0; i < nodes.size(); i++) {
                long t = nodes.get(i).getLastUpdateTime();
                Date date = new Date(t);
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String dateStr = formatter.format(date);
                Logger.d("bookshelftest", "书籍=" + nodes.get(i).getName() + "-------书籍更新操作时间" + dateStr + " updatetime = " + t);
            }

            Comparator<BookShelfNode> comparator = BookShelfComparators.byLastUpdateTime;
            Collections.sort(nodes, comparator);

            for (int i = 0; i < nodes.size(); i++) {
                long t = nodes.get(i).getLastUpdateTime();
                Date date = new Date(t);
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String dateStr = formatter.format(date);
                Logger.d("bookshelftest", "排序后 书籍=" + nodes.get(i).getName() + "-------书籍更新操作时间" + dateStr + " updatetime = " + t);
            }
        } else {
            Comparator<BookShelfNode> comparator = BookShelfComparators.byOperateTime;
            Collections.sort(nodes, comparator);
        }
    }

    @Override
    protected boolean canDragItem(int selectedPosition, int targetPosition) {
        // Only items of view type 2 can be dragged.
        int viewType = getMainAdapter().getItemViewType(selectedPosition);
        return viewType == 2;
    }

    @Override
    protected boolean isItemFixed(int selectedPosition) {
        return false;
    }

    /**
     * Matches by id only and returns -1 when node or nodes is null or nothing matches.
     */
    public int indexOfNode(BookShelfNode node) {
        synchronized (nodes) {
            if (nodes != null && node != null) {
                int len = nodes.size();
                for (int i = 0; i < len; i++) {
                    if (node.getId().equals(nodes.get(i).getId())) {
                        return i;
                    }
                }
            }
        }

        return -1;
    }

    /**
     * Unlike getCategoryList, this always builds a fresh list while holding the lock.
     */
    public List<BookShelfBookCategory> getCategories() {
        List<BookShelfBookCategory> list = new ArrayList<BookShelfBookCategory>();
        synchronized (nodes) {
            for (BookShelfNode node : nodes) {
                if (node instanceof BookShelfBookCategory) {
                    list.add((BookShelfBookCategory) node);
                }
            }
        }
        return list;
    }

    @Override
    protected int getGroupCount() {
        return nodes == null ? 0 : nodes.size();
    }

    /**
     * Returns the cached list unless dirty is set. Since only onMerged and onMove set dirty, the
     * cache is refreshed after those calls only.
     */
    public List<BookShelfBookCategory> getCategoryList() {
        if (nodes == null) {
            return null;
        }

        List<BookShelfBookCategory> list = categoryCache;
        if (list != null && !dirty) {
            return list;
        }

        list = new ArrayList<BookShelfBookCategory>();
        for (BookShelfNode node : nodes) {
            if (node.isCategory()) {
                list.add((BookShelfBookCategory) node);
            }
        }

        dirty = false;
        categoryCache = list;
        return list;
    }

    @Override
    protected int getSpanSize(RecyclerView.LayoutManager layoutManager, int adapterPosition, int parentPosition) {
       // A grid with one span gives 1. Any other grid gives 2. Layouts that are not grids use the
       // base rule.
       if (layoutManager instanceof GridLayoutManager) {
           if (((GridLayoutManager) layoutManager).getSpanCount() == 1) {
               return 1;
           } else {
               return 2;
           }
       }
        return super.getSpanSize(layoutManager, adapterPosition, parentPosition);
    }

    @Override
    protected int getSubItemCount(int parentPosition) {
        // An out-of-range parent position gives 0 rather than an index error.
        if (parentPosition >= 0 && parentPosition < nodes.size()) {
            return nodes.get(parentPosition).getSize();
        }
        return 0;
    }

    @Override
    protected int getSubSpanSize(RecyclerView.LayoutManager layoutManager, int adapterPosition, int parentPosition) {
        if (layoutManager instanceof GridLayoutManager) {
            if (((GridLayoutManager) layoutManager).getSpanCount() == 1) {
                return 1;
            } else {
                return 2;
            }
        }
        return super.getSubSpanSize(layoutManager, adapterPosition, parentPosition);
    }

    @Override
    protected BookShelfNode getGroupItem(int parentPosition) {
        return nodes.get(parentPosition);
    }

    @Override
    public View getSubView(ViewGroup parent, View convertView, int parentPosition, int childPosition) {
        // Views are built only when convertView is null and only for the first four books of a
        // category. Every other case returns convertView as it was passed in, which may be null.
        if (convertView == null) {
            BookShelfNode node = nodes.get(parentPosition);
            if (node.isCategory()) {
                BookShelfBookCategory category = (BookShelfBookCategory) node;
                Mark mark = category.get(childPosition);
                if (mark != null) {
                    QRImageView coverView = new QRImageView(parent.getContext());
                    coverView.setScaleType(ImageView.ScaleType.FIT_XY);
                    coverView.setShadowDrawable(null);
                    // 分组封面只展示前四本书
                    if (childPosition < 4) {
                        // If loading fails, the default cover is shown. On success the loader's
                        // own drawable stays in place.
                        YWImageLoader.displayImageWithConfigAndListener(coverView,
                                mark.getImageURI(),
                                YWImageOptionUtil.getInstance().defaultConfig(), new OnImageListener() {
                                    @Override
                                    public void onSuccess(@NotNull Drawable drawable) {
                                    }

                                    @Override
                                    public void onFail(@NotNull String s) {
                                        coverView.setImageResource(R.drawable.skin_book_default_cover);
                                    }
                                });

                        FrameLayout frameLayout = new HookFrameLayout(context);
                        frameLayout.addView(coverView);
                        RoundTagView tagView = applyTagView(new RoundTagView(context), mark.getType());
                        if (tagView != null) {
                            frameLayout.addView(tagView);
                        }
                        return frameLayout;
                    }
                }
            }
        }
        return convertView;
    }

    public Object getNodeAt(int index) {
        synchronized (nodes) {
            // Returns null for an index outside 0 to size - 1 rather than throwing.
            if (nodes != null && index < nodes.size() && index >= 0) {
                return nodes.get(index);
            } else {
                return null;
            }
        }
    }

    public ObseravableArrayList<BookShelfNode> getSelectedNodes() {
        return selectedNodes;
    }

    public boolean isSubDialogShowing() {
        return subDialog != null && subDialog.isShowing();
    }

    @Override
    public void notifyDataSetChanged() {
        // In younger mode, blocked books are removed from categories and from the shelf before the
        // base notify runs. The index walks backwards, so a removal does not shift nodes that have
        // not been visited yet.
        if (YoungerModeUtil.isYoungerModeOn()) {
            synchronized (nodes) {
                if (nodes != null && nodes.size() > 0) {
                    for (int index = nodes.size() - 1; index >= 0; index--) {
                        BookShelfNode node = nodes.get(index);
                        if (node.isCategory()) {
                            for (Iterator<Mark> iterator = ((BookShelfBookCategory) node).getMarkList().iterator(); iterator.hasNext(); ) {
                                Mark mark = iterator.next();
                                if (mark != null && Utility.isBlockedInYoungerMode(mark.getBookId())) {
                                    iterator.remove();
                                }
                            }
                        } else {
                            Mark mark = (Mark) node;
                            if (Utility.isBlockedInYoungerMode(mark.getBookId())) {
                                nodes.remove(node);
                            }
                        }
                    }
                }
            }
        }
        super.notifyDataSetChanged();
    }

    public void dismissSubDialog() {
        if (subDialog != null && subDialog.isShowing()) {
            subDialog.dismiss();
        }
    }

    public int getNodeSize() {
        synchronized (nodes) {
            return nodes.size();
        }
    }

    public void addNodes(List<BookShelfNode> newNodes) {
        // A null or empty input only writes an error log and leaves the list as it is.
        if (newNodes == null || newNodes.size() == 0) {
            Logger.e("Bookshelf.Adapter", "initChildren failed.", true);
            return;
        } else {
            synchronized (nodes) {
                for (BookShelfNode node : newNodes) {
                    // Skips null entries and nodes already present by equals, then sorts once
                    // after adding.
                    if (node != null && !nodes.contains(node)) {
                        nodes.add(node);
                    }
                }
                sortNodes();
            }
        }
    }

    @Override
    public void release() {
        super.release();
    }

    public void moveMarkToShelf(int childPosition, BookShelfBookCategory category) {
        synchronized (nodes) {
            // The mark is taken out of its category and put at the end of the shelf list without
            // sorting.
            nodes.add(category.remove(childPosition));
        }
    }

    public void addMark(Mark mark) {
        synchronized (nodes) {
            nodes.add(mark);
        }
    }

    /** The shelf's cloud sync state (0 failed, 2 synced) that the tab reports. */
    private int cloudState;

    /** The handler of the shelf page, which gets the cells' click messages (300005, 300041). */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setCloudState(int state) {
        // Logs the old and new values before storing the new one.
        Logger.i("Bookshelf.Adapter", "setCloudState " + cloudState + " -> " + state, true);
        cloudState = state;
    }

    /** Draws the cell at the position again. */
    public void refreshItem(int position) {
        // Redraws one group cell, and only when the position lies inside the node list.
        if (position >= 0 && position < getNodeSize()) {
            notifyGroupChanged(position, 1);
        }
    }

    /** The sub dialog's category is gone: its books and selection are dropped. */
    public void clearSubNodes() {
        // The sub adapter is refreshed after the category and the mark selection are cleared, so
        // it no longer shows their contents.
        currentCategory = null;
        selectedMarks.clear();
        getSubAdapter().notifyDataSetChanged();
    }
}

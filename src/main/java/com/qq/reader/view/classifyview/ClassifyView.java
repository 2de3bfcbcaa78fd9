/*
 * Hosts a main grid of groups and a sub grid of one group's items, and runs one drag-and-drop sort
 * and merge over both. ItemTouchListener presses cells and, on a long press, calls startDrag.
 * startDrag asks the adapter, records the drag in mDragging, mDragRecyclerView, mSelectedPosition
 * and mMergePosition, then starts a platform drag. DragListener sends each location event to
 * onDragLocation, which moves, scrolls, reorders or marks a merge target, and the end event to
 * endDrag, which reports the result and resets that state. The sub grid lives in a dialog that
 * showSubDialog builds on first use and then reuses.
 */
package com.qq.reader.view.classifyview;

import android.content.ClipData;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qq.reader.view.SubDialog;
import com.qq.reader.view.classifyview.adapter.BaseMainAdapter;
import com.qq.reader.view.classifyview.adapter.BaseSubAdapter;
import com.qq.reader.view.classifyview.simple.PrimitiveSimpleAdapter;
import com.qq.reader.view.classifyview.simple.widget.CanMergeView;
import com.xx.reader.R;

/**
 * A grid of groups that can be sorted and merged by dragging: a long press lifts a cell (its drag
 * drawable follows the finger); over the middle of another cell it merges into it (the target
 * expands, the drop makes or fills a category), elsewhere over a cell it moves there. A tap on a
 * group that holds several items opens the sub dialog with a grid of its items, which can be
 * sorted the same way.
 */
public class ClassifyView extends FrameLayout {

    /** A parent that scrolls together with the classify view. */
    public interface ScrollParent {
    }

    public interface OnEditModeListener {
        void onEditModeChanged(boolean editMode, int position);
    }

    /** Each cell of the grids spans 2 of these, so a grid has 3 columns. */
    private static final int DEFAULT_SPAN_COUNT = 6;
    /**
     * Pixels scrolled on each drag-location event while the finger is in the top or bottom eighth
     * of the grid; scrolling goes on only as new location events arrive.
     */
    private static final int AUTO_SCROLL_STEP = 20;

    /**
     * Set by setAdapter and null before it; until then startDrag refuses every drag and
     * showSubDialog returns at once.
     */
    protected BaseMainAdapter mMainAdapter;
    protected BaseSubAdapter mSubAdapter;

    /**
     * Read through getmMainSpanCount and getmSubSpanCount while the constructor builds the layout
     * managers; field initializers have run by then, so the getters see 6 unless a subclass
     * overrides them.
     */
    private int mMainSpanCount = DEFAULT_SPAN_COUNT;
    private int mSubSpanCount = DEFAULT_SPAN_COUNT;

    /**
     * The main grid fills this view; the sub grid is created with it but gets a parent only when
     * showSubDialog puts it into the dialog's content.
     */
    private RecyclerView mMainRecyclerView;
    private RecyclerView mSubRecyclerView;
    /**
     * The floating copy of a lifted main-grid cell; it is hidden except during a main-grid drag.
     */
    private ImageView mDragView;
    private SubDialog mSubDialog;

    /**
     * True from a successful start until endDrag; it blocks a second startDrag and makes
     * DragListener ignore events that arrive after the drag.
     */
    private boolean mDragging;
    /**
     * The grid the current drag began in; DragListener handles drag events only for this view.
     */
    private RecyclerView mDragRecyclerView;
    /**
     * The dragged item's current adapter position; it follows the item as moves shift it.
     */
    private int mSelectedPosition = RecyclerView.NO_POSITION;
    /**
     * The main-grid cell being hovered for a merge, or NO_POSITION when no merge is pending.
     */
    private int mMergePosition = RecyclerView.NO_POSITION;

    public ClassifyView(Context context) {
        this(context, null);
    }

    public ClassifyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, so init runs once per instance, and any subclass overrides it
     * calls run before the subclass's own fields are set.
     */
    public ClassifyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Adds children in drawing order: main grid, then an optional extra container over it, then
     * the drag image on top. The sub grid only gets its layout manager and decoration here.
     */
    private void init(Context context) {
        mMainRecyclerView = new RecyclerView(context);
        mMainRecyclerView.setLayoutManager(createMainLayoutManager(context));
        RecyclerView.ItemDecoration mainDecoration = getMainItemDecoration();
        if (mainDecoration != null) {
            mMainRecyclerView.addItemDecoration(mainDecoration);
        }
        // The bottom of the grid stays scrollable above the bar that covers it.
        mMainRecyclerView.setPadding(0, 0, 0, getCompactValue());
        // Lets the last row draw inside the bottom padding, so it can scroll up out of the covered
        // area instead of being cut off at the padding edge.
        mMainRecyclerView.setClipToPadding(false);
        addView(mMainRecyclerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ViewGroup extraContainer = createExtraContainer();
        if (extraContainer != null) {
            addView(extraContainer);
        }

        mSubRecyclerView = new RecyclerView(context);
        mSubRecyclerView.setLayoutManager(createSubLayoutManager(context));
        RecyclerView.ItemDecoration subDecoration = getSubItemDecoration();
        if (subDecoration != null) {
            mSubRecyclerView.addItemDecoration(subDecoration);
        }

        mDragView = new ImageView(context);
        mDragView.setVisibility(View.GONE);
        addView(mDragView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Each grid gets its own touch listener bound to it, so a long press starts a drag in the
        // grid where it happened.
        mMainRecyclerView.addOnItemTouchListener(new ItemTouchListener(mMainRecyclerView));
        mSubRecyclerView.addOnItemTouchListener(new ItemTouchListener(mSubRecyclerView));
        // One listener serves both grids; it acts only on events for the grid that started the
        // current drag.
        DragListener dragListener = new DragListener();
        mMainRecyclerView.setOnDragListener(dragListener);
        mSubRecyclerView.setOnDragListener(dragListener);
    }

    /**
     * Takes both inner adapters from the given adapter and gives the sub adapter a back-reference,
     * which its openSubDialog uses to call showSubDialog.
     */
    public void setAdapter(PrimitiveSimpleAdapter adapter) {
        mMainAdapter = adapter.getMainAdapter();
        mSubAdapter = adapter.getSubAdapter();
        mSubAdapter.setClassifyView(this);
        final BaseMainAdapter mainAdapter = mMainAdapter;
        final BaseSubAdapter subAdapter = mSubAdapter;
        // Only a GridLayoutManager has span sizes; a different manager from an overridden create
        // method is left as it is.
        if (mMainRecyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager manager = (GridLayoutManager) mMainRecyclerView.getLayoutManager();
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Caps the adapter's span at the grid's span count, which GridLayoutManager
                    // would otherwise reject. With 6 spans, a request of 8 becomes 6, a full row.
                    return Math.min(mainAdapter.getSpanSize(manager, position), manager.getSpanCount());
                }
            });
        }
        if (mSubRecyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager manager = (GridLayoutManager) mSubRecyclerView.getLayoutManager();
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return Math.min(subAdapter.getSpanSize(manager, position), manager.getSpanCount());
                }
            });
        }
        // Set after the lookups are installed, so the first layout already uses them.
        mMainRecyclerView.setAdapter(mMainAdapter);
        mSubRecyclerView.setAdapter(mSubAdapter);
    }

    public int getmMainSpanCount() {
        return mMainSpanCount;
    }

    public int getmSubSpanCount() {
        return mSubSpanCount;
    }

    /** Height kept free under the grid's last row (a bar lies over it). */
    protected int getCompactValue() {
        // 0 by default: no extra padding under the last row.
        return 0;
    }

    protected RecyclerView.LayoutManager createMainLayoutManager(Context context) {
        return new GridLayoutManager(context, getmMainSpanCount());
    }

    protected RecyclerView.LayoutManager createSubLayoutManager(Context context) {
        return new GridLayoutManager(context, getmSubSpanCount());
    }

    /** The image of a lifted cell that follows the finger. */
    protected Drawable createDragDrawable(View view) {
        // Called only for main-grid drags; the drawable's intrinsic size becomes the floating
        // image's size.
        return new DragDrawable(view);
    }

    /** A container laid over the grid, or null. */
    protected ViewGroup createExtraContainer() {
        return null;
    }

    protected SubDialog createSubDialog() {
        // The default dialog's initViews does nothing; showSubDialog calls initViews only after
        // the content is set.
        return new SubDialog(getContext(), 0) {
            @Override
            public void initViews() {
            }
        };
    }

    protected RecyclerView.ItemDecoration getMainItemDecoration() {
        return null;
    }

    protected RecyclerView.ItemDecoration getSubItemDecoration() {
        return null;
    }

    /**
     * Called with true on a touch down over a cell, and with false on up, on cancel, or just
     * before a long press lifts the cell.
     */
    protected void updatePressedState(RecyclerView parent, View child, boolean isSelected) {
        if (child != null) {
            child.setPressed(isSelected);
        }
    }

    /**
     * The content of the sub dialog; the sub grid goes into its view with id sub_container (or
     * into the content itself).
     */
    protected View getSubContent() {
        // The default content is a bare FrameLayout, which then receives the sub grid directly.
        return new FrameLayout(getContext());
    }

    /** Opens (or refreshes) the sub dialog on the items of the group at parentPosition. */
    public void showSubDialog(int parentPosition) {
        if (mSubAdapter == null) {
            return;
        }
        // The dialog and its content are built only on the first call and then kept; later calls
        // only notify the adapter and show the dialog again if it is hidden.
        if (mSubDialog == null) {
            SubDialog dialog = createSubDialog();
            View content = getSubContent();
            View container = content.findViewById(R.id.sub_container);
            // The sub grid goes into the sub_container view if that is a ViewGroup, otherwise into
            // the content if that is a ViewGroup; if neither, the sub grid itself becomes the
            // dialog's content.
            ViewGroup subContainer = container instanceof ViewGroup ? (ViewGroup) container
                    : (content instanceof ViewGroup ? (ViewGroup) content : null);
            // A view can have only one parent, so the sub grid is detached from any earlier parent
            // before it is added.
            if (mSubRecyclerView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mSubRecyclerView.getParent()).removeView(mSubRecyclerView);
            }
            if (subContainer != null) {
                subContainer.addView(mSubRecyclerView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                dialog.setContentView(content);
            } else {
                dialog.setContentView(mSubRecyclerView);
            }
            // Runs after setContentView, so initViews can find views in the content.
            dialog.initViews();
            mSubDialog = dialog;
        }
        // The adapter hears of the group on every call, before show, even when the dialog is
        // already open.
        mSubAdapter.onSubDialogShow(mSubDialog, parentPosition);
        if (!mSubDialog.isShowing()) {
            mSubDialog.show();
        }
    }

    /**
     * Depth-first search: the view itself, then each child's subtree in order; it returns the
     * first CanMergeView found, or null.
     */
    private static CanMergeView findMergeView(View view) {
        if (view instanceof CanMergeView) {
            return (CanMergeView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                CanMergeView found = findMergeView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Refuses while a drag is running, when the cell has no adapter position yet, or when the
     * adapter's canDragItem says no.
     */
    private void startDrag(RecyclerView recyclerView, View child) {
        if (mDragging) {
            return;
        }
        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        boolean main = recyclerView == mMainRecyclerView;
        if (main) {
            if (mMainAdapter == null || !mMainAdapter.canDragItem(position)) {
                return;
            }
            // In the main grid the long-click hook fires only after canDragItem passes, and before
            // any drag state is set.
            mMainAdapter.onItemLongClick(holder, position);
        } else if (mSubAdapter == null || !mSubAdapter.canDragItem(position)) {
            return;
        }
        // The state is recorded before startDragAndDrop, so DragListener already accepts the new
        // drag's events.
        mDragging = true;
        mDragRecyclerView = recyclerView;
        mSelectedPosition = position;
        mMergePosition = RecyclerView.NO_POSITION;

        View.DragShadowBuilder shadowBuilder;
        if (main) {
            // The lifted cell is drawn over the grid by this view; the platform's shadow is blank.
            Drawable drawable = createDragDrawable(child);
            mDragView.setImageDrawable(drawable);
            // The image view takes the drawable's intrinsic size, so the copy appears at the
            // drawable's own size.
            ViewGroup.LayoutParams params = mDragView.getLayoutParams();
            params.width = drawable.getIntrinsicWidth();
            params.height = drawable.getIntrinsicHeight();
            mDragView.setLayoutParams(params);
            // The image starts exactly over the lifted cell: the cell's offset in the grid plus
            // the grid's offset in this view.
            mDragView.setX(recyclerView.getLeft() + child.getLeft());
            mDragView.setY(recyclerView.getTop() + child.getTop());
            mDragView.setVisibility(View.VISIBLE);
            // Raises the image above the extra container, which was added after it only when one
            // exists.
            mDragView.bringToFront();
            shadowBuilder = new ClassifyDragShadowBuilder();
            mMainAdapter.onDragStart(holder, position);
        } else {
            // The sub grid lies in the dialog's window: the platform draws the lifted item.
            shadowBuilder = new View.DragShadowBuilder(child);
            mSubAdapter.onDragStart(holder, position);
        }
        // The clip carries the start position as text; DragListener works from the recorded
        // fields, not from the clip.
        ClipData data = ClipData.newPlainText("classify", String.valueOf(position));
        // When the platform refuses the drag, endDrag hides the image and resets the state
        // recorded above.
        if (!child.startDragAndDrop(data, shadowBuilder, null, 0)) {
            endDrag();
        }
    }

    /**
     * Undoes a pending merge hover. It collapses the target's merge view if that cell is on
     * screen, clears mMergePosition and reports onMergeCancel for the dragged cell. With no merge
     * pending it does nothing, so it can run on every location event.
     */
    private void cancelMerge(RecyclerView recyclerView) {
        if (mMergePosition == RecyclerView.NO_POSITION) {
            return;
        }
        RecyclerView.ViewHolder target = recyclerView.findViewHolderForAdapterPosition(mMergePosition);
        if (target != null) {
            CanMergeView mergeView = findMergeView(target.itemView);
            if (mergeView != null) {
                mergeView.collapse();
            }
        }
        mMergePosition = RecyclerView.NO_POSITION;
        RecyclerView.ViewHolder selected = recyclerView.findViewHolderForAdapterPosition(mSelectedPosition);
        if (selected != null) {
            mMainAdapter.onMergeCancel(selected, mSelectedPosition);
        }
    }

    /**
     * Handles one finger position, with x and y in the grid's own coordinates.
     */
    private void onDragLocation(RecyclerView recyclerView, float x, float y) {
        boolean main = recyclerView == mMainRecyclerView;
        if (main) {
            // Centers the floating image on the finger; only the main grid has one.
            mDragView.setX(recyclerView.getLeft() + x - mDragView.getWidth() / 2f);
            mDragView.setY(recyclerView.getTop() + y - mDragView.getHeight() / 2f);
        }
        // Edge zone is an eighth of the grid's height: for an 800-pixel grid it is 100, so y below
        // 100 scrolls up 20 pixels and y above 700 scrolls down 20.
        int edge = recyclerView.getHeight() / 8;
        if (y < edge) {
            recyclerView.scrollBy(0, -AUTO_SCROLL_STEP);
        } else if (y > recyclerView.getHeight() - edge) {
            recyclerView.scrollBy(0, AUTO_SCROLL_STEP);
        }

        View target = recyclerView.findChildViewUnder(x, y);
        int targetPosition = target == null ? RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(target);
        // Over a gap, outside every cell or over the dragged cell itself, a merge hover ends and
        // nothing else happens.
        if (targetPosition == RecyclerView.NO_POSITION || targetPosition == mSelectedPosition) {
            if (main) {
                cancelMerge(recyclerView);
            }
            return;
        }
        // The sub grid only reorders: the item goes to the cell under the finger and the selection
        // follows it.
        if (!main) {
            mSubAdapter.onMove(mSelectedPosition, targetPosition);
            mSelectedPosition = targetPosition;
            return;
        }
        // The merge zone is the middle half of the target in each direction; in a 200 by 240 cell,
        // x must lie between 50 and 150 and y between 60 and 180.
        float cellX = x - target.getX();
        float cellY = y - target.getY();
        boolean overMiddle = cellX > target.getWidth() / 4f && cellX < target.getWidth() * 3 / 4f
                && cellY > target.getHeight() / 4f && cellY < target.getHeight() * 3 / 4f;
        if (overMiddle && mMainAdapter.canMergeItem(mSelectedPosition, targetPosition)) {
            // Staying over the same target changes nothing. A new target first ends the old hover,
            // then is recorded; the adapter hears onMergeStart for the dragged cell and the
            // target's merge view expands.
            if (mMergePosition != targetPosition) {
                cancelMerge(recyclerView);
                mMergePosition = targetPosition;
                RecyclerView.ViewHolder selected = recyclerView.findViewHolderForAdapterPosition(mSelectedPosition);
                if (selected != null) {
                    mMainAdapter.onMergeStart(selected, mSelectedPosition);
                }
                CanMergeView mergeView = findMergeView(target);
                if (mergeView != null) {
                    mergeView.expand();
                }
            }
            return;
        }
        // Outside the middle zone any hover ends, and the item moves only if canMoveTo allows it;
        // its position then becomes the target's.
        cancelMerge(recyclerView);
        if (mMainAdapter.canMoveTo(mSelectedPosition, targetPosition)) {
            mMainAdapter.onMove(mSelectedPosition, targetPosition);
            mSelectedPosition = targetPosition;
        }
    }

    /**
     * Runs its body only once per drag, on ACTION_DRAG_ENDED or when the drag fails to start. Main
     * grid: onDragEnd, then, if a target was hovered, the target collapses and onMerged reports
     * the dragged and target positions. Sub grid: only onDragEnd.
     */
    private void endDrag() {
        if (!mDragging) {
            return;
        }
        mDragging = false;
        RecyclerView recyclerView = mDragRecyclerView;
        // Cleared before the callbacks, so DragListener ignores any event that arrives while they
        // run.
        mDragRecyclerView = null;
        mDragView.setVisibility(View.GONE);
        mDragView.setImageDrawable(null);
        // Null when the dragged cell is off screen; onDragEnd is then skipped, but a pending merge
        // is still reported.
        RecyclerView.ViewHolder selected = recyclerView.findViewHolderForAdapterPosition(mSelectedPosition);
        if (recyclerView == mMainRecyclerView) {
            // The field is cleared at once and the local copy drives the merge, so nothing later
            // sees a stale target.
            int mergePosition = mMergePosition;
            mMergePosition = RecyclerView.NO_POSITION;
            if (selected != null) {
                mMainAdapter.onDragEnd(selected, mSelectedPosition);
            }
            if (mergePosition != RecyclerView.NO_POSITION) {
                RecyclerView.ViewHolder target = recyclerView.findViewHolderForAdapterPosition(mergePosition);
                if (target != null) {
                    CanMergeView mergeView = findMergeView(target.itemView);
                    if (mergeView != null) {
                        mergeView.collapse();
                    }
                }
                mMainAdapter.onMerged(mSelectedPosition, mergePosition);
            }
        } else if (selected != null) {
            mSubAdapter.onDragEnd(selected, mSelectedPosition);
        }
        // Reset last because onMerged above still needs the dragged position.
        mSelectedPosition = RecyclerView.NO_POSITION;
    }

    /**
     * Accepts every action of the grid that started the current drag, including
     * ACTION_DRAG_STARTED, so that grid keeps receiving the drag's events; events for any other
     * view are refused.
     */
    private class DragListener implements View.OnDragListener {
        @Override
        public boolean onDrag(View v, DragEvent event) {
            if (!mDragging || v != mDragRecyclerView) {
                return false;
            }
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_LOCATION:
                    onDragLocation(mDragRecyclerView, event.getX(), event.getY());
                    return true;
                case DragEvent.ACTION_DRAG_ENDED:
                    endDrag();
                    return true;
                default:
                    return true;
            }
        }
    }

    /** Shows a cell pressed while the finger is on it and lifts it on a long press. */
    private class ItemTouchListener extends RecyclerView.SimpleOnItemTouchListener {
        private final RecyclerView recyclerView;
        private final GestureDetector detector;
        /**
         * The cell shown pressed since the last down, or null.
         */
        private View pressedChild;

        ItemTouchListener(final RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
            // The detector handles only long presses; onInterceptTouchEvent feeds it every event.
            detector = new GestureDetector(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public void onLongPress(MotionEvent e) {
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null) {
                        // Clears the pressed look before startDrag, so the cell is no longer shown
                        // pressed when the drag begins.
                        releasePressed();
                        startDrag(recyclerView, child);
                    }
                }
            });
        }

        private void releasePressed() {
            if (pressedChild != null) {
                updatePressedState(recyclerView, pressedChild, false);
                pressedChild = null;
            }
        }

        @Override
        public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            // Every event goes to the detector first so it can time the long press. Returning
            // false never takes the gesture from the grid, so scrolling and clicks keep working.
            detector.onTouchEvent(e);
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Null when the down lands between cells.
                    pressedChild = rv.findChildViewUnder(e.getX(), e.getY());
                    if (pressedChild != null) {
                        updatePressedState(rv, pressedChild, true);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    releasePressed();
                    break;
                default:
                    break;
            }
            return false;
        }
    }
}

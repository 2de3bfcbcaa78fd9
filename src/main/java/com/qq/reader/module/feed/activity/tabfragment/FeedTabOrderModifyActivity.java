/*
 * Lets the user view and reorder the preloaded feed tabs of the location passed in the intent,
 * shown in a three-column grid. Outside edit mode, tapping a tab records its id and finishes. The
 * right header button, the adapter's canDrag check and a drag start all set the shared editMode
 * flag, and every rebind styles the cells from that flag. When canDrag runs outside edit mode, it
 * stores pendingDragPosition and rebinds; bindView then posts a StartDragRun that starts the drag
 * once the rebound holder is back in the list. Leaving edit mode with the button persists a
 * changed order. finish compares the joined tab ids with the snapshot from initData and returns
 * either RESULT_OK with new order, old order and chosen id, or RESULT_CANCELED.
 */
package com.qq.reader.module.feed.activity.tabfragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.module.feed.loader.FeedTabInfoHandler;
import com.qq.reader.module.feed.loader.FeedTabInfoPreloadManager;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.ProgressDialogHelper;
import com.qq.reader.view.recyclerview.BaseRecyclerAdapter;
import com.qq.reader.view.recyclerview.BaseRecyclerViewHolder;
import com.qq.reader.view.recyclerview.BorderViewGroup;
import com.qq.reader.view.recyclerview.IBindViewHolder;
import com.qq.reader.view.recyclerview.SimpleItemTouchHelperCallback;
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.rdm.RDM;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedTabOrderModifyActivity extends ReaderBaseActivity implements View.OnClickListener {
    /**
     * Keys of the result extras; finish and the intent lookups write the same strings as literals,
     * so a change here must be mirrored there.
     */
    public static final String CHECK_ID = "check_id";
    public static final String LOCATION = "location";
    public static final String NEW_ORDER = "new_order";
    public static final String OLD_ORDER = "old_order";
    private BaseRecyclerAdapter<FeedTabInfo> adapter;
    /**
     * Tab ids joined by the handler when initData runs; saveOrder compares the current join
     * against it to tell whether the order changed.
     */
    private String initialOrder;
    private ItemTouchHelper itemTouchHelper;
    /**
     * Read from the intent's "location" extra in onCreate; it selects the preloaded tabs and the
     * handler, and only "feed" sends the statistics events.
     */
    public String location;
    /**
     * Joined ids at creation, returned as the old_order extra; computed before onCreate's null
     * check, unlike initialOrder.
     */
    private String oldOrder;
    /**
     * Set only when the right button ends edit mode; finish reports a new order only after this.
     */
    private boolean orderChanged;
    /**
     * Id of the tab tapped outside edit mode; a non-empty value alone makes finish return
     * RESULT_OK.
     */
    private String selectedTabId;
    private List<FeedTabInfo> tabList;
    private FeedTabInfoHandler tabInfoHandler;
    private RecyclerView recyclerView;
    private TextView editingStateView;
    private TextView rightButton;
    private TextView titleView;

    /**
     * Shared by canDrag, bindView, the drag callbacks and the right button; each rebind restyles
     * the cells from it.
     */
    private boolean editMode = false;
    /**
     * Adapter position whose rebind must start a drag, or -1 for none; set by canDrag and cleared
     * by bindView.
     */
    private int pendingDragPosition = -1;
    /**
     * Bound to the looper of the thread that constructs the activity; it carries only StartDragRun
     * posts, so bindView can clear it wholesale.
     */
    private final Handler delayHandler = new Handler();

    class TabOrderAdapter extends BaseRecyclerAdapter<FeedTabInfo> {
        TabOrderAdapter(Context context, int layoutId, IBindViewHolder bindViewHolder) {
            super(context, layoutId, bindViewHolder);
        }

        @Override
        public boolean canDrag(int position) {
            // Dragging is refused only for an in-range tab whose isAtBegin is true; a null list or
            // an out-of-range position answers true.
            if (FeedTabOrderModifyActivity.this.editMode) {
                return FeedTabOrderModifyActivity.this.tabList == null || FeedTabOrderModifyActivity.this.tabList.size() <= position || position < 0 || !FeedTabOrderModifyActivity.this.tabList.get(position).isAtBegin();
            }
            // The first long press only switches into edit mode; dragging starts after the rebind
            FeedTabOrderModifyActivity.this.editMode = true;
            // bindView picks this up when it rebinds this position, and posts StartDragRun for
            // that holder.
            FeedTabOrderModifyActivity.this.pendingDragPosition = position;
            FeedTabOrderModifyActivity.this.rightButton.setText("完成");
            FeedTabOrderModifyActivity.this.editingStateView.setVisibility(View.VISIBLE);
            // The full rebind restyles every cell for edit mode and is what triggers the pending
            // drag.
            FeedTabOrderModifyActivity.this.adapter.notifyDataSetChanged();
            return false;
        }
    }

    /**
     * Retries ItemTouchHelper.startDrag until the holder's view is a child of the list again. With
     * 5 retries and 250 ms, as bindView posts it, checks run at 0, 250, 500, 750 and 1000 ms; a
     * sixth run at 1250 ms finds retries at 0 and does nothing.
     */
    private class StartDragRun implements Runnable {
        private RecyclerView.ViewHolder holder;
        private long delayMs;
        /**
         * The only constructor always overwrites this starting value.
         */
        private int retries = 3;

        public StartDragRun(int retries, RecyclerView.ViewHolder holder, long delayMs) {
            this.retries = retries;
            this.holder = holder;
            this.delayMs = delayMs;
        }

        @Override
        public void run() {
            if (this.retries > 0) {
                // Retry until the holder is attached to the list again
                if (this.holder.itemView.getParent() != FeedTabOrderModifyActivity.this.recyclerView) {
                    FeedTabOrderModifyActivity.this.delayHandler.postDelayed(this, this.delayMs);
                } else {
                    FeedTabOrderModifyActivity.this.itemTouchHelper.startDrag(this.holder);
                }
            }
            // Counts down on every run; once it reaches 0 the runnable stops reposting itself.
            this.retries--;
        }
    }

    /**
     * Needs both adapter and tabInfoHandler to exist; the ids are snapshotted before the list is
     * handed to the adapter.
     */
    private void initData() {
        this.initialOrder = this.tabInfoHandler.joinTabIds(this.tabList);
        this.adapter.setData(this.tabList);
    }

    /**
     * Builds the header, the grid adapter with its binding logic, the drag helper and the button
     * handlers; editingStateView is looked up last, and only the callbacks that run later use it.
     */
    private void initView() {
        TextView title = (TextView) findViewById(R.id.profile_header_title);
        this.titleView = title;
        title.setText("全部频道");
        this.recyclerView = (RecyclerView) findViewById(com.xx.pay.R.id.recycler);
        TextView right = (TextView) findViewById(com.xx.pay.R.id.profile_header_right_button);
        this.rightButton = right;
        right.setVisibility(View.VISIBLE);
        this.rightButton.setText("调整排序");
        // Border color for every cell while in edit mode; outside it the border color is 0.
        final int color = getResources().getColor(com.xx.pay.R.color.common_color_gray100);
        this.adapter = new TabOrderAdapter(this, R.layout.tab_order_modify_item_layout, new IBindViewHolder<FeedTabInfo>() {
            @Override
            public void onViewCreated(View view, int parentWidth) {
                BorderViewGroup borderViewGroup = (BorderViewGroup) view.findViewById(R.id.borderViewGroup);
                // Makes each cell as tall as a third of the passed width, matching the three grid
                // columns: a width of 1080 gives 360.
                borderViewGroup.getLayoutParams().height = parentWidth / 3;
                borderViewGroup.requestLayout();
            }

            @Override
            public void bindView(final BaseRecyclerViewHolder baseRecyclerViewHolder, final FeedTabInfo feedTabInfo, final int position) {
                TextView titleText = (TextView) baseRecyclerViewHolder.getView(R.id.title);
                titleText.setText(feedTabInfo.getTitle());
                BorderViewGroup borderViewGroup = (BorderViewGroup) baseRecyclerViewHolder.getView(R.id.borderViewGroup);
                // Edge borders come from the cell's position, with the same column count of 3 as
                // the GridLayoutManager.
                borderViewGroup.setEdgeBorder(position, 3, 1);
                View dragButton = baseRecyclerViewHolder.getView(R.id.drag_btn);
                dragButton.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // 0 is MotionEvent.ACTION_DOWN, so the drag starts as soon as the handle
                        // is pressed; returning false leaves the event unconsumed.
                        if (motionEvent.getAction() == 0) {
                            FeedTabOrderModifyActivity.this.itemTouchHelper.startDrag(baseRecyclerViewHolder);
                        }
                        return false;
                    }
                });
                // Both branches set border, alpha and handle visibility, because recycled holders
                // keep the values of the tab they last showed.
                if (FeedTabOrderModifyActivity.this.editMode) {
                    borderViewGroup.setBorderColor(color);
                    // Tabs flagged isAtBegin are shown at half alpha without a handle, matching
                    // canDrag's refusal to move them.
                    if (feedTabInfo.isAtBegin()) {
                        baseRecyclerViewHolder.getView(R.id.tab_icon).setAlpha(0.5f);
                        titleText.setAlpha(0.5f);
                        dragButton.setVisibility(View.GONE);
                    } else {
                        baseRecyclerViewHolder.getView(R.id.tab_icon).setAlpha(1.0f);
                        titleText.setAlpha(1.0f);
                        dragButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    borderViewGroup.setBorderColor(0);
                    baseRecyclerViewHolder.getView(R.id.tab_icon).setAlpha(1.0f);
                    titleText.setAlpha(1.0f);
                    dragButton.setVisibility(View.GONE);
                }
                ImageView imageView = (ImageView) baseRecyclerViewHolder.getView(R.id.tab_icon);
                String iconUrl = feedTabInfo.getIconUrl();
                // A remote icon wins; otherwise the local map is looked up by tab id, and a
                // missing or zero entry falls back to tab_gift.
                if (!TextUtils.isEmpty(iconUrl)) {
                    YWImageLoader.loadImage(imageView, iconUrl, YWImageOptionUtil.getInstance().translucentPlaceholderConfig());
                } else {
                    Integer iconResId = FeedTabInfoConstants.LocalId.localIconResIds.get(feedTabInfo.getId());
                    if (iconResId == null || iconResId.intValue() == 0) {
                        imageView.setImageResource(R.drawable.tab_gift);
                    } else {
                        imageView.setImageResource(iconResId.intValue());
                    }
                }
                borderViewGroup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // In edit mode a tap is only tracked and does not choose a tab.
                        if (FeedTabOrderModifyActivity.this.editMode) {
                            EventTrackAgent.onClick(view);
                            return;
                        }
                        // Recording the id before finish makes finish return RESULT_OK with it as
                        // check_id.
                        FeedTabOrderModifyActivity.this.selectedTabId = feedTabInfo.id;
                        FeedTabOrderModifyActivity.this.finish();
                        EventTrackAgent.onClick(view);
                    }
                });
                // Only the holder bound at the position stored by canDrag starts the deferred
                // drag. Clearing the field first stops later rebinds from starting it again, and
                // clearing the handler drops any earlier StartDragRun.
                if (FeedTabOrderModifyActivity.this.pendingDragPosition != -1 && position == FeedTabOrderModifyActivity.this.pendingDragPosition) {
                    FeedTabOrderModifyActivity.this.pendingDragPosition = -1;
                    FeedTabOrderModifyActivity.this.delayHandler.removeCallbacksAndMessages(null);
                    FeedTabOrderModifyActivity.this.delayHandler.post(new StartDragRun(5, baseRecyclerViewHolder, 250L));
                }
            }
        });
        this.recyclerView.setAdapter(this.adapter);
        this.recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        // Drag gestures go through SimpleItemTouchHelperCallback over the adapter; the listener
        // below handles the visuals and the edit flag.
        this.itemTouchHelper = new ItemTouchHelper(new SimpleItemTouchHelperCallback(this.adapter, new SimpleItemTouchHelperCallback.OnItemGestureListener() {
            @Override
            public void onDragStart(RecyclerView.ViewHolder viewHolder) {
                ((BorderViewGroup) ((BaseRecyclerViewHolder) viewHolder).getView(R.id.borderViewGroup)).setOnDrag(true);
                FeedTabOrderModifyActivity.this.editMode = true;
                FeedTabOrderModifyActivity.this.updateEditButton(true);
                // Grows the dragged cell to 110 % over 200 ms; onDragEnd plays the reverse.
                ObjectAnimator scaleX = ObjectAnimator.ofFloat(viewHolder.itemView, "scaleX", 1.0f, 1.1f);
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(viewHolder.itemView, "scaleY", 1.0f, 1.1f);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(scaleX, scaleY);
                animatorSet.setDuration(200L);
                animatorSet.setInterpolator(new DecelerateInterpolator());
                animatorSet.start();
            }

            @Override
            public void onDragEnd(RecyclerView.ViewHolder viewHolder) {
                ((BorderViewGroup) ((BaseRecyclerViewHolder) viewHolder).getView(R.id.borderViewGroup)).setOnDrag(false);
                // Positions have shifted, so every attached cell recomputes its edge borders from
                // its current adapter position.
                int childCount = FeedTabOrderModifyActivity.this.recyclerView.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View childAt = FeedTabOrderModifyActivity.this.recyclerView.getChildAt(i);
                    BaseRecyclerViewHolder baseRecyclerViewHolder = (BaseRecyclerViewHolder) FeedTabOrderModifyActivity.this.recyclerView.getChildViewHolder(childAt);
                    ((BorderViewGroup) baseRecyclerViewHolder.getView(R.id.borderViewGroup)).setEdgeBorder(baseRecyclerViewHolder.getAdapterPosition(), 3, 1);
                }
                ObjectAnimator scaleX = ObjectAnimator.ofFloat(viewHolder.itemView, "scaleX", 1.1f, 1.0f);
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(viewHolder.itemView, "scaleY", 1.1f, 1.0f);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(scaleX, scaleY);
                animatorSet.setDuration(200L);
                animatorSet.setInterpolator(new DecelerateInterpolator());
                animatorSet.start();
            }

            @Override
            public void onItemMoved(RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // The same refresh runs on every move, so the borders follow the cells while the
                // drag is still in progress.
                int childCount = FeedTabOrderModifyActivity.this.recyclerView.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    BaseRecyclerViewHolder baseRecyclerViewHolder = (BaseRecyclerViewHolder) FeedTabOrderModifyActivity.this.recyclerView.getChildViewHolder(FeedTabOrderModifyActivity.this.recyclerView.getChildAt(i));
                    ((BorderViewGroup) baseRecyclerViewHolder.getView(R.id.borderViewGroup)).setEdgeBorder(baseRecyclerViewHolder.getAdapterPosition(), 3, 1);
                }
            }

            @Override
            public void onItemSwiped(RecyclerView.ViewHolder viewHolder) {
            }
        }));
        this.itemTouchHelper.attachToRecyclerView(this.recyclerView);
        this.rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FeedTabOrderModifyActivity activity = FeedTabOrderModifyActivity.this;
                // Toggles editMode; the branch below handles the new state.
                boolean editing = !activity.editMode;
                activity.editMode = editing;
                if (!editing) {
                    // Leaving edit mode persists a changed order when a location was passed, and
                    // orderChanged lets finish report it. The flag is set even when nothing moved,
                    // since finish checks saveOrder again.
                    FeedTabOrderModifyActivity.this.saveOrder(true);
                    FeedTabOrderModifyActivity.this.orderChanged = true;
                    FeedTabOrderModifyActivity.this.editingStateView.setVisibility(View.INVISIBLE);
                    // Statistics are sent only for the "feed" location, and any exception from
                    // building or sending them is ignored.
                    try {
                        if ("feed".equals(FeedTabOrderModifyActivity.this.location)) {
                            HashMap map = new HashMap();
                            map.put("pn", "pn_featured");
                            map.put("pdid", "pn_featured_list");
                            map.put("uiname", "arrange");
                            // The event carries the order just confirmed, as joined tab ids.
                            map.put("param", FeedTabOrderModifyActivity.this.tabInfoHandler.joinTabIds(FeedTabOrderModifyActivity.this.tabList));
                            RDM.stat("event_Z707", map, ReaderApplication.getApplicationImp());
                        }
                    } catch (Exception ignored) {
                    }
                } else {
                    FeedTabOrderModifyActivity.this.editingStateView.setVisibility(View.VISIBLE);
                    try {
                        if ("feed".equals(FeedTabOrderModifyActivity.this.location)) {
                            HashMap map = new HashMap();
                            map.put("pn", "pn_featured");
                            map.put("pdid", "pn_featured_list");
                            map.put("uiname", "rearrange");
                            RDM.stat("event_Z706", map, ReaderApplication.getApplicationImp());
                        }
                    } catch (Exception ignored) {
                    }
                }
                FeedTabOrderModifyActivity current = FeedTabOrderModifyActivity.this;
                current.updateEditButton(current.editMode);
                // Rebinding every cell applies or removes the edit styling.
                FeedTabOrderModifyActivity.this.adapter.notifyDataSetChanged();
                EventTrackAgent.onClick(view);
            }
        });
        // The back arrow is handled by onClick, which goes through finish.
        findViewById(com.qq.reader.ad.R.id.profile_header_left_back).setOnClickListener(this);
        TextView editingState = (TextView) findViewById(R.id.editing_state);
        this.editingStateView = editingState;
        // Hidden until edit mode starts; canDrag and the right button make it visible.
        editingState.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns whether the order differs from the initial one; persists it when requested and a location is set.
     */
    private boolean saveOrder(boolean persist) {
        if (this.tabInfoHandler.joinTabIds(this.tabList).equals(this.initialOrder)) {
            return false;
        }
        // The location is read again from the intent extra rather than the field; with persist
        // false, as finish calls it, nothing is saved.
        if (persist && !TextUtils.isEmpty(getIntent().getStringExtra("location"))) {
            this.tabInfoHandler.saveTabOrder(this.tabList);
        }
        return true;
    }

    private void updateEditButton(boolean editing) {
        if (editing) {
            this.rightButton.setText("完成");
        } else {
            this.rightButton.setText("调整排序");
        }
    }

    @Override
    public void finish() {
        // RESULT_OK (-1) needs either a confirmed, differing order or a tapped tab. If a drag is
        // never confirmed with the right button, orderChanged stays false, so backing out returns
        // RESULT_CANCELED (0). onCreate's early finish also ends here with both conditions false.
        if ((this.orderChanged && saveOrder(false)) || !TextUtils.isEmpty(this.selectedTabId)) {
            Intent intent = new Intent();
            intent.putExtra("new_order", this.tabInfoHandler.joinTabIds(this.tabList));
            intent.putExtra("old_order", this.oldOrder);
            intent.putExtra("check_id", this.selectedTabId);
            setResult(-1, intent);
        } else {
            setResult(0);
        }
        super.finish();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == com.qq.reader.ad.R.id.profile_header_left_back) {
            finish();
        }
        EventTrackAgent.onClick(view);
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.tab_order_modify_activity_layout);
        // initView must come first so the adapter and views exist before initData fills them.
        initView();
        this.location = getIntent().getStringExtra("location");
        List<FeedTabInfo> preloadedTabs = FeedTabInfoPreloadManager.getInstance().getPreloadedTabs(this.location);
        this.tabList = preloadedTabs;
        // The handler is created before any joinTabIds call, which initData and finish both rely
        // on.
        FeedTabInfoHandler feedTabInfoHandler = new FeedTabInfoHandler(this.mHandler, this.location, FeedTabInfoHandler.createDefaultParser());
        this.tabInfoHandler = feedTabInfoHandler;
        this.oldOrder = feedTabInfoHandler.joinTabIds(this.tabList);
        if (this.tabList != null) {
            initData();
        } else {
            // With no preloaded tabs the screen closes at once with RESULT_CANCELED.
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Page-view statistic for the "feed" location on each resume; failures are swallowed.
            if ("feed".equals(this.location)) {
                HashMap map = new HashMap();
                map.put("pn", "pn_featured");
                map.put("pdid", "pn_featured_list");
                RDM.stat("event_Z705", map, ReaderApplication.getApplicationImp());
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onUserInteraction() {
        // Forwards the interaction to SilentCallMonitor before the default handling.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }

    @Override
    public void showProgress(@StringRes int resId) {
        // Progress dialogs go through ProgressDialogHelper with the given string resource.
        ProgressDialogHelper.show(this, resId);
    }
}

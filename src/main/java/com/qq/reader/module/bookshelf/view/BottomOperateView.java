/*
 * Bottom action bar for a multi-select edit mode, driven by a shared ObseravableArrayList of
 * checked bookshelf nodes. setCheckedNode stores that list, registers the view as its size
 * listener and refreshes at once; every later size change runs refreshButtons again, which sets
 * each button's enabled state and label and recomputes the allFixedAtTop and allPrivate flags.
 * Clicks hand the same list, or its first node, plus those flags to a BottomViewOperateListener,
 * so setCheckedNode and a listener must both be set before any button has an effect. Statistics
 * collectors read groupMode when they collect, so changing it later through setSubType still
 * changes the reported ids.
 */
package com.qq.reader.module.bookshelf.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.qq.reader.common.utils.NightModeUtil;
import com.qq.reader.module.bookshelf.ObseravableArrayList;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.data.model.DefaultItemStat;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;
import com.qq.reader.view.IComponentData;
import com.xx.reader.R;
import com.xx.reader.bookshelf.model.BookShelfBookCategory;
import com.xx.reader.bookshelf.model.BookShelfNode;
import com.xx.reader.bookshelf.model.Mark;

import java.util.Iterator;
import java.util.List;

public class BottomOperateView extends HookRelativeLayout implements View.OnClickListener, ObseravableArrayList.OnSizeChangedListener {
    private Context context;
    private View detailContainer;
    private View bottomContainer;
    private TextView titleView;
    private TextView detailView;
    private ImageView shareView;
    private ImageView similarBookView;
    private TextView setTopView;
    private TextView setPrivateView;
    private TextView categoryToView;
    private TextView deleteView;
    private View lineAfterSetTop;
    private View lineAfterPrivate;
    private View lineAfterCategory;
    private View lineHorizontal;
    private BottomViewOperateListener operateListener;
    private ObseravableArrayList<BookShelfNode> checkedNodes;
    /**
     * These three flags start true and are reset to true on each refresh of a non-empty selection;
     * an empty selection leaves their last values in place.
     */
    private boolean allFixedAtTop = true;
    private boolean allPrivate = true;
    private boolean allLocalBooks = true;
    /**
     * Read by the statistics collectors at collect time, not at bind time.
     */
    private boolean groupMode = false;


    public interface BottomViewOperateListener {

        void onCategoryTo(List<BookShelfNode> selectBooks);

        void onSetTop(List<BookShelfNode> selectBooks, boolean isAllFixedAtTop);

        void onSetPrivate(List<BookShelfNode> selectBooks, boolean isAllPrivate);

        void onDelete(List<BookShelfNode> selectBooks);

        void onShare(Mark bookShelfBook);

        void onDetail(Mark bookShelfBook);

        void onSimilarBook(Mark bookShelfBook);
    }

    public BottomOperateView(Context context, boolean groupMode) {
        this(context, null);
        // Assigned after this(context, null) has already bound statistics; this works because the
        // collectors look up groupMode only when they run.
        this.groupMode = groupMode;
    }

    public BottomOperateView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomOperateView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Inflates with attachToRoot true so that init's findViewById calls can find the children
        // under this view.
        LayoutInflater.from(context).inflate(R.layout.bookshelf_bottom_operate_view_layout, this, true);
        init();
        bindStatistics();
    }

    private void init() {
        detailContainer = findViewById(R.id.rl_single_book_detail);
        bottomContainer = findViewById(R.id.ll_bottom_view);
        titleView = findViewById(R.id.tv_title);
        detailView = findViewById(R.id.tv_detail);
        shareView = findViewById(R.id.iv_share);
        similarBookView = findViewById(R.id.iv_similar_book);
        setTopView = findViewById(R.id.tv_bottom_set_top);
        setPrivateView = findViewById(R.id.tv_bottom_set_private);
        categoryToView = findViewById(R.id.tv_bottom_category_to);
        deleteView = findViewById(R.id.tv_bottom_delete);
        lineAfterSetTop = findViewById(R.id.line_after_set_top);
        lineAfterPrivate = findViewById(R.id.line_after_private);
        lineAfterCategory = findViewById(R.id.line_after_category);
        lineHorizontal = findViewById(R.id.line_horizontal);
        // The detail row only reports the click for tracking and never reaches the operate
        // listener; only the tv_detail text inside it does.
        detailContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                EventTrackAgent.onClick(view);
            }
        });
        detailView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        similarBookView.setOnClickListener(this);
        setTopView.setOnClickListener(this);
        setPrivateView.setOnClickListener(this);
        categoryToView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
    }

    private void bindStatistics() {
        // Page id is group_books when the bar edits a group and bookshelf_edit on the main shelf.
        StatisticsBinder.bindPageStatistical(this, new DefaultItemStat() {
            @Override
            public void collect(DataSet dataSet) {
                super.collect(dataSet);
                if (groupMode) {
                    dataSet.put("pdid", "group_books");
                } else {
                    dataSet.put("pdid", "bookshelf_edit");
                }
            }
        });

        StatisticsBinder.bindStatistical(setTopView, new IComponentData() {
            @Override
            public void collect(DataSet data) {
                data.setData("x2", "3");
                // Reads the label when data is collected, so it reports whichever of the pin or
                // unpin texts refreshButtons last set.
                data.setData("x5", "{text:" + setTopView.getText().toString() + "}");
                data.setData("did", "top");
                data.setData("dt", "button");
            }
        });
        StatisticsBinder.bindStatistical(categoryToView, new IComponentData() {
            @Override
            public void collect(DataSet data) {
                if (groupMode) {
                    data.setData("did", "move_to");
                } else {
                    data.setData("did", "group_to");
                }
                data.setData("x2", "3");
                data.setData("dt", "button");
            }
        });
        StatisticsBinder.bindStatistical(deleteView, new IComponentData() {
            @Override
            public void collect(DataSet data) {
                // Delete also sets its own pdid, chosen the same way as the page-level value.
                data.setData("pdid", groupMode ? "group_books" : "bookshelf_edit");
                data.setData("x2", "3");
                data.setData("did", "delete");
                data.setData("dt", "button");
            }
        });
    }

    @Deprecated
    protected void onStateRefresh() {

    }

    /**
     * Does nothing until setCheckedNode has supplied a list. With zero checked nodes every action
     * is disabled; otherwise the flags are recomputed and the delete label shows a book count.
     */
    public void refreshButtons() {
        if (checkedNodes != null) {
            if (checkedNodes.size() == 0) {
                setTopView.setEnabled(false);
                setPrivateView.setEnabled(false);
                categoryToView.setEnabled(false);
                // Plain label with no count, because there is nothing to delete.
                deleteView.setText("删除");
                deleteView.setEnabled(false);
            } else {
                setTopView.setEnabled(true);
                categoryToView.setEnabled(true);
                deleteView.setEnabled(true);
                allFixedAtTop = true;
                allPrivate = true;
                allLocalBooks = true;
                // A single non-pinned node clears allFixedAtTop; only Mark nodes take part in the
                // local and private checks, so categories leave those two flags untouched.
                for (Iterator iterator = checkedNodes.iterator(); iterator.hasNext(); ) {
                    BookShelfNode bookShelfNode = (BookShelfNode) iterator.next();
                    if (!bookShelfNode.isFixedAtTop()) {
                        allFixedAtTop = false;
                    }
                    if (bookShelfNode instanceof Mark) {
                        Mark book = (Mark) bookShelfNode;
                        // A book id of zero or below counts as a local book.
                        boolean local = book.getBookId() <= 0;
                        if (!local) {
                            allLocalBooks = false;
                        }
                        // Local books never affect allPrivate. A remote book with a
                        // privateProperty other than 0 clears it, so 0 is the value treated as
                        // private here.
                        if (book.getBookId() > 0 && book.getPrivateProperty() != 0) {
                            allPrivate = false;
                        }
                    }
                }
                setTopView.setText(allFixedAtTop ? "取消置顶" : "置顶");
                // This branch also runs when only categories are selected, because allLocalBooks
                // then stays true and the private toggle is disabled.
                if (allLocalBooks) {
                    setPrivateView.setEnabled(false);
                    setPrivateView.setText("设为私密");
                } else {
                    setPrivateView.setEnabled(true);
                    setPrivateView.setText(allPrivate ? "设为公开" : "设为私密");
                }
                // Categories count as the number of books they hold, and any other node counts as
                // one. Example: one category of size 3 plus 2 single books gives 删除(5).
                int count = 0;
                for (Iterator iterator = checkedNodes.iterator(); iterator.hasNext(); ) {
                    BookShelfNode bookShelfNode = (BookShelfNode) iterator.next();
                    if (bookShelfNode instanceof BookShelfBookCategory) {
                        count += bookShelfNode.getSize();
                    } else {
                        count++;
                    }
                }
                deleteView.setText(String.format("删除(%d)", count));
            }
        }
    }

    @Override
    public void onSizeChanged() {
        // Called by the checked list whenever its size changes. The empty onStateRefresh hook runs
        // first, then the buttons are rebuilt from the list.
        onStateRefresh();
        refreshButtons();
    }

    public TextView getBottomCategoryTo() {
        return categoryToView;
    }

    public TextView getBottomDelete() {
        return deleteView;
    }

    /**
     * Each action needs a listener and a non-empty selection. The share, similar-book and detail
     * actions pass the first checked node cast to Mark, and the set-top and set-private actions
     * pass the flags computed by the last refreshButtons.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_share:
                if (operateListener != null && checkedNodes != null && checkedNodes.size() > 0) {
                    operateListener.onShare((Mark) checkedNodes.get(0));
                }
                break;
            case R.id.iv_similar_book:
                if (operateListener != null && checkedNodes != null && checkedNodes.size() > 0) {
                    operateListener.onSimilarBook((Mark) checkedNodes.get(0));
                }
                break;
            case R.id.tv_bottom_category_to:
                if (operateListener != null && checkedNodes != null && checkedNodes.size() > 0) {
                    operateListener.onCategoryTo(checkedNodes);
                }
                break;
            case R.id.tv_bottom_delete:
                if (operateListener != null && checkedNodes != null && checkedNodes.size() > 0) {
                    operateListener.onDelete(checkedNodes);
                }
                break;
            case R.id.tv_bottom_set_private:
                if (operateListener != null && checkedNodes != null && checkedNodes.size() > 0) {
                    // allPrivate true tells the listener the selection is already all private,
                    // matching the 设为公开 label.
                    operateListener.onSetPrivate(checkedNodes, allPrivate);
                }
                break;
            case R.id.tv_bottom_set_top:
                if (operateListener != null && checkedNodes != null && checkedNodes.size() > 0) {
                    operateListener.onSetTop(checkedNodes, allFixedAtTop);
                }
                break;
            case R.id.tv_detail:
                if (operateListener != null && checkedNodes != null && checkedNodes.size() > 0) {
                    operateListener.onDetail((Mark) checkedNodes.get(0));
                }
                break;
            default:
                break;
        }
        // Tracking runs after dispatch for every click, including ids that match no case and
        // clicks dropped by the guard.
        EventTrackAgent.onClick(v);
    }


    public TextView getBottomSetTop() {
        return setTopView;
    }

    public void setBottomViewOperateListener(BottomViewOperateListener operateListener) {
        this.operateListener = operateListener;
    }

    /**
     * A null list is ignored and the previous selection, if any, stays bound.
     */
    public void setCheckedNode(ObseravableArrayList<BookShelfNode> checkedNodes) {
        if (checkedNodes != null) {
            this.checkedNodes = checkedNodes;
            // From now on size changes on this list call onSizeChanged, which keeps the labels in
            // step with the selection.
            checkedNodes.setOnSizeChangedListener(this);
            onStateRefresh();
            // Immediate refresh so the buttons match the list before its first size change.
            refreshButtons();
        }
    }

    /**
     * Not called by the constructors, so the owner must call it to apply day or night colours; it
     * picks backgrounds and divider colours from NightModeUtil.isDarkMode at call time.
     */
    public void setNightModeJudgement() {
        if (NightModeUtil.isDarkMode()) {
            detailContainer.setBackgroundResource(R.drawable.bg_top_round_rect_white_8dp_night_mode);
            bottomContainer.setBackgroundResource(R.drawable.bg_top_round_rect_white_8dp_night_mode);
            lineHorizontal.setBackgroundColor(getContext().getResources().getColor(R.color.commonsetting_bg_color_night));
            lineAfterSetTop.setBackgroundColor(getContext().getResources().getColor(R.color.commonsetting_bg_color_night));
            lineAfterPrivate.setBackgroundColor(getContext().getResources().getColor(R.color.commonsetting_bg_color_night));
            lineAfterCategory.setBackgroundColor(getContext().getResources().getColor(R.color.commonsetting_bg_color_night));
        } else {
            // The day-mode background drawable comes from the com.xx.pay resource class, not this
            // module's R.
            detailContainer.setBackgroundResource(com.xx.pay.R.drawable.bg_top_round_rect_white_8dp);
            bottomContainer.setBackgroundResource(com.xx.pay.R.drawable.bg_top_round_rect_white_8dp);
            lineHorizontal.setBackgroundColor(getContext().getResources().getColor(R.color.bg_color_c107));
            lineAfterSetTop.setBackgroundColor(getContext().getResources().getColor(R.color.bg_color_c107));
            lineAfterPrivate.setBackgroundColor(getContext().getResources().getColor(R.color.bg_color_c107));
            lineAfterCategory.setBackgroundColor(getContext().getResources().getColor(R.color.bg_color_c107));
        }
    }

    /**
     * Sets the same flag as the groupMode constructor argument, and takes effect on the next
     * statistics collection.
     */
    public void setSubType(boolean subType) {
        groupMode = subType;
    }
}

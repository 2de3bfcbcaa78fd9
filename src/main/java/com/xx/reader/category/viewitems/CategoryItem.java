/*
 * Renders one category section from a CategoryItemBean: a bold title, an item count, a grid of
 * child cells and, when the bean has sub-lists, a selector that opens a MenuSelectDialog of tab
 * names. Choosing a tab reaches updateSelection through onMenuItemSelected, which swaps the grid's
 * adapter for that tab's list and stores the tab name in the selector's text and tag. The column
 * count and adapter depend on the bean type and on loadingState, which is shared with BlankItem.
 */
package com.xx.reader.category.viewitems;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.qq.reader.pageframe.BaseCommonViewBindItem;
import com.qq.reader.pageframe.CommonViewHolder;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;
import com.xx.reader.category.XXBookCategoryViewModel;
import com.xx.reader.category.adapter.ItemGirdAdapter;
import com.xx.reader.category.item.CategoryItemBean;
import com.xx.reader.category.widget.MenuSelectDialog;
import com.ixlefen.baseutil.YWCommonUtil;

import java.util.List;

public class CategoryItem extends BaseCommonViewBindItem<CategoryItemBean> {

    private final CategoryItemBean data;

    public CategoryItem(CategoryItemBean data) {
        super(data);
        this.data = data;
    }

    @Override
    public int getLayoutId() {
        return R.layout.xx_book_category_item;
    }

    private void updateSelection(String selection) {
        // If viewHolderRef no longer yields a holder, the selection has no effect.
        CommonViewHolder holder = viewHolderRef.get();
        if (holder != null) {
            ((TextView)holder.getView(R.id.item_selection)).setText(selection);
            ((TextView)holder.getView(R.id.item_selection)).setTag(selection);
            View child = holder.getView(R.id.gird_list);
            if (child instanceof GridView) {
                ((GridView)child).setAdapter(new ItemGirdAdapter(data.subItems.get(selection)));
            }
        }
    }

    private boolean onMenuItemSelected(int index) {
        // index is a position in tabNames, valid because showMenu adds the menu entries in that
        // list's order.
        updateSelection(data.tabNames.get(index));
        return false;
    }

    private void showMenu(View button) {
        Context context = button.getContext();
        int[] location = new int[2];
        button.getLocationOnScreen(location);
        if (context instanceof Activity) {
            // popup placed just above the selection button
            MenuSelectDialog menuSelectDialog = new MenuSelectDialog((Activity) context, 13, YWCommonUtil.dpToPx(96.0F), location[1] - YWCommonUtil.dpToPx(48.0F));
            String value = (String) button.getTag();
            // bindItem clears the tag, so before any choice the default 全部 is matched against the
            // tab names to decide the checked entry.
            if (value == null) {
                value = "全部";
            }
            for (String tabName : data.tabNames) {
                menuSelectDialog.addItem(tabName, value.equals(tabName));
            }
            menuSelectDialog.setContextMenuListener(this::onMenuItemSelected);
            menuSelectDialog.show();
        }
    }

    @Override
    public boolean bindItem(@NonNull CommonViewHolder holder, @NonNull FragmentActivity activity) throws Exception {
        if (data == null)
            return false;
        if (data.subItems == null) {
            holder.getView(R.id.item_selection).setVisibility(View.GONE);
        } else {
            holder.getView(R.id.item_selection).setVisibility(View.VISIBLE);
            ((TextView) holder.getView(R.id.item_selection)).setText("全部");
            holder.getView(R.id.item_selection).setTag(null);
            holder.getView(R.id.item_selection).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMenu(v);
                    XXBookCategoryViewModel xxBookCategoryViewModel = new ViewModelProvider(activity).get(XXBookCategoryViewModel.class);
                    boolean isLoadMoreState = false;
                    try {
                        // A null value fails on unboxing and is caught, leaving the state false.
                        isLoadMoreState = xxBookCategoryViewModel.loadingState.getValue();
                    } catch (Exception e) {
                    }
                    // Opening the menu sets the shared state to false, as BlankItem's button does.
                    if (isLoadMoreState)
                        xxBookCategoryViewModel.loadingState.setValue(false);
                    EventTrackAgent.onClick(v);
                }
            });
        }
        holder.setText(R.id.tv_category_title, data.title);
        ((TextView) holder.getView(R.id.tv_category_title)).getPaint().setFakeBoldText(true);
        // For example, 12 items give 12个.
        holder.setText(R.id.tv_category_num, String.format("%s%s", data.itemCount, "个"));
        GridView gridView = (GridView) holder.getView(R.id.gird_list);
        // Type 1 sections use 6 columns and the plain adapter over all items.
        if (data.type == 1) {
            gridView.setNumColumns(6);
            List<?> items = data.items;
            ItemGirdAdapter itemGirdAdapter = new ItemGirdAdapter(items);
            gridView.setAdapter(itemGirdAdapter);
        }else {
            XXBookCategoryViewModel xxBookCategoryViewModel = new ViewModelProvider(activity).get(XXBookCategoryViewModel.class);
            // Starting at true means a null state, which fails on unboxing, falls back to the
            // defaultCount adapter.
            boolean isLoadMoreState = true;

            try {
                isLoadMoreState = xxBookCategoryViewModel.loadingState.getValue();
            } catch (Exception e) {
            }
            gridView.setNumColumns(4);
            // loadingState true selects the three-argument adapter with defaultCount; once it is
            // false, the plain adapter is used with the full list.
            if (isLoadMoreState) {
                List<?> items =  data.items;
                int defaultCount = data.defaultCount;
                ItemGirdAdapter itemGirdAdapter = new ItemGirdAdapter(items, 4, defaultCount);
                gridView.setAdapter(itemGirdAdapter);
            } else {
                List<?> items =  data.items;
                ItemGirdAdapter itemGirdAdapter = new ItemGirdAdapter(items);
                gridView.setAdapter(itemGirdAdapter);
            }
        }
        return true;
    }
}

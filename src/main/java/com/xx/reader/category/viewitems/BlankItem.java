/*
 * Shows a blank row with a button while loadingState in the activity-scoped
 * XXBookCategoryViewModel is true. Pressing the button sets that state to false and hides the row,
 * and CategoryItem reads the state to choose which grid adapter to use.
 */
package com.xx.reader.category.viewitems;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.qq.reader.pageframe.BaseCommonViewBindItem;
import com.qq.reader.pageframe.CommonViewHolder;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;
import com.xx.reader.category.XXBookCategoryViewModel;

public class BlankItem extends BaseCommonViewBindItem<Integer> {
    @Override
    public int getLayoutId() {
        return R.layout.xx_book_category_item_blank;
    }

    @Override
    public boolean bindItem(@NonNull CommonViewHolder holder, @NonNull FragmentActivity activity) throws Exception {
        XXBookCategoryViewModel xxBookCategoryViewModel = new ViewModelProvider(activity).get(XXBookCategoryViewModel.class);
        // getValue is unboxed, so the LiveData must already hold a value when this binds.
        boolean isLoadMoreState = xxBookCategoryViewModel.loadingState.getValue();
        if (!isLoadMoreState)
            holder.itemView.setVisibility(View.GONE);
        holder.getView(R.id.tv_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ViewModelProvider returns the same instance for this activity, so CategoryItem
                // sees the change on its next bind.
                new ViewModelProvider(activity).get(XXBookCategoryViewModel.class).loadingState.setValue(false);
                holder.itemView.setVisibility(View.GONE);
                EventTrackAgent.onClick(v);
            }
        });
        return true;
    }
}

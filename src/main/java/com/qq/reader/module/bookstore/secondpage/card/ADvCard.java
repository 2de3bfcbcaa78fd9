package com.qq.reader.module.bookstore.secondpage.card;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.xx.reader.R;

/**
 * Banner ad of a second page (types 1 and 2): the first ad of the list as one image, in the
 * normal height or, for ADType.HEIGHT, the taller one.
 */
public class ADvCard extends ADvBaseCard {

    public enum ADType {
        NORMAL, HEIGHT
    }

    private ADType adType = ADType.NORMAL;
    /** The page name the column was opened with (type 1 only). */
    private String dyn;
    private String columnName;

    public ADvCard(NativeBasePage bindPage, String cardId) {
        super(bindPage, cardId);
    }

    public ADvCard(NativeBasePage bindPage, String cardId, String dyn) {
        super(bindPage, cardId);
        this.dyn = dyn;
    }

    public ADvCard(NativeBasePage bindPage, String cardId, ADType adType) {
        super(bindPage, cardId);
        this.adType = adType;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getColumnName() {
        return columnName;
    }

    public String getDyn() {
        return dyn;
    }

    @Override
    protected int getMaxShowCount() {
        return 1;
    }

    @Override
    protected View createItemView(ViewGroup container) {
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.store_second_adv_img_item, container, false);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = container.getResources().getDimensionPixelSize(
                adType == ADType.HEIGHT ? R.dimen.store_second_adv_height_tall : R.dimen.store_second_adv_height);
        view.setLayoutParams(params);
        return view;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.store_second_adv_card;
    }
}

/*
 * Contract for book-card sub-views: they take a component model, report through applyStyle whether
 * a style number is supported, and accept visibility and text-color overrides; two empty nested
 * classes are also declared.
 */
package com.qq.reader.module.bookstore.qnative.card.bookcomponent;

import com.qq.reader.module.bookstore.qnative.card.model.BaseBookComponentModel;

public interface IBookComponent {
    void setData(BaseBookComponentModel model);

    void setVisibility(int visibility);

    boolean applyStyle(int style);

    void setTagTextColor(int color);


    class SingleBookStyles {}

    class HorSlotVerBookBottomStyles {}
}

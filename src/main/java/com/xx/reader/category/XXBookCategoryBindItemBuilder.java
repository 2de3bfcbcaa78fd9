/*
 * Turns a category response into the list of rows for the page: an optional hot-tag row, an
 * all-tags row, then a trailing blank row. The all-tags row carries one combined list plus a map
 * from class name to that class's tags. Within each class the tags are regrouped so type 1 tags
 * come before the rest. splitTagsByType does that regrouping and buildViewBindItem assembles the
 * rows. When the response has no data, the returned list is empty.
 */
package com.xx.reader.category;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.xx.reader.category.item.CategoryItemBean;
import com.xx.reader.category.viewitems.BlankItem;
import com.xx.reader.category.viewitems.CategoryItem;
import com.ixlefen.reader.zebra.BaseViewBindItem;
import com.ixlefen.reader.zebra.inter.IViewBindItemBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class XXBookCategoryBindItemBuilder implements IViewBindItemBuilder<XXBookCategoryResponse> {

    /**
     * Splits tags into type 1 and all others, keeping input order within each; a list [a(2), b(1),
     * c(1)] gives ([b, c], [a]).
     */
    private static Pair<List<XXBookCategoryResponse.TagInner>, List<XXBookCategoryResponse.TagInner>> splitTagsByType(List<XXBookCategoryResponse.TagInner> tagList) {
        Pair<List<XXBookCategoryResponse.TagInner>, List<XXBookCategoryResponse.TagInner>> result;
        List<XXBookCategoryResponse.TagInner> onekindofType = new ArrayList<>();
        List<XXBookCategoryResponse.TagInner> otherkindofType = new ArrayList<>();
        result = new Pair<>(onekindofType, otherkindofType);
        for (XXBookCategoryResponse.TagInner tag : tagList) {
            if (tag.getType() == 1) {
                onekindofType.add(tag);
            } else {
                otherkindofType.add(tag);
            }
        }
        return result;
    }

    /**
     * Row order follows insertion: hot tags first when present, then all tags, then the blank row
     * whenever data is non-null.
     */
    @Override
    public List<BaseViewBindItem<?, ? extends RecyclerView.ViewHolder>> buildViewBindItem(@NonNull XXBookCategoryResponse entity) {
        List<BaseViewBindItem<?, ? extends RecyclerView.ViewHolder>> list = new ArrayList<>();
        if (entity.getData() != null) {
            if (entity.getData().getHotTagList() != null) {
                CategoryItemBean categoryItem = new CategoryItemBean(1, "热门标签", entity.getData().getHotTagList());
                list.add(new CategoryItem(categoryItem));
            }
            if (entity.getData().getTagList() != null) {
                List<XXBookCategoryResponse.Tag> tagList = entity.getData().getTagList();
                LinkedHashMap<String, List<XXBookCategoryResponse.TagInner>> subItems = new LinkedHashMap<>();
                List<XXBookCategoryResponse.TagInner> totalFirstKind = new ArrayList<>();
                // The combined list is put under its key before any class so the LinkedHashMap
                // keeps it first; it is filled after the loop through the same reference.
                subItems.put("全部",totalFirstKind);
                List<XXBookCategoryResponse.TagInner> firstKind = new ArrayList<>();
                List<XXBookCategoryResponse.TagInner> otherKind = new ArrayList<>();
                for (XXBookCategoryResponse.Tag tag : tagList) {
                    // Example: class A [a1 type 1, a2 type 2] and class B [b1 type 2, b2 type 1]
                    // give A → [a1, a2], B → [b2, b1], and the combined list [a1, b2, a2, b1].
                    Pair<List<XXBookCategoryResponse.TagInner>, List<XXBookCategoryResponse.TagInner>> tags = splitTagsByType(tag.getTagList());
                    firstKind.addAll(tags.first);
                    otherKind.addAll(tags.second);
                    List<XXBookCategoryResponse.TagInner> seperatedTagList = new ArrayList<>();
                    seperatedTagList.addAll(tags.first);
                    seperatedTagList.addAll(tags.second);
                    // A repeated class name replaces the earlier entry's list but keeps the
                    // earlier entry's position in the map.
                    subItems.put(tag.getClassName(), seperatedTagList);
                }
                totalFirstKind.addAll(firstKind);
                totalFirstKind.addAll(otherKind);
                CategoryItemBean categoryItem = new CategoryItemBean(0,"全部标签",totalFirstKind);
                categoryItem.setSubItems(subItems);
                // Copies the response's show-lines value into defaultCount unchanged, for the row
                // to use.
                categoryItem.defaultCount = entity.getData().getShowLines();
                list.add(new CategoryItem(categoryItem));
            }
            list.add(new BlankItem());
        }
        return list;
    }
}

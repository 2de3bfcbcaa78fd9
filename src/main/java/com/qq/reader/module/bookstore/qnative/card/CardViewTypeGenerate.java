/*
 * Assigns each distinct card or item class an integer view type. A card is keyed by its bind
 * page's class name plus "/" plus its own class name, so the same card class on two page classes
 * gets two types; any other object is keyed by its class name. Ids start at 1 and follow
 * registration order. getViewType returns -1 for an object that was never registered.
 */
package com.qq.reader.module.bookstore.qnative.card;

import androidx.collection.SimpleArrayMap;

/**
 * @Description: 生产card的viewType的类
 **/
public class CardViewTypeGenerate {
    private int nextTypeId = 0;
    private SimpleArrayMap<String, Integer> typeIds = new SimpleArrayMap<>(30);
    public int bucketSize = 30;

    public CardViewTypeGenerate(int bucketSize) {
        // Values below 30 are raised to 30.
        this.bucketSize = bucketSize < 30 ? 30 : bucketSize;
    }

    /**
     * 注册不同的card类型，并缓存；如果扩容，则返回true
     * @param object BaseCard 或 BaseItem
     * @return boolean
     */
    public boolean registerType(Object object) {
        boolean ret;
        String name;
        int index;
        if (object instanceof BaseCard) {
            name = ((BaseCard) object).getBindPage().getClass().getName() + "/" + object.getClass().getName();
            ret = true;
        } else {
            name = object.getClass().getName();
            ret = false;
        }
        Integer id = typeIds.get(name);
        if (id != null) {
            // A repeat registration keeps its first id and never reports growth.
            return false;
        }

        index = typeIds.size() / bucketSize;

        if (ret) {
            typeIds.put(((BaseCard) object).getBindPage().getClass().getName() + "/"
                    + object.getClass().getName(), new Integer(++nextTypeId));
        } else {
            typeIds.put(object.getClass().getName(), new Integer(++nextTypeId));
        }
        // Growth is reported when the count crosses a multiple of bucketSize, and bucketSize then
        // grows by 15. Starting from 30, the 30th type returns true and sets it to 45; the 45th
        // type returns true and sets it to 60; the 60th does the same, and so on.
        if (index != typeIds.size() / bucketSize) {//扩容
            bucketSize += 15;
            return true;
        }
        return false;
    }

    /**
     * 获取card对应的viewType
     * @param object BaseCard 或 BaseItem
     * @return 不同的card所在的viewType
     */
    public int getViewType(Object object) {
        String name = null;

        if (object instanceof BaseCard) {
            name = ((BaseCard) object).getBindPage().getClass().getName() + "/" + object.getClass().getName();
        } else {
            name = object.getClass().getName();
        }

        Integer id = typeIds.get(name);
        return id != null ? id : -1;
    }
}

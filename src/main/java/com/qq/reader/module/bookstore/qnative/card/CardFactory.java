/*
 * A lazily created singleton that builds cards by reflection. createCard prefixes the card type
 * with this package's impl subpackage, while createCardByClassName takes a full class name. Both
 * need a constructor taking (NativeBasePage, String). Any failure, such as a missing class, no
 * such constructor, a constructor that throws, or a class that is not a BaseCard, is caught and
 * replaced with a DefaultCard. Each returned card has its page cache key set.
 */
package com.qq.reader.module.bookstore.qnative.card;

import com.qq.reader.common.monitor.Log;
import com.qq.reader.module.bookstore.qnative.card.impl.DefaultCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;

import java.lang.reflect.Constructor;

/**
 * @Description: 构建card的工厂类
 **/
public class CardFactory {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile CardFactory instance;
    public String packagePrefix = "";

    private CardFactory() {
        // For example, in package com.qq.reader.module.bookstore.qnative.card the prefix becomes
        // "com.qq.reader.module.bookstore.qnative.card.impl.", so the card type "Foo" resolves to
        // that prefix plus "Foo".
        packagePrefix = getClass().getPackage().getName() + ".impl.";
    }

    public static CardFactory getInstance() {
        if (instance == null) {
            synchronized (CardFactory.class) {
                if (instance == null) {
                    instance = new CardFactory();
                }
            }
        }
        return instance;
    }

    /**
     * 根据cardType创建card
     * @param pageKey 对应该card的page界面的key
     * @param keyName message的key值
     * @param bindPage 最基本的page界面
     * @return BaseCard
     */
    public BaseCard createCard(NativeBasePage bindPage, int pageKey, String cardType, String keyName) {
        BaseCard card = null;
        String name = null;
        String className = packagePrefix + cardType;
        try {
            name = className;
            Class<BaseCard> clz = (Class<BaseCard>) Class.forName(name);
            // getDeclaredConstructor looks only at constructors declared by that exact class, not
            // inherited ones; a missing one throws and leads to the fallback.
            Constructor<BaseCard> constructor = clz.getDeclaredConstructor(NativeBasePage.class, String.class);
            // The cast to BaseCard happens on this assignment inside the try block, so a class of
            // another type also ends in the catch.
            card = constructor.newInstance(bindPage, keyName);
        } catch (Exception e) {
            e.printStackTrace();
            card = null;
        }
        if (card == null) {
            Log.error("LocalStore", "Found unDefined Type : " + cardType);
            card = new DefaultCard(bindPage, keyName);
        }
        // This is set after the fallback, so a DefaultCard also carries the page key.
        card.setPageCacheKey(pageKey);
        return card;
    }

    /**
     * 根据cardClassName创建card
     * @param pageKey 对应该card的page界面的key
     * @param keyName message的key值
     * @param bindPage 最基本的page界面
     * @return BaseCard
     */
    public BaseCard createCardByClassName(NativeBasePage bindPage, int pageKey, String cardClassName, String keyName) {
        BaseCard card = null;
        String name = null;
        String className;
        // Same as createCard, except the name is used as given, with no package prefix.
        className = cardClassName;
        try {
            name = className;
            Class<BaseCard> clz = (Class<BaseCard>) Class.forName(name);
            Constructor<BaseCard> constructor = clz.getDeclaredConstructor(NativeBasePage.class, String.class);
            card = constructor.newInstance(bindPage, keyName);
        } catch (Exception e) {
            e.printStackTrace();
            card = null;
        }
        if (card == null) {
            Log.error("LocalStore", "Found unDefined Type : " + cardClassName);
            card = new DefaultCard(bindPage, keyName);
        }
        card.setPageCacheKey(pageKey);
        return card;
    }
}

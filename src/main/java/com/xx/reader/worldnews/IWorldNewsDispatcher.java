package com.xx.reader.worldnews;

/**
 * Dispatches entities for display; getDisplayStrategy decides whether they should be shown.
 */
public interface IWorldNewsDispatcher<T extends BaseWorldNewsEntity> {
    boolean isDispatching();

    /**
     * dispatching. to show dynamic animation view
     *
     * @param t entity
     */
    void dispatch(T t);

    /**
     * {@link DisplayStrategy} impl
     *
     * @return display strategy
     */
    DisplayStrategy getDisplayStrategy();
}

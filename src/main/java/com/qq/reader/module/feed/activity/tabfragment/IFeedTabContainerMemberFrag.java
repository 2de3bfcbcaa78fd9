package com.qq.reader.module.feed.activity.tabfragment;

/**
 * Adds no methods of its own; implementers only need the login callbacks.
 */
public interface IFeedTabContainerMemberFrag extends ILoginChangeListener {
}

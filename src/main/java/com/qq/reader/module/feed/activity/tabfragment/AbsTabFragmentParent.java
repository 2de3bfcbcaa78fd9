package com.qq.reader.module.feed.activity.tabfragment;

/**
 * Declares no members, so implementing it adds nothing to satisfy.
 */
public interface AbsTabFragmentParent {
}

package com.qq.reader.activity;

import com.qq.reader.module.bookstore.qweb.fragment.BaseFragment;

/**
 * Base of the app's fragments; its handler, hooks and tab callbacks are those of {@link BaseFragment},
 * which the page hosts (the page frame, the tab pagers) take every page as.
 */
public class ReaderBaseFragment extends BaseFragment {
}

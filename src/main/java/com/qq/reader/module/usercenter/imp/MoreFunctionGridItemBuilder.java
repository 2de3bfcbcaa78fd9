/*
 * Configures the more-functions grid for the inherited builder: the answer key of its list, the
 * built-in entry types used when that list is missing, and its visible title.
 */
package com.qq.reader.module.usercenter.imp;

import com.qq.reader.module.bookstore.qnative.listener.IEventListener;
import com.qq.reader.module.usercenter.constant.UserCenterGridConstant;
import com.qq.reader.module.usercenter.helper.UserCenterGridController;

/**
 * The entries of the more-functions grid (history, welfare, becoming an author, help): the answer's "moreCards" list, else the built-in entries.
 */
public class MoreFunctionGridItemBuilder extends AbsUserCenterGridItemBuilder {

    /**
     * Four built-in types; their order here is the order of the cells when the answer gives no
     * "moreCards" list.
     */
    private static final int[] TYPES = {UserCenterGridConstant.GRID_TYPE_NET_COMIC_RECORD, UserCenterGridConstant.GRID_TYPE_WELFARE, UserCenterGridConstant.GRID_TYPE_BECOME_AUTHOR, UserCenterGridConstant.GRID_TYPE_HELP_CENTER};

    public MoreFunctionGridItemBuilder(UserCenterGridController controller, IEventListener listener) {
        super(controller, listener);
    }

    @Override
    protected String getListKey() {
        return "moreCards";
    }

    @Override
    protected int[] getGridTypes() {
        return TYPES;
    }

    @Override
    public String getTitle() {
        return "更多功能";
    }
}

package com.qq.reader.module.usercenter.imp;

import com.qq.reader.module.bookstore.qnative.listener.IEventListener;
import com.qq.reader.module.usercenter.constant.UserCenterGridConstant;
import com.qq.reader.module.usercenter.helper.UserCenterGridController;

/**
 * The entries of the four social tags (follows, collection, book lists, comments): the answer's "socialCards" list, else the built-in entries.
 */
public class SocialContactInfoGridItemBuilder extends AbsUserCenterGridItemBuilder {

    private static final int[] TYPES = {UserCenterGridConstant.GRID_TYPE_FOLLOW_BOOKSHELF, UserCenterGridConstant.GRID_TYPE_STAR_BOOKSHELF, UserCenterGridConstant.GRID_TYPE_BOOK_LIST, UserCenterGridConstant.GRID_TYPE_USER_COMMENTS};

    public SocialContactInfoGridItemBuilder(UserCenterGridController controller, IEventListener listener) {
        super(controller, listener);
    }

    @Override
    protected String getListKey() {
        return "socialCards";
    }

    @Override
    protected int[] getGridTypes() {
        return TYPES;
    }

    @Override
    protected int getMaxCount() {
        // the card has four slots
        return 4;
    }

    @Override
    public String getTitle() {
        return "";
    }
}

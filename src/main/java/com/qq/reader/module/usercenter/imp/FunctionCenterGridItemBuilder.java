/*
 * Configures the function-centre card of the user centre by giving the inherited grid builder
 * three things: the key of the card's list in the page answer, the built-in entry types used when
 * that list is absent, and the title drawn over the card.
 */
package com.qq.reader.module.usercenter.imp;

import com.qq.reader.module.bookstore.qnative.listener.IEventListener;
import com.qq.reader.module.usercenter.constant.UserCenterGridConstant;
import com.qq.reader.module.usercenter.helper.UserCenterGridController;

/**
 * The entries of the function centre (messages, level, medals, cards, card faces, games): the answer's "functionCards" list, else the built-in entries.
 */
public class FunctionCenterGridItemBuilder extends AbsUserCenterGridItemBuilder {

    /**
     * Seven built-in types, in the order the cells appear when the answer carries no list for this
     * card.
     */
    private static final int[] TYPES = {UserCenterGridConstant.GRID_TYPE_USER_MESSAGE, UserCenterGridConstant.GRID_TYPE_FANS_LEVEL, UserCenterGridConstant.GRID_TYPE_HONOUR, UserCenterGridConstant.GRID_TYPE_CARD, UserCenterGridConstant.GRID_TYPE_VIP_CARD_FACE, UserCenterGridConstant.GRID_TYPE_MY_GAMES, UserCenterGridConstant.GRID_TYPE_MASTER};

    public FunctionCenterGridItemBuilder(UserCenterGridController controller, IEventListener listener) {
        super(controller, listener);
    }

    @Override
    protected String getListKey() {
        return "functionCards";
    }

    @Override
    protected int[] getGridTypes() {
        return TYPES;
    }

    @Override
    public String getTitle() {
        return "功能中心";
    }
}

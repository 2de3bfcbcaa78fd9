/*
 * Builds the ordered entries of one user-center card from a server answer and opens the screen an
 * entry's tap asks for. buildItems has the controller parse the answer's list into entries keyed
 * by grid type, takes the subclass's grid types in order, adds the server's extra entries only
 * when the answer carried the list, sets each entry's icon, type and sign-in need, trims to
 * getMaxCount and caches the result in items. hasMore and later builds without that list read this
 * cache. handleClick uses an entry's URL first and otherwise picks a screen by its badge.
 */
package com.qq.reader.module.usercenter.imp;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.module.bookstore.qnative.listener.IEventListener;
import com.qq.reader.module.usercenter.activity.UserFollowListActivity;
import com.qq.reader.module.usercenter.constant.UserCenterGridConstant;
import com.qq.reader.module.usercenter.helper.UserCenterGridController;
import com.qq.reader.module.usercenter.model.UserCenterGridItem;
import com.xx.reader.MainBridge;
import com.xx.reader.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * What the three grid builders share: the entries of one list of the answer (its key), in the
 * builder's order of grid types, with their icons and sign-in need, and the screens a tap opens.
 */
public abstract class AbsUserCenterGridItemBuilder implements IUserCenterGridItemBuilder {
    private static final String TAG = "UserCenterGridBuilder";

    protected final UserCenterGridController controller;
    protected final IEventListener listener;
    /**
     * The last list built; null until the first buildItems call, and kept when a later answer
     * lacks this card's list.
     */
    private ArrayList<UserCenterGridItem> items;

    protected AbsUserCenterGridItemBuilder(UserCenterGridController controller, IEventListener listener) {
        this.controller = controller;
        this.listener = listener;
    }

    /** The key of this card's list in the answer. */
    protected abstract String getListKey();

    /** The grid types of this card, in the order they are shown. */
    protected abstract int[] getGridTypes();

    /** The most entries the card has room for. */
    protected int getMaxCount() {
        // No limit by default, so trimming in buildItems does nothing unless a subclass overrides
        // this.
        return Integer.MAX_VALUE;
    }

    @Override
    public ArrayList<UserCenterGridItem> buildItems(JSONObject json) {
        // Rebuilds on the first call, even with a null answer, or whenever the answer holds this
        // card's list; an answer without the list returns the cached entries unchanged.
        if (items == null || (json != null && json.optJSONArray(getListKey()) != null)) {
            HashMap<Integer, UserCenterGridItem> byType = controller.parseGridItems(json, getListKey());
            ArrayList<UserCenterGridItem> built = new ArrayList<>();
            // Works on a TreeMap copy, so entries left after the ordered pass come out in
            // ascending type order and byType itself is not changed.
            Map<Integer, UserCenterGridItem> others = new TreeMap<>(byType);
            for (int type : getGridTypes()) {
                // Removing takes each type at most once: a type listed twice in getGridTypes is
                // added only the first time, and a type missing from the answer is skipped.
                UserCenterGridItem item = others.remove(type);
                if (item != null) {
                    built.add(item);
                }
            }
            boolean fromServer = json != null && json.optJSONArray(getListKey()) != null;
            // Without the server's list, parsed entries of types outside getGridTypes are dropped.
            if (fromServer) {
                // entries the server adds beyond the card's own kinds follow them
                built.addAll(others.values());
            }
            for (UserCenterGridItem item : built) {
                item.setIconResId(iconOf(item.getBadge()));
                // the entrance view of the four tags draws the type as its icon when no icon URL is given
                item.setType(item.getIconResId());
                item.setNeedLogin(needsLogin(item.getBadge()));
            }
            // Trims from the end, so the server's extras go before the card's own kinds: with 3
            // own entries, 3 extras and a maximum of 4, the 3 own entries and the lowest-typed
            // extra stay.
            while (built.size() > getMaxCount()) {
                built.remove(built.size() - 1);
            }
            items = built;
        }
        // Returns a new list on each call, so callers can reorder or shorten it without touching
        // the cache; the entries themselves are shared.
        return new ArrayList<>(items);
    }

    @Override
    public boolean hasMore() {
        // Nothing is built yet, so there is no red dot to report.
        if (items == null) {
            return false;
        }
        for (UserCenterGridItem item : items) {
            if (item.isShowRedDot()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void handleClick(UserCenterGridItem item) {
        Activity activity = listener != null ? listener.getFromActivity() : null;
        // Without an activity from the listener no screen can be opened, so the tap is ignored.
        if (item == null || activity == null) {
            return;
        }
        String url = item.getUrl();
        // A URL wins over the badge; if opening it throws, the error is only logged and no badge
        // screen is tried.
        if (!TextUtils.isEmpty(url)) {
            try {
                URLCenter.excuteURL(activity, url, null);
            } catch (Exception e) {
                Logger.w(TAG, "open " + url + " " + e);
            }
            return;
        }
        // Signed out, the id is empty; openFollowList turns that into 0 and the medal page gets
        // the empty string.
        String userId = LoginManager.isLogin() ? LoginManager.getLoginUser().getUserId() : "";
        switch (item.getBadge()) {
            case UserCenterGridConstant.GRID_TYPE_FOLLOW_BOOKSHELF:
                openFollowList(activity, userId);
                break;
            case UserCenterGridConstant.GRID_TYPE_STAR_BOOKSHELF:
                JumpActivityUtil.goCollectedBookList(activity, 0, null);
                break;
            case UserCenterGridConstant.GRID_TYPE_BOOK_LIST:
                JumpActivityUtil.goMyBookList(activity, null);
                break;
            case UserCenterGridConstant.GRID_TYPE_USER_MESSAGE:
                JumpActivityUtil.goMessage(activity, 0, null);
                break;
            case UserCenterGridConstant.GRID_TYPE_FANS_LEVEL:
                JumpActivityUtil.goUserUpgrade(activity, null, false);
                break;
            case UserCenterGridConstant.GRID_TYPE_HONOUR:
                JumpActivityUtil.goUserMedalPage(activity, "pn_mine", userId);
                break;
            case UserCenterGridConstant.GRID_TYPE_HELP_CENTER:
                MainBridge.jumpToWebContents(activity);
                break;
            // Types with an icon but no screen here, such as comments, card and card face, end up
            // here when they carry no URL.
            default:
                Logger.w(TAG, "no screen for grid type " + item.getBadge());
                break;
        }
    }

    /** The older follow list: the users this user follows (tab "1"), his own list. */
    private static void openFollowList(Activity activity, String userId) {
        Intent intent = new Intent(activity, UserFollowListActivity.class);
        intent.putExtra("KEY_JUMP_PAGENAME", "page_follow_list");
        intent.putExtra("KEY_ACTIONTAG", "1");
        intent.putExtra("isOwn", 1);
        // Stays 0 when parsing fails, for example on the empty id of a signed-out user.
        long id = 0;
        try {
            id = Long.parseLong(userId);
        } catch (NumberFormatException e) {
            // a user id that is no number asks for the signed-in user's list (userID 0)
        }
        intent.putExtra("userID", id);
        activity.startActivity(intent);
    }

    /** The entries that show the user's own data ask for sign-in; help, welfare and history do not. */
    private static boolean needsLogin(int type) {
        return type != UserCenterGridConstant.GRID_TYPE_HELP_CENTER
                && type != UserCenterGridConstant.GRID_TYPE_WELFARE
                && type != UserCenterGridConstant.GRID_TYPE_NET_COMIC_RECORD
                && type != UserCenterGridConstant.GRID_TYPE_BECOME_AUTHOR;
    }

    /**
     * Honour and card share one icon; any type not listed, including server extras, gets the
     * generic more icon.
     */
    private static int iconOf(int type) {
        switch (type) {
            case UserCenterGridConstant.GRID_TYPE_FOLLOW_BOOKSHELF:
                return R.drawable.usercenter_grid_follow;
            case UserCenterGridConstant.GRID_TYPE_STAR_BOOKSHELF:
                return R.drawable.usercenter_grid_star;
            case UserCenterGridConstant.GRID_TYPE_BOOK_LIST:
                return R.drawable.usercenter_grid_booklist;
            case UserCenterGridConstant.GRID_TYPE_USER_COMMENTS:
                return R.drawable.usercenter_grid_comment;
            case UserCenterGridConstant.GRID_TYPE_USER_MESSAGE:
                return R.drawable.usercenter_grid_message;
            case UserCenterGridConstant.GRID_TYPE_FANS_LEVEL:
                return R.drawable.usercenter_grid_level;
            case UserCenterGridConstant.GRID_TYPE_HONOUR:
            case UserCenterGridConstant.GRID_TYPE_CARD:
                return R.drawable.usercenter_grid_honour;
            case UserCenterGridConstant.GRID_TYPE_VIP_CARD_FACE:
                return R.drawable.usercenter_grid_cardface;
            case UserCenterGridConstant.GRID_TYPE_HELP_CENTER:
                return R.drawable.usercenter_grid_help;
            default:
                return R.drawable.usercenter_grid_more;
        }
    }
}

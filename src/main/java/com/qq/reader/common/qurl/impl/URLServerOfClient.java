/*
 * Sends each client action to one JumpActivityUtil call, except a recommend qurl with no bid,
 * which starts the recommend activity by class name. Missing or unparsable numeric parameters
 * (tabIndex, qid, cid) fall back to 0. Only stat_params, userIconUrl and userNickName are
 * URL-decoded; bid, mediaId, userId and isFrom pass on raw. Most branches return the
 * JumpActivityUtil result, so the qurl counts as handled only when that call reports success.
 */
package com.qq.reader.common.qurl.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.qq.reader.common.define.Constant;
import com.qq.reader.common.qurl.URLServer;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.component.logger.Logger;

import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

/**
 * The client's own pages:
 * "client/readepage?bid=BID" reads the book; "client/listenpage?mediaId=ID" the audio book;
 * "client/reward|recommend|monthlyticket?bid=BID&cid=CHAPTER&isFrom=FROM" the vote of that kind for the book
 * ("client/recommend" with no book: the books recommended to the reader);
 * "client/usercenterpage?userId=&userNickName=&userIconUrl=" a user's page;
 * "client/main?tabIndex=N" the main screen on tab N; "client/helpcenterdetail?qid=N" a help answer;
 * "client/bindphonesuccess" ends the phone binding page that returned to it.
 */
public class URLServerOfClient extends URLServer {

    private static final String TAG = "URLServerOfClient";

    /**
     * Actions are compared with equalsIgnoreCase both in isValidAction and in parserURL, so
     * "ReadePage" matches as well.
     */
    private final String readPageType = "readepage";
    private final String listenPageType = "listenpage";
    private final String rewardType = "reward";
    private final String recommendType = "recommend";
    private final String monthTicketType = "monthlyticket";
    private final String userCenterType = "usercenterpage";
    private final String mainType = "main";
    private final String helpCenterDetailType = "helpcenterdetail";
    private final String bindPhoneSuccessType = "bindphonesuccess";

    /** The main screen's tabs, by tab index. */
    private static final String[] MAIN_TABS = {JumpActivityUtil.TAB_BOOKSHELF, JumpActivityUtil.TAB_BOOKSTORE,
            JumpActivityUtil.TAB_USER_CENTER};

    /**
     * The activity is started by this class name through Intent.setClassName, so a mismatch is not
     * caught at compile time; startActivity throws ActivityNotFoundException instead.
     */
    static final String BOOK_RECOMMEND = "com.xx.reader.main.bookstore.recommend.XXBookRecommendActivity";

    public URLServerOfClient(Activity activity, String serverAction, String query) {
        super(activity, serverAction, query);
    }

    /**
     * isValidAction rejects any action missing from this list before parserURL runs, so a new
     * branch in parserURL also needs its name added here.
     */
    @Override
    public void initValidActions(List<String> actions) {
        actions.add(readPageType);
        actions.add(listenPageType);
        actions.add(rewardType);
        actions.add(recommendType);
        actions.add(monthTicketType);
        actions.add(userCenterType);
        actions.add(mainType);
        actions.add(helpCenterDetailType);
        actions.add(bindPhoneSuccessType);
    }

    @Override
    public boolean parserURL() throws Exception {
        String action = getServerAction();
        Map<String, String> params = getParameterMap();
        if (readPageType.equalsIgnoreCase(action)) {
            // Only the book id comes from the qurl; readBook's other two numeric arguments are
            // fixed at -1.
            return JumpActivityUtil.readBook(getActivity(), params.get("bid"), -1, -1L, getJumpParameter());
        } else if (listenPageType.equalsIgnoreCase(action)) {
            return JumpActivityUtil.goAudioBookDetail(getActivity(), params.get("mediaId"), decode(params.get("stat_params")),
                    null, getJumpParameter());
        } else if (rewardType.equalsIgnoreCase(action)) {
            return openVote(0);
        } else if (recommendType.equalsIgnoreCase(action)) {
            // A recommend qurl without a bid is not a vote and opens the recommend list. With a
            // bid, it becomes the recommend-ticket vote (type 1).
            if (TextUtils.isEmpty(params.get("bid"))) {
                Intent intent = new Intent();
                intent.setClassName(getActivity(), BOOK_RECOMMEND);
                getActivity().startActivity(intent);
                return true;
            }
            return openVote(1);
        } else if (monthTicketType.equalsIgnoreCase(action)) {
            return openVote(2);
        } else if (userCenterType.equalsIgnoreCase(action)) {
            return JumpActivityUtil.goUserCenter(getActivity(), false, params.get("userId"), null,
                    decode(params.get("userIconUrl")), decode(params.get("userNickName")));
        } else if (mainType.equalsIgnoreCase(action)) {
            // A missing or non-numeric tabIndex makes parseInt throw, and the catch leaves index
            // at 0. An out-of-range value such as 5 is reset to 0 below, because MAIN_TABS holds
            // three tabs.
            int index = 0;
            try {
                index = Integer.parseInt(params.get("tabIndex"));
            } catch (Exception e) {
                Logger.e(TAG, "tabIndex " + e.getMessage());
            }
            if (index < 0 || index >= MAIN_TABS.length) {
                index = 0;
            }
            Bundle extras = new Bundle();
            // The index goes into the extras as well, so the main screen receives the same number
            // that chose the tab name.
            extras.putInt(Constant.extraMainTabIndex, index);
            return JumpActivityUtil.openMainTab(getActivity(), MAIN_TABS[index], extras, getJumpParameter());
        } else if (helpCenterDetailType.equalsIgnoreCase(action)) {
            // qid falls back to 0 when it is missing or not a number, and goHelpCenterDetail is
            // still called with that 0.
            int qid = 0;
            try {
                qid = Integer.parseInt(params.get("qid"));
            } catch (Exception e) {
                Logger.e(TAG, "qid " + e.getMessage());
            }
            return JumpActivityUtil.goHelpCenterDetail(getActivity(), qid);
        } else if (bindPhoneSuccessType.equalsIgnoreCase(action)) {
            // No page is opened here; finishing the current activity returns to whatever screen
            // lies beneath it.
            getActivity().finish();
            return true;
        }
        return false;
    }

    /** The vote of the given kind (0 reward, 1 recommend ticket, 2 month ticket) for the book in "bid". */
    private boolean openVote(int type) {
        // A missing or empty bid returns false and no dialog is shown. A missing or bad cid leaves
        // chapter at 0; for example, "bid=12&cid=x" shows the vote for chapter 0.
        Map<String, String> params = getParameterMap();
        String bid = params.get("bid");
        if (TextUtils.isEmpty(bid)) {
            return false;
        }
        int chapter = 0;
        try {
            chapter = Integer.parseInt(params.get("cid"));
        } catch (Exception e) {
            Logger.e(TAG, "cid " + e.getMessage());
        }
        return JumpActivityUtil.showVoteDialog(getActivity(), bid, params.get("isFrom"), type, chapter, getJumpParameter());
    }

    /**
     * Null or empty input is returned as is. If decoding throws, for example on a lone "%", the
     * raw value is returned, so a bad encoding never stops the jump.
     */
    private static String decode(String value) {
        if (TextUtils.isEmpty(value)) {
            return value;
        }
        try {
            return URLDecoder.decode(value, "utf-8");
        } catch (Exception e) {
            return value;
        }
    }
}

/*
 * Renders the author block of a book list detail page: avatar, name, VIP level, honor badge and a
 * follow button, all taken from the BookList held by the bound BookListDetailPage. parseData fills
 * that shared BookList from the "creatorInfo" object and some top-level flags, and attachView
 * binds the views from it, so parsing has to run before attaching. A tap on the follow button
 * hands the request to FollowManager. Its success callback redraws the button from the returned
 * state and calls doReSave, and reSaveDataBuild writes the current focus state back into the JSON
 * as "focusedCreator". Taps on the avatar or the name open either a user home page or an author
 * page, chosen by the manito flag.
 */
package com.qq.reader.module.booklist.detail.card;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.booklist.common.BookList;
import com.qq.reader.module.booklist.detail.page.BookListDetailPage;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.usercenter.helper.FollowManager;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.widget.UserCircleImageView;
import com.xx.reader.R;
import com.ixlefen.component.rdm.RDM;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthorInfoCard extends BaseCard {

    /**
     * Both fields refer to the page's objects rather than copies, so BookListDetailCard and this
     * card read and write the same BookList instance.
     */
    private BookListDetailPage detailPage;
    private BookList bookList;

    public AuthorInfoCard(NativeBasePage bindPage, String cardRootId) {
        super(bindPage, cardRootId);
        // The cast means this card can only be bound to a BookListDetailPage; any other page type
        // throws ClassCastException here.
        detailPage = (BookListDetailPage) bindPage;
        bookList = detailPage.bookList;
    }

    /**
     * Stores the new state in the BookList first, then switches on the value read back. In state 0
     * the button shows the follow text on a blue background. In state 1 it shows the followed
     * text. In state 2 it shows the follow text with the icon visible. State 3 hides the whole
     * button. Any other value leaves the views as they were.
     */
    private void updateFollowButton(int isfollow) {
        bookList.setFocused(isfollow);
        TextView followButtonTV = (TextView) ViewHolder.get(getCardRootView(), R.id.dofollow_tv);
        ImageView followButtonIC = (ImageView) ViewHolder.get(getCardRootView(), R.id.img_focus);
        LinearLayout followButtonLL = (LinearLayout) ViewHolder.get(getCardRootView(), R.id.dofollow_ll);
        switch (bookList.isFocused()) {
            case 0: {
                followButtonLL.setBackgroundResource(com.xx.pay.R.drawable.selector_round_blue_button);
                followButtonTV.setText(R.string.follow);
                followButtonIC.setVisibility(View.GONE);
                followButtonLL.setVisibility(View.VISIBLE);
                break;
            }
            case 1: {
                followButtonLL.setBackgroundResource(R.drawable.round_corner_rect_2dp_c801);
                followButtonTV.setText(R.string.followed);
                followButtonIC.setVisibility(View.GONE);
                followButtonLL.setVisibility(View.VISIBLE);
                break;
            }
            case 2: {
                followButtonLL.setBackgroundResource(R.drawable.round_corner_rect_2dp_c801);
                followButtonTV.setText(R.string.follow);
                followButtonIC.setVisibility(View.VISIBLE);
                followButtonLL.setVisibility(View.VISIBLE);
                break;
            }
            case 3: {
                followButtonLL.setVisibility(View.GONE);
                break;
            }
        }
    }

    @Override
    public void attachView() {

        UserCircleImageView authorInfoAvatar = (UserCircleImageView) ViewHolder.get(getCardRootView(), R.id.uicv_author_info);
        TextView authorInfoName = (TextView) ViewHolder.get(getCardRootView(), R.id.tv_name_authorinfo);
        TextView authorInfoLevel = (TextView) ViewHolder.get(getCardRootView(), R.id.tv_level_authorinfo);

        setImage(authorInfoAvatar, bookList.getBookListAuthorAvator(), null);
        authorInfoName.setText(bookList.getBookListAuthorName());

        // A level of 0 or less hides the label; level 3 shows "VIP3".
        if (bookList.getBookListAuthorLevel() > 0) {
            authorInfoLevel.setVisibility(View.VISIBLE);
            authorInfoLevel.setText("VIP" + bookList.getBookListAuthorLevel());
        } else {
            authorInfoLevel.setVisibility(View.GONE);
        }
        LinearLayout followButtonLL = (LinearLayout) ViewHolder.get(getCardRootView(), R.id.dofollow_ll);
        // Owners never see the button. For others the focus state decides, and state 3 can still
        // hide the button through updateFollowButton.
        if (bookList.getIsOwner() == 1) {
            followButtonLL.setVisibility(View.GONE);
        } else {
            followButtonLL.setVisibility(View.VISIBLE);
            updateFollowButton(bookList.isFocused());
        }
        // The listener is attached even when the button is hidden, so it only fires once the
        // button becomes visible.
        followButtonLL.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View v) {
                // States 1 and 2 both count as already followed and are passed as isFollow; states
                // 0 and 3 pass false. The business type is 1 when isManito is 0, otherwise 2.
                boolean isFollow = bookList.isFocused() == 1 || bookList.isFocused() == 2;
                int bussType = bookList.getIsManito() == 0 ? 1 : 2;
                long bookListAuthorId = bookList.getBookListAuthorId();
                FollowManager.getInstance().follow(getEvnetListener().getFromActivity(), bussType, bookListAuthorId + "", "", isFollow, 3,
                        new FollowManager.FollowTaskLisenter() {
                            // Redraws from the state FollowManager reports, not from the state
                            // read at click time.
                            @Override public void onSuccess(int isfollow) {
                                updateFollowButton(isfollow);
                                try {
                                    // Any exception from re-saving is printed and swallowed, so
                                    // the button update above stays in place even if the data is
                                    // not persisted.
                                    doReSave();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                // The "type" stat records the focus value as it stands when this line runs.
                Map<String, String> map = new HashMap<>();
                map.put("type", String.valueOf(bookList.isFocused()));
                RDM.stat("event_D266", map, getEvnetListener().getFromActivity());
                statItemClick("关注", "", "", -1);
                EventTrackAgent.onClick(v);
            }
        });

        // The avatar and name listeners run identical logic; a change to one should be mirrored in
        // the other.
        authorInfoAvatar.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (bookList.getIsManito() == 0) {
                    JumpActivityUtil.goUserHomePage(getEvnetListener().getFromActivity(), false, bookList.getBookListAuthorId() + "", bookList.getBookListAuthorAvator(), bookList.getBookListAuthorName());
                    statItemClick("jump", "user_id", String.valueOf(bookList.getBookListAuthorId()), -1);
                } else {
                    try {
                        // The three %s slots take the manito id, name and avatar URL as they are.
                        // Any exception while formatting or dispatching is printed, and the stat
                        // calls after the try block still run.
                        String url = String.format("uniteqqreader://nativepage/authors/mainpage?authorId=%s&realname=%s&iconUrl=%s", bookList.getManitoId(), bookList.getBookListAuthorName(), bookList.getBookListAuthorAvator());
                        URLCenter.excuteURL(getEvnetListener().getFromActivity(), url);
                        statItemClick("jump", "user_id", bookList.getManitoId() + "", -1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                RDM.stat("event_D265", null, getEvnetListener().getFromActivity());
                EventTrackAgent.onClick(v);
            }
        });

        authorInfoName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bookList.getIsManito() == 0) {
                    JumpActivityUtil.goUserHomePage(getEvnetListener().getFromActivity(), false, bookList.getBookListAuthorId() + "", bookList.getBookListAuthorAvator(), bookList.getBookListAuthorName());
                    statItemClick("jump", "user_id", String.valueOf(bookList.getBookListAuthorId()), -1);
                } else {
                    try {
                        String url = String.format("uniteqqreader://nativepage/authors/mainpage?authorId=%s&realname=%s&iconUrl=%s", bookList.getManitoId(), bookList.getBookListAuthorName(), bookList.getBookListAuthorAvator());
                        URLCenter.excuteURL(getEvnetListener().getFromActivity(), url);
                        statItemClick("jump", "user_id", bookList.getManitoId() + "", -1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                RDM.stat("event_D265", null, getEvnetListener().getFromActivity());
                EventTrackAgent.onClick(v);
            }
        });

        ImageView honor = (ImageView) ViewHolder.get(getCardRootView(), R.id.iv_honor);
        // The badge shows only when haveHonor is exactly 1.
        honor.setVisibility(bookList.getHaveHonor() == 1 ? View.VISIBLE : View.GONE);
    }

    @Override public int getResLayoutId() {
        return R.layout.qr_booklist_author_info;
    }

    /**
     * Returns false only for a null root. Everything else succeeds, with the opt getters falling
     * back to 0 or an empty string for missing keys.
     */
    @Override protected boolean parseData(JSONObject json) {
        if (json == null) {
            return false;
        }
        JSONObject authorObj = json.optJSONObject("creatorInfo");
        // With no "creatorInfo", an empty object is used so that every author field below takes
        // its default instead of throwing.
        if (authorObj == null) {
            authorObj = new JSONObject();
        }
        String avatar = authorObj.optString("icon");
        String name = authorObj.optString("nickName");
        int vipLevel = authorObj.optInt("vipLevel");
        int haveHonor = authorObj.optInt("haveHonor");
        // The focus state and the owner flag come from the top-level JSON, not from "creatorInfo".
        int focused = json.optInt("focusedCreator");
        int isManito = authorObj.optInt("isManito");
        int isOwner = json.optInt("isOwner");
        long authorId = authorObj.optLong("uin");
        // The manito id is set only for manito authors. Otherwise the BookList keeps whatever
        // manito id it already had.
        if (isManito == 1) {
            long manitoId = authorObj.optLong("authorId");
            bookList.setManitoId(manitoId);
        }
        bookList.setBookListAuthorId(authorId);
        bookList.setBookListAuthorAvator(avatar);
        bookList.setBookListAuthorName(name);
        bookList.setBookListAuthorLevel(vipLevel);
        bookList.setFocused(focused);
        bookList.setIsManito(isManito);
        bookList.setIsOwner(isOwner);
        bookList.setHaveHonor(haveHonor);
        if (authorObj != null) {
            authorObj.optString("kols");
        }

        return true;
    }

    /**
     * Keeps the cached JSON in step with the follow state after a follow change. A null json is
     * skipped but still reported as success. Only a JSONException from putOpt makes it return
     * false.
     */
    @Override public boolean reSaveDataBuild(JSONObject json) {
        if (json != null) {
            try {
                json.putOpt("focusedCreator", bookList.isFocused());
            } catch (JSONException e) {
                return false;
            }
        }
        return true;
    }

}

/*
 * Parses an author's post-list card for the user center, keeping the server's total post count and
 * only the first post; BaseUserCenterPostListCard reads both back through getPostCount and
 * getPost. Each book in that post is marked as on the shelf when BookmarkHandle has a mark for its
 * book id.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import com.xx.reader.bookshelf.db.BookmarkHandle;
import com.qq.reader.module.booksquare.post.PostData;
import com.qq.reader.module.bookstore.qnative.card.BaseUserCenterPostListCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.ixlefen.reader.zebra.utils.GSONUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 作者的讨论列表卡片
 *
 */
public class UserCenterAuthorPostListCard extends BaseUserCenterPostListCard {


    private int total;
    private PostData postData;

    public UserCenterAuthorPostListCard(NativeBasePage bindPage, String id) {
        super(bindPage, id);
    }

    @Override
    protected int getPostCount() {
        return total;
    }

    @Override
    protected PostData getPost() {
        return postData;
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        JSONObject manitoInfo = jsonObject.optJSONObject("manitoInfo");
        JSONObject shortageInfos;
        // Without "manitoInfo" the list comes from the top-level "bookShortageInfos"; with it,
        // from its "setBookShortage4Author" object.
        if(manitoInfo==null){
            shortageInfos = jsonObject.optJSONObject("bookShortageInfos");
        }else{
            manitoInfo.optLong("authorId");
            shortageInfos = manitoInfo.optJSONObject("setBookShortage4Author");
        }
        total = shortageInfos.optInt("total",0);
        // A total below 1, a missing "postList" or an empty parsed list makes parseData return
        // false; total is already overwritten by then, while postData keeps its earlier value.
        if(total<1){
            return false;
        }
        JSONArray jsonArray = shortageInfos.optJSONArray("postList");
        if(jsonArray==null){
            return false;
        }
        List<PostData> postDataList = GSONUtil.fromJsonList(jsonArray.toString(), PostData.class);
        if (postDataList != null && !postDataList.isEmpty()) {
            // Only the first post's books get the shelf flag, since only that post is kept.
            for (PostData.BookData bookData : postDataList.get(0).getBookList()) {
                bookData.setInShelf(BookmarkHandle.getInstance().getMark(String.valueOf(bookData.getBid())) != null);
            }
            this.postData = postDataList.get(0);
            return true;
        }
        return false;
    }

    /**
     * Dividers are drawn both above and below this card.
     */
    @Override
    protected boolean isTopAdvDividerShown() {
        return true;
    }

    @Override
    protected boolean isBottomAdvDividerShown() {
        return true;
    }
}

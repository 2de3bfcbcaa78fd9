/*
 * Parses the current user's post-list card: parseData stores the server's total and the first post
 * from the list, and the base card reads them back through getPostCount and getPost. Each book in
 * that post is flagged as on the shelf when BookmarkHandle has a mark for its book id.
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
 * 我的讨论列表
 *
 */
public class UserCenterMyPostListCard extends BaseUserCenterPostListCard {


    private int total;
    private PostData postData;

    public UserCenterMyPostListCard(NativeBasePage bindPage, String id) {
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
        // "bookShortageInfos" is read from the top level when "manitoInfo" is absent and from
        // inside "manitoInfo" otherwise.
        if(manitoInfo==null){
            shortageInfos = jsonObject.optJSONObject("bookShortageInfos");
        }else{
            manitoInfo.optLong("authorId");
            shortageInfos = manitoInfo.optJSONObject("bookShortageInfos");
        }
        total = shortageInfos.optInt("total",0);
        // A total below 1, a missing "postList" or an empty parsed list returns false; total is
        // already overwritten by then, while postData keeps its earlier value.
        if(total<1){
            return false;
        }
        JSONArray jsonArray = shortageInfos.optJSONArray("postList");
        if(jsonArray==null){
            return false;
        }
        List<PostData> postDataList = GSONUtil.fromJsonList(jsonArray.toString(), PostData.class);
        if (postDataList != null && !postDataList.isEmpty()) {
            for (PostData.BookData bookData : postDataList.get(0).getBookList()) {
                bookData.setInShelf(BookmarkHandle.getInstance().getMark(String.valueOf(bookData.getBid())) != null);
            }
            // The reported count stays the server total even though only this one post is kept.
            this.postData = postDataList.get(0);
            return true;
        }
        return false;
    }

    @Override
    protected boolean isTopAdvDividerShown() {
        return true;
    }

    /**
     * Only the top divider is drawn for this card; the bottom one stays hidden.
     */
    @Override
    protected boolean isBottomAdvDividerShown() {
        return false;
    }
}

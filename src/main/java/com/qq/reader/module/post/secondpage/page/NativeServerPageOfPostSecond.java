/*
 * Builds a paged reply-detail screen for one post, made of a main post card, a title card that
 * carries the reply count, optional divider cards, and reply cards. buildRequestUrl turns the
 * bundle arguments into a query with a cursor floor and a signed page size. applyJson parses the
 * response into cards and min/max floor bounds. addMore splices a later page's cards into this
 * one, above the divider for a next page, and at the divider or just after the first card for a
 * previous page. The loadingNext/loadingPrev flags, set from the load signal in the constructor,
 * decide whether the main and title cards get built.
 */
package com.qq.reader.module.post.secondpage.page;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.module.bookstore.qnative.IAddMoreAble;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeServerPage;
import com.qq.reader.module.post.secondpage.PostUser;
import com.qq.reader.module.post.secondpage.card.dividercard.NativeSecondPageDividerCard;
import com.qq.reader.module.post.secondpage.card.dividercard.NativeSecondPageTitleCard;
import com.qq.reader.module.post.secondpage.card.main.PostSecondMainCard;
import com.qq.reader.module.post.secondpage.card.main.PostSecondMainModel;
import com.qq.reader.module.post.secondpage.card.main.PostSecondMainView;
import com.qq.reader.module.post.secondpage.card.reply.PostSecondReplyCard;
import com.qq.reader.module.post.secondpage.card.reply.PostSecondReplyModel;
import com.qq.reader.module.post.secondpage.card.reply.PostSecondReplyView;
import com.qq.reader.module.post.secondpage.card.reply.ReplyListModelParser;
import com.qq.reader.module.post.secondpage.card.reply.ReplyNewModelParser;
import com.qq.reader.module.sns.reply.page.NativeServerPageOfComment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 众筹贴子的二级页
 */
public class NativeServerPageOfPostSecond extends NativeServerPageOfComment {
    /**
     * 首次建立需要高亮的留言
     */
    public int targetIndex = -1;

    /**
     * Filled from the main post's model in applyJson, and only when that model has a user.
     */
    public String postId;
    public String uid;
    public String nickName;

    /**
     * Blacklist state read from the optional "blackUser" object of the response.
     */
    public boolean isBlack = false;
    public long blackExpireTime;

    /**
     * Non-null only after an initial, non-paging load parsed the main post; isEmpty,
     * canLoadPrevious and insertReplyAt test it.
     */
    PostSecondMainCard mainCard;
    NativeSecondPageTitleCard titleCard;

    /**
     * Card id under which the divider card is looked up by removeReply and indexOfCardById.
     */
    public static String SIGNAL_DIVIDER_CARD = "signal_divider_card";

    /**
     * Read from "isHavePre"/"isHaveNext" (1 means true); addMore and insertReplyAt overwrite them
     * as pages merge.
     */
    private boolean hasPrePage;
    private boolean hasNextPage;
    /**
     * At most one is true, set by the constructor when the load signal is "nextpage" or "prepage"
     * (any case); both stay false for the first load.
     */
    private boolean loadingPrev;
    private boolean loadingNext;
    /**
     * Floor to highlight on first load, from "floor_index"; -1 when absent.
     */
    private int floorIndex2;

    public long bookId;
    public String replyId;

    public boolean loadError;

    public NativeServerPageOfPostSecond(Bundle bundle) {
        super(bundle);
        Bundle data = bundle;
        bookId = data.getLong("URL_BUILD_PERE_BOOK_ID");
        replyId = data.getString("REPLY_ID");
        String pageSignal = data.getString("URL_BUILD_PERE_SIGNAL");
        if ("nextpage".equalsIgnoreCase(pageSignal)) {
            loadingNext = true;
        } else if ("prepage".equalsIgnoreCase(pageSignal)) {
            loadingPrev = true;
        }
        floorIndex2 = data.getInt("floor_index", -1);
    }

    /**
     * Divider cards get the page's event listener so their clicks reach the same handler as the
     * other cards.
     */
    private BaseCard createDividerCard(String desc, int floorIndex) {
        BaseCard card = new NativeSecondPageDividerCard(this, desc, floorIndex);
        card.setEventListener(getEventListener());
        return card;
    }


    public boolean isPrePage() {
        return "prepage".equalsIgnoreCase(getLoadSignal());
    }

    /**
     * insertReplyAt relies on this: while later pages remain unloaded, a new reply is separated
     * from the loaded ones by a divider.
     */
    @Override
    public boolean isNewerVersion() {
        //一页页的看
        return hasNextPage;
    }

    /**
     * True only for page index 0 while paging or once a main card exists.
     */
    public boolean canLoadPrevious() {
        boolean isPaging = loadingPrev || loadingNext || mainCard != null;
        return getArguments().getLong("KEY_PAGEINDEX") == 0 && isPaging;
    }


    /**
     * Two cards means only the main and title cards are present; a missing main card also counts
     * as empty.
     */
    @Override
    public boolean isEmpty() {
        // 只有主贴卡片和标题卡片时视为空
        return mainCard == null || cards.size() == 2;
    }

    @Override
    public boolean addMore(IAddMoreAble addPage) {
        // addPage must be this class, otherwise the cast throws ClassCastException.
        NativeServerPageOfPostSecond page = (NativeServerPageOfPostSecond) addPage;
        List<BaseCard> loaded = page.getCards();

        // The other page's list is swapped for an empty one before super.addMore, so super sees no
        // cards; loaded still holds them and they are placed below.
        page.cards = new ArrayList<>();

        super.addMore(addPage);

        if (page.loadingNext) {

            //loading next的时候，再div上部添加
            int dividerIndex = removeReply(SIGNAL_DIVIDER_CARD);
            if (dividerIndex != -1) {
                // Newer replies take the divider's old slot, which keeps them between the earlier
                // replies and anything after the slot.
                cards.addAll(dividerIndex, loaded);
            } else {
                cards.addAll(loaded);
            }

            hasNextPage = page.hasNextPage;
            maxFloor = page.maxFloor;

        } else if (page.loadingPrev) {

            // A previous page whose lowest floor is above ours fills a middle gap (e.g. ours
            // starts at 2, it starts at 30), so the top bounds stay put.
            if (minFloor < page.minFloor) {
                //尝试去重
                boolean duplicate = false;
                Iterator<BaseCard> itr = loaded.iterator();
                while (itr.hasNext()) {
                    BaseCommentCard reply = (BaseCommentCard) itr.next();
                    // Drops loaded cards that the list already contains; any overlap means the gap
                    // is closed, so no new divider is added.
                    if (cards.contains(reply)) {
                        itr.remove();
                        duplicate = true;
                    }
                }
                if (!duplicate && page.hasPrePage) {
                    //添加分割线卡片
                    loaded.add(0, createDividerCard("查看中间的回复", page.minFloor));
                }

            } else {
                // A genuinely earlier page moves the top bound down, and gets its own "earlier"
                // divider when still more precede it.
                hasPrePage = page.hasPrePage;
                minFloor = page.minFloor;
                if (page.hasPrePage) {
                    loaded.add(0, createDividerCard("查看更早的回复", page.minFloor));
                }
            }
            // Loaded cards go where the divider was, or at index 1 just after the first card when
            // there is no divider.
            int dividerIndex = removeReply(SIGNAL_DIVIDER_CARD);
            if (dividerIndex != -1) {
                cards.addAll(dividerIndex, loaded);
            } else {
                cards.addAll(1, loaded);
            }
        }
        return true;

    }

    /**
     * The bundle values shadow the fields of the same name; only the bundle decides the URL.
     */
    @Override
    public String buildRequestUrl(Bundle bundle) {
        long bookId = bundle.getLong("URL_BUILD_PERE_BOOK_ID");
        String postId = bundle.getString("CROWDFUNDING_ID");
        String replyId = bundle.getString("REPLY_ID");
        int minFloor = bundle.getInt("floor_index", 0);

        int next = bundle.getInt("floor_next", 20);

        StringBuilder sb = new StringBuilder();
        sb.append(OldServerUrl.BASE_URL);
        sb.append("crowdFundingComment/queryReplyDetail?");
        sb.append("bid=");
        sb.append(bookId);
        sb.append("&fid=");
        sb.append(postId);
        sb.append("&rid=");
        sb.append(replyId);
        sb.append("&cursor=");
        //大于2就ok, 小于2就等于2, 包括0
        sb.append(Math.max(minFloor, 2));
        sb.append("&next=");
        // The sign of floor_next picks the direction: 20 (the default) gives next=20&sort=1, and
        // -20 gives next=20&sort=0.
        sb.append(Math.abs(next));
        sb.append("&sort=");
        sb.append(next > 0 ? 1 : 0);

        String loadType = bundle.getString("URL_BUILD_PERE_SIGNAL");
        // Either paging signal marks the request as load-more; the first load sends loadmore=0.
        if ("nextpage".equalsIgnoreCase(loadType)
                || "prepage".equalsIgnoreCase(loadType)) {
            sb.append("&loadmore=1");
        } else {
            sb.append("&loadmore=0");
        }
        return sb.toString();
    }

    @Override
    public void applyJson(JSONObject rootObject) {
        super.applyJson(rootObject);
        // Only code 0 fills the page; -1 sets loadError, and any other code leaves the state
        // unchanged.
        int code = rootObject.optInt("code");
        if (code == 0) {
            hasPrePage = rootObject.optInt("isHavePre") == 1;
            hasNextPage = rootObject.optInt("isHaveNext") == 1;
            PostSecondMainModel model = new PostSecondMainModel();
            // This local shadows the field, which is set only on a first load.
            PostSecondMainCard mainCard = new PostSecondMainCard(this, null, cType, model, new PostSecondMainView());
            if (mainCard.fillData(rootObject)) {
                PostUser user = model.getUser();
                if (user != null) {
                    postId = model.getCommentId();
                    nickName = user.getNickname();
                    uid = String.valueOf(user.getUid());
                }
                // Paging pages skip the main and title cards, so addMore never copies them a
                // second time.
                if (!loadingNext && !loadingPrev) {
                    this.mainCard = mainCard;
                    mainCard.setEventListener(getEventListener());
                    cards.add(mainCard);
                    titleCard = new NativeSecondPageTitleCard(this, model.getReplyCount());
                    titleCard.setEventListener(getEventListener());
                    cards.add(titleCard);
                }
            }

            List<BaseCommentCard> cardList = new ArrayList<>();
            JSONArray replyList = rootObject.optJSONArray("replyList");
            if (replyList != null && replyList.length() > 0) {
                for (int i = 0; i < replyList.length(); i++) {
                    BaseCommentCard replyCard = createReplyCard(replyList.optJSONObject(i));
                    if (replyCard != null) {
                        cardList.add(replyCard);
                    }
                }
            }

            int cardSize = cardList.size();
            if (cardSize > 0) {
                // Bounds come from the first and last parsed replies, e.g. replies at floors 5..24
                // give minFloor 5 and maxFloor 24; an empty list resets both to 0.
                minFloor = cardList.get(0).getFloor();
                maxFloor = cardList.get(cardSize - 1).getFloor();
            } else {
                maxFloor = 0;
                minFloor = 0;
            }

            // On first load the "earlier" divider sits directly above the replies.
            if (!loadingNext && !loadingPrev && hasPrePage) {
                BaseCard card = createDividerCard("查看更早的回复", minFloor);
                cards.add(card);
            }

            cards.addAll(cardList);

            if (!loadingPrev && !loadingNext) {
                // Scans every card for the first one whose floor equals floorIndex2; if none
                // matches, targetIndex stays -1.
                if (floorIndex2 >= 2) {
                    for (int index = 0; index < cards.size(); index++) {
                        BaseCommentCard card = (BaseCommentCard) cards.get(index);
                        if (card.getFloor() == floorIndex2) {
                            // 需要高亮的卡片索引
                            targetIndex = index;
                            break;
                        }
                    }
                } else {
                    //如果合法性检查不通过, 等于合法第一个卡片即可
                    targetIndex = 1;
                }
            }

            JSONObject blackUser = rootObject.optJSONObject("blackUser");
            if (blackUser != null) {
                isBlack = blackUser.optBoolean("isBlack", false);
                blackExpireTime = blackUser.optLong("expireTime");
            }

        } else if (code == -1) {
            loadError = true;
        }
    }

    @Override
    public boolean isLoadMorePage() {
        return "nextpage".equalsIgnoreCase(getLoadSignal()) || "prepage".equalsIgnoreCase(getLoadSignal());
    }


    /**
     * Cards are not copied, and nothing is copied unless needRequestData is true.
     */
    @Override
    public void copyDataFrom(NativeServerPage page, boolean needRequestData) {
        NativeServerPageOfPostSecond oldPage = (NativeServerPageOfPostSecond) page;
        if (needRequestData) {
            postId = oldPage.postId;
            uid = oldPage.uid;
            nickName = oldPage.nickName;
            mainCard = oldPage.mainCard;
            loadError = oldPage.loadError;
            titleCard = oldPage.titleCard;
            targetIndex = oldPage.targetIndex;
            hasPrePage = oldPage.hasPrePage;
            hasNextPage = oldPage.hasNextPage;
            minFloor = oldPage.minFloor;
            maxFloor = oldPage.maxFloor;
            isBlack = oldPage.isBlack;
            blackExpireTime = oldPage.blackExpireTime;
        }
    }

    @Override
    public int removeReply(String replyId) {
        // The title count drops only for real reply ids: non-empty, not the divider id, and not
        // containing "fake".
        if (!TextUtils.isEmpty(replyId) && !SIGNAL_DIVIDER_CARD.equalsIgnoreCase(replyId) && !replyId.contains("fake")) {
            titleCard.decreaseReplyCount();
        }
        return super.removeReply(replyId);
    }

    @Override
    public void insertReplyAt(int index, JSONObject reply) {
        // Uses the new-reply parser, whereas createReplyCard uses the list parser.
        PostSecondReplyModel model = new PostSecondReplyModel(bookId, postId, new ReplyNewModelParser());
        PostSecondReplyCard card = new PostSecondReplyCard(this, null,
                cType, model, new PostSecondReplyView());
        if (card.fillData(reply)) {
            card.setEventListener(getEventListener());
            int size = cards.size();
            // Clamps the index into 0..size, e.g. 10 with 6 cards becomes 6.
            if (index > size) {
                index = size;
            } else if (index < 0) {
                index = 0;
            }
            cards.add(index, card);
            if (isNewerVersion()) {
                BaseCard dividerCard = createDividerCard("查看中间的回复", card.getFloor());
                // The divider takes the index and pushes the new card one below it; hasNextPage is
                // cleared and maxFloor becomes the new reply's floor.
                cards.add(index, dividerCard);
                hasNextPage = false;
                maxFloor = card.getFloor();
            }
            cardMap.put(card.getCardId(), card);
            replyCount++;
            loadedCount++;

            // The title count rises only when a main card exists.
            if (mainCard != null) {
                titleCard.increaseReplyCount();
            }
        }
    }

    protected void onExtraData(JSONObject rootObject, JSONObject firstCard) {

    }

    @Override
    public Class getFragmentClass() {
        return NativeFragmentOfPostSecond.class;
    }

    public void onExtraParams(Bundle bundle) {

    }

    /**
     * The reply shows once the server answers (NativeFragmentOfPostSecond.onAddReplySuccess), so
     * no stand-in card is added while it is sent.
     */
    @Override
    public void onReplyResult(Bundle bundle) {
    }

    @Override
    @Nullable
    protected BaseCommentCard createReplyCard(JSONObject replyObject) {
        PostSecondReplyModel model = new PostSecondReplyModel(bookId, postId, new ReplyListModelParser());
        PostSecondReplyCard card = new PostSecondReplyCard(this, null, cType, model, new PostSecondReplyView());
        // Returns null when fillData rejects the object; applyJson skips nulls.
        if (card.fillData(replyObject)) {
            card.setEventListener(getEventListener());
            return card;
        }
        return null;
    }

    /**
     * Marks the divider as failed and redraws it; any exception from the cast or the refresh is
     * printed and swallowed.
     */
    public void refreshDividerCard() {
        int index = indexOfCardById(SIGNAL_DIVIDER_CARD);
        if (index >= 0) {
            try {
                NativeSecondPageDividerCard dividerCard = (NativeSecondPageDividerCard) cards.get(index);
                dividerCard.showLoadFailed();
                dividerCard.refresh();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

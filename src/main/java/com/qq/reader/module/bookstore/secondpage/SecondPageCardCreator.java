/*
 * Turns one server card description, selected by a numeric type, into the card objects a second
 * page displays. Types 1 to 19 and 21 to 23 each build one card, give it the column's cover tag
 * type, and keep it only if fillData accepts the JSON. Type 20 builds a list instead: a title
 * card, up to ten long-image topic cards and, when the server says more exist, a load-more card.
 * Unknown types and cards that reject their data give null rather than an empty list.
 */
package com.qq.reader.module.bookstore.secondpage;

import android.util.Log;

import androidx.annotation.Nullable;

import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.secondpage.card.ADv2CCard;
import com.qq.reader.module.bookstore.secondpage.card.ADvCard;
import com.qq.reader.module.bookstore.secondpage.card.ADvTextCard;
import com.qq.reader.module.bookstore.secondpage.card.ActiveMultiCard;
import com.qq.reader.module.bookstore.secondpage.card.ActiveTwoVerticalCard;
import com.qq.reader.module.bookstore.secondpage.card.BookThreeItemWithButtonCard;
import com.qq.reader.module.bookstore.secondpage.card.Books1C3RCard;
import com.qq.reader.module.bookstore.secondpage.card.Books3C1RCard;
import com.qq.reader.module.bookstore.secondpage.card.Books4C1RCard;
import com.qq.reader.module.bookstore.secondpage.card.Books4C2RCard;
import com.qq.reader.module.bookstore.secondpage.card.Buy1C3RCard;
import com.qq.reader.module.bookstore.secondpage.card.EntranceOneCard;
import com.qq.reader.module.bookstore.secondpage.card.Fast2EntranceCard;
import com.qq.reader.module.bookstore.secondpage.card.LimitFreeBookAppointmentCard;
import com.qq.reader.module.bookstore.secondpage.card.MasterTopicCard;
import com.qq.reader.module.bookstore.secondpage.card.PKReviewCard;
import com.qq.reader.module.bookstore.secondpage.card.PkMutiBooksCard;
import com.qq.reader.module.bookstore.secondpage.card.PkSingleBookCard;
import com.qq.reader.module.bookstore.secondpage.card.SecondPageVIPCard;
import com.qq.reader.module.bookstore.secondpage.card.TopicLeftTitleCard;
import com.qq.reader.module.bookstore.secondpage.card.TopicLoadMoreCard;
import com.qq.reader.module.bookstore.secondpage.card.TopicSingleLongImageCard;
import com.qq.reader.module.bookstore.secondpage.card.TopicViewPage3DCard;
import com.qq.reader.module.bookstore.secondpage.card.Vertical3BooksWithBuyNow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SecondPageCardCreator {

    /**
     * 二级页面卡片生成工厂类，通过card type定制Card
     */
    @Nullable
    public static List<BaseCard> createCards(NativeBasePage nativeBasePage, int type, JSONObject jsonObject,
                                 BaseColumnData columnData, String dyn) {
        // Each card gets its type number as a string key. columnData is used for type 1 and for
        // every single-card type that matches a case, so it must not be null for those.
        Log.d("secondpageTest", "type=" + type);
        BaseCard baseCard = null;
        List<BaseCard> ret = null;
        List<BaseCard> list = null;
        JSONArray array = null;
        switch (type) {
            case 1:
                // Only the type-1 ad card receives dyn and the column name; type 2 uses the same
                // class with a fixed height variant instead.
                baseCard = new ADvCard(nativeBasePage, type + "", dyn);
                ((ADvCard)baseCard).setColumnName(columnData.getColumnName());
                break;
            case 2:
                baseCard = new ADvCard(nativeBasePage, type + "", ADvCard.ADType.HEIGHT);
                break;
            case 3:
                baseCard = new ADv2CCard(nativeBasePage, type + "");
                break;
            case 4:
                baseCard = new ADvTextCard(nativeBasePage, type + "");
                break;
            case 5:
                baseCard = new EntranceOneCard(nativeBasePage, type + "");
                break;
            case 6:
                baseCard = new Fast2EntranceCard(nativeBasePage, type + "");
                break;
            case 7:
                baseCard = new MasterTopicCard(nativeBasePage, type + "");
                break;
            case 8:
                baseCard = new Books4C1RCard(nativeBasePage, type + "");
                break;
            case 9:
                baseCard = new Books4C2RCard(nativeBasePage, type + "");
                break;
            case 10:
                baseCard = new Books1C3RCard(nativeBasePage, type + "");
                break;
            case 11:
                baseCard = new Buy1C3RCard(nativeBasePage, type + "");
                break;
            case 12:
                baseCard = new Vertical3BooksWithBuyNow(nativeBasePage, type + "");
                break;
            case 13:
                baseCard = new ActiveTwoVerticalCard(nativeBasePage, type + "");
                break;
            case 14:
                baseCard = new ActiveMultiCard(nativeBasePage, type + "");
                break;
            case 15:
                baseCard = new LimitFreeBookAppointmentCard(nativeBasePage, "" + type);
                break;
            case 16:
                baseCard = new BookThreeItemWithButtonCard(nativeBasePage, "" + type);
                break;
            case 17:
                baseCard = new PkSingleBookCard(nativeBasePage, type + "");
                break;
            case 18:
                baseCard = new PkMutiBooksCard(nativeBasePage, type + "");
                break;
            case 19:
                baseCard = new TopicViewPage3DCard(nativeBasePage, "" + type);
                break;
            case 20:
                // Type 20 reads the topic items from "list", a more flag, and a position that
                // becomes each topic card's column id.
                array = jsonObject.optJSONArray("list");
                int more = jsonObject.optInt("more");
                String position = jsonObject.optString("position");
                // A missing or empty list leaves list null, so this type then returns null rather
                // than a header-only list.
                if (array != null && array.length() > 0) {
                    list = new ArrayList<>();
                    // The header is filled from the whole object, not from one list item, and is
                    // dropped if its fillData returns false.
                    BaseCard headCard = createTopicLeftTitleCard(nativeBasePage, "topic_title");
                    if (headCard != null) {
                        boolean flag = headCard.fillData(jsonObject);
                        if (flag) {
                            list.add(headCard);
                        }
                    }
                    // Caps topic cards at ten. With 15 items and more equal to 1, the result holds
                    // at most the header, ten topic cards and the load-more card, 12 cards in all.
                    int size = Math.min(array.length(), 10);
                    for (int i = 0; i < size; i++) {
                        TopicSingleLongImageCard card = new TopicSingleLongImageCard(nativeBasePage, "TopicSingleLongImageCard");
                        card.setColumnId(position);
                        // A bad item, such as a list element that is not a JSON object, is logged
                        // and skipped so the remaining items still load.
                        try {
                            if (card.fillData(array.getJSONObject(i))){
                                list.add(card);
                                // The position is the item's index in the server list, not in the
                                // result. If item 2 is skipped, the next accepted card still gets
                                // 3.
                                card.setItemPosition(i);
                            }
                        } catch (Exception e) {
                            Logger.e("SecondPageCardCreater", e.getMessage());
                        }
                        // Checked on the last loop index whether or not that item's card was
                        // accepted, so the load-more card is appended after every topic card.
                        if ((i == size - 1) && more == 1) {
                            BaseCard bottomCard = createTopicLoadMoreCard(nativeBasePage, "topicMore");
                            if (bottomCard != null) {
                                boolean flag = bottomCard.fillData(jsonObject);
                                if (flag) {
                                    list.add(bottomCard);
                                }
                            }
                        }
                    }
                }
                // baseCard stays null in this branch, so the shared fill step below does not run
                // for type 20.
                ret = list;
                break;
            case 21:
                baseCard = new Books3C1RCard(nativeBasePage, type+"");
                break;
            case 22:
                baseCard = new PKReviewCard(nativeBasePage, type+"");
                break;
            case 23:
                baseCard = new SecondPageVIPCard(nativeBasePage, type+"");
                break;
        }
        // Set before fillData, so the cover tag type is already in place while the card fills
        // itself.
        if (baseCard != null) {
            baseCard.setBookCoverType(columnData.getBookCoverTagType());
        }
        if (baseCard != null) {
            // A card whose fillData returns false is dropped and the method returns null, as it
            // also does for a type that matches no case.
            boolean flag = baseCard.fillData(jsonObject);
            if (flag) {
                ret = new ArrayList<>();
                ret.add(baseCard);
            }
        }
        return ret;
    }

    public static BaseCard createTopicLoadMoreCard (NativeBasePage page, String key) {
        return new TopicLoadMoreCard(page, key);
    }

    public static BaseCard createTopicLeftTitleCard (NativeBasePage page, String key) {
        return new TopicLeftTitleCard(page, key);
    }
}

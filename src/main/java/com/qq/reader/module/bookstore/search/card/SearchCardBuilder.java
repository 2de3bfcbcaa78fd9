/*
 * Maps each JSON object of a search response to a concrete card class by its "cardtype" number and
 * collects the filled cards in response order. buildCards handles the per-item flow: pick the
 * type, let createCard instantiate the matching subclass, then hand it the search keyword, the
 * final type and the JSON. Unknown or missing types produce no card, so the result can be shorter
 * than the input array.
 */
package com.qq.reader.module.bookstore.search.card;

import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchCardBuilder {
    public static List<SearchBaseCard> buildCards(NativeBasePage nativeBasePage, JSONArray jSONArray, String str) {
        List<SearchBaseCard> arrayList = new ArrayList<>();
        for (int i = 0; i < jSONArray.length(); i++) {
            JSONObject optJSONObject = jSONArray.optJSONObject(i);
            if (optJSONObject != null) {
                // A missing "cardtype" becomes -1, which createCard maps to null, so such items
                // are skipped.
                int optInt = optJSONObject.optInt("cardtype", -1);
                // an intervened single-book result is shown with the intervene card
                if (optJSONObject.optInt("isintervene") == 1 && optInt == 0) {
                    // Example: {"cardtype":0,"isintervene":1} becomes type 1000 and yields a
                    // SearchInterveneCard; the rewritten 1000, not 0, is what setCardType records.
                    optInt = 1000;
                }
                SearchBaseCard createCard = createCard(nativeBasePage, optInt);
                // Null means the type had no matching case; the item is dropped rather than added
                // as an empty card.
                if (createCard != null) {
                    createCard.setKeyword(str);
                    createCard.setCardType(optInt);
                    createCard.fillData(optJSONObject);
                    arrayList.add(createCard);
                }
            }
        }
        return arrayList;
    }

    /**
     * Type 1000 is checked ahead of the switch; every other number goes through the cases, and any
     * unlisted value returns null. All cards are built with an empty type string.
     */
    public static SearchBaseCard createCard(NativeBasePage nativeBasePage, int i) {
        SearchBaseCard searchBaseCard;
        if (i != 1000) {
            switch (i) {
                case 0:
                    searchBaseCard = new SearchSingleBookCard(nativeBasePage, "");
                    break;
                case 1:
                    // Types 1, 2, 3, 7 and 14 share SearchTagClassifyDirectzoneCard, told apart
                    // only by the third argument: 0, 1, 2, 3 and 4 respectively.
                    searchBaseCard = new SearchTagClassifyDirectzoneCard(nativeBasePage, "", 0);
                    break;
                case 2:
                    searchBaseCard = new SearchTagClassifyDirectzoneCard(nativeBasePage, "", 1);
                    break;
                case 3:
                    searchBaseCard = new SearchTagClassifyDirectzoneCard(nativeBasePage, "", 2);
                    break;
                case 4:
                    searchBaseCard = new SearchAuthorDirectzoneCard(nativeBasePage, "");
                    break;
                case 5:
                    searchBaseCard = new SearchPublisherDirectzoneCard(nativeBasePage, "");
                    break;
                case 6:
                    // Type 6 uses a separate topic card class, though it passes 3 as its third
                    // argument.
                    searchBaseCard = new SearchTopicCard(nativeBasePage, "", 3);
                    break;
                case 7:
                    searchBaseCard = new SearchTagClassifyDirectzoneCard(nativeBasePage, "", 3);
                    break;
                case 8:
                    searchBaseCard = new SearchZoneDirectzoneCard(nativeBasePage, "");
                    break;
                case 9:
                    searchBaseCard = new SearchAuthorRecCard(nativeBasePage, "");
                    break;
                case 10:
                    searchBaseCard = new SearchAudioSingleBookCard(nativeBasePage, "");
                    break;
                case 11:
                    searchBaseCard = new SearchComicSingleBookCard(nativeBasePage, "");
                    break;
                case 12:
                    searchBaseCard = new SearchRoleDirectzoneCard(nativeBasePage, "");
                    break;
                case 13:
                    searchBaseCard = new SearchBookListCard(nativeBasePage, "");
                    break;
                case 14:
                    searchBaseCard = new SearchTagClassifyDirectzoneCard(nativeBasePage, "", 4);
                    break;
                default:
                    searchBaseCard = null;
                    break;
            }
        } else {
            searchBaseCard = new SearchInterveneCard(nativeBasePage, "");
        }
        return searchBaseCard;
    }
}

/*
 * Fetches an author's book list, turns each returned book into a selectable card and keeps track
 * of which one is checked. buildRequestUrl reads the page arguments and stores the book id to
 * preselect. onDataLoaded compares each card against that id. selectPosition moves the single
 * checked mark between cards, and getIntent hands back the chosen card's bid and name. copyFrom
 * carries the id and the selection over to another instance of this page.
 */
package com.qq.reader.module.sns.question.page;

import android.content.Intent;
import android.os.Bundle;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeServerPage;
import com.qq.reader.module.sns.question.card.QuestionLinkBookCard;
import com.qq.reader.module.sns.question.fragment.NativePageFragmentforLinkBook;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativeServerPageOfQuestionLinkBook extends NativeServerPage {
    /**
     * Book id to preselect; it is set in buildRequestUrl or copyFrom and compared against each
     * card in onDataLoaded.
     */
    private long bookId;
    /**
     * Index into cards of the checked card; -1 means no card is checked yet.
     */
    private int selectedIndex = -1;

    public NativeServerPageOfQuestionLinkBook(Bundle bundle) {
        super(bundle);
    }

    @Override
    public String buildRequestUrl(Bundle bundle) {
        // Reading this here means buildRequestUrl (or copyFrom) must run before onDataLoaded, or
        // no card can match; a missing key yields 0.
        this.bookId = bundle.getLong("URL_BUILD_PERE_BOOK_ID");
        long j = bundle.getLong("audio_authorid");
        // For example, audio_authorid 42 gives BASE_URL + "manito/bookList?authorId=42".
        return OldServerUrl.BASE_URL + "manito/bookList?authorId=" + j;
    }

    @Override
    public void copyFrom(NativeBasePage nativeBasePage) {
        super.copyFrom(nativeBasePage);
        NativeServerPageOfQuestionLinkBook nativeServerPageOfQuestionLinkBook = (NativeServerPageOfQuestionLinkBook) nativeBasePage;
        this.bookId = nativeServerPageOfQuestionLinkBook.bookId;
        this.selectedIndex = nativeServerPageOfQuestionLinkBook.selectedIndex;
    }

    @Override
    public void onDataLoaded(JSONObject jSONObject) {
        JSONArray optJSONArray = jSONObject.optJSONArray("bookInfos");
        for (int i = 0; i < optJSONArray.length(); i++) {
            QuestionLinkBookCard questionLinkBookCard = new QuestionLinkBookCard(this, "");
            questionLinkBookCard.fillData(optJSONArray.optJSONObject(i));
            questionLinkBookCard.setEventListener(getEventListener());
            questionLinkBookCard.setPosition(i);
            // Preselect the card of the book passed in with the page arguments
            if (questionLinkBookCard.getBookId() == this.bookId) {
                // If several books match, each gets marked pending, but selectedIndex keeps the
                // last match.
                questionLinkBookCard.setPendingChecked(true);
                this.selectedIndex = i;
            }
            this.cards.add(questionLinkBookCard);
            this.cardMap.put(questionLinkBookCard.getCardId(), questionLinkBookCard);
        }
    }

    @Override
    public Intent getIntent() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // Uses whatever card selectedIndex points at, so a selection must exist before this is
        // called.
        QuestionLinkBookCard questionLinkBookCard = (QuestionLinkBookCard) this.cards.get(this.selectedIndex);
        bundle.putLong("bid", questionLinkBookCard.getBid());
        bundle.putString("name", questionLinkBookCard.getBookName());
        intent.putExtras(bundle);
        return intent;
    }

    public void selectPosition(int i) {
        // Choosing the current card again changes nothing.
        if (this.selectedIndex == i) {
            return;
        }
        // Unchecking the old card first keeps at most one card checked; for example, moving from 2
        // to 5 unchecks card 2, checks card 5 and stores 5.
        if (this.selectedIndex >= 0) {
            ((QuestionLinkBookCard) this.cards.get(this.selectedIndex)).setChecked(false);
        }
        ((QuestionLinkBookCard) this.cards.get(i)).setChecked(true);
        this.selectedIndex = i;
    }

    @Override
    public Class getFragmentClass() {
        return NativePageFragmentforLinkBook.class;
    }

    @Override
    public boolean isFromServer() {
        return false;
    }

    @Override
    public boolean isExpired() {
        return true;
    }
}

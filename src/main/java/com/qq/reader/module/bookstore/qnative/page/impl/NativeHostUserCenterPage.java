/*
 * Turns the user-centre server answer into an ordered list of cards, and supplies a default card
 * list before any answer is parsed. applyJson reads the "personal" object and fills a head card,
 * an account card, an author card, a social-contact card, an optional ad bar and two function
 * grids from it. It also keeps the answer, the personal object and the background for later use.
 * One UserCenterGridController per build is shared by the author card and all three grid item
 * builders, so its author flag reaches every one of them. getCards prefers the parsed cards and
 * otherwise builds, once, a default set with no data filled in.
 */
package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;

import com.qq.reader.activity.UserCenterFragment;
import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.common.stat.newstat.model.IStatInfo;
import com.qq.reader.common.stat.newstat.model.PageStatInfo;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.impl.AccountCard;
import com.qq.reader.module.bookstore.qnative.card.impl.AdBarCard;
import com.qq.reader.module.bookstore.qnative.card.impl.HostUserCenterInfoCard;
import com.qq.reader.module.bookstore.qnative.card.impl.UserCenterAuthorInfoCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.qnative.page.NativeFixedServerPage;
import com.qq.reader.module.usercenter.cards.UserCenterFourTagCard;
import com.qq.reader.module.usercenter.cards.UserCenterGridCard;
import com.qq.reader.module.usercenter.helper.UserCenterGridController;
import com.qq.reader.module.usercenter.imp.FunctionCenterGridItemBuilder;
import com.qq.reader.module.usercenter.imp.MoreFunctionGridItemBuilder;
import com.qq.reader.module.usercenter.imp.SocialContactInfoGridItemBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NativeHostUserCenterPage extends NativeFixedServerPage {
    /**
     * Background value from personal.userInfo of the last parsed answer; copyFrom carries it
     * across.
     */
    public String background;
    /**
     * The "personal" object of the last parsed answer, or null when the answer had none.
     */
    public JSONObject personalInfo;
    /**
     * Default card list, built on the first getCards call made while cards is empty and returned
     * on later such calls.
     */
    private List<BaseCard> cachedCards;

    public NativeHostUserCenterPage(Bundle bundle) {
        super(bundle);
        arguments = bundle;
        String userId = bundle.getString("userId");
    }

    /** The layout of the screen the page is shown in (the user centre fragment's). */
    public int getLayoutId() {
        return com.xx.reader.R.layout.host_user_center_page_layout;
    }

    @Override
    protected IStatInfo createStatInfo(Bundle bundle) {
        // Tags page statistics as "pn_mine" together with the current user type from
        // UserCenterFragment.
        return new PageStatInfo("pn_mine", UserCenterFragment.getUserType());
    }

    @Override
    public String buildRequestUrl(Bundle bundle) {
        return OldServerUrl.USER_CENTER_URL;
    }

    @Override
    public void applyJson(JSONObject json) {
        // Both collections are cleared first so that a new answer replaces the earlier cards
        // instead of adding to them.
        cards.clear();
        cardMap.clear();
        jsonString = json.toString();
        jsonData = json;
        personalInfo = json.optJSONObject("personal");
        // The head card is filled even when personalInfo is null, but it joins cards only after
        // the null check. An answer without "personal" therefore leaves cards empty, and getCards
        // falls back to the default set.
        HostUserCenterInfoCard userHead = new HostUserCenterInfoCard(this, "");
        userHead.fillData(personalInfo);
        userHead.setEventListener(getEventListener());

        if (personalInfo == null) {
            return;
        }
        JSONObject userInfo = personalInfo.optJSONObject("userInfo");
        background = userInfo.optString("background");
        cards.add(userHead);
        AccountCard accountCard = new AccountCard(this, "");
        accountCard.setEventListener(getEventListener());
        accountCard.fillData(personalInfo);
        cards.add(accountCard);

        UserCenterGridController controller = new UserCenterGridController();

        // The author flag depends only on whether "authorInfo" is present, not on what it holds;
        // an empty authorInfo object still marks the user as an author.
        if (personalInfo.optJSONObject("authorInfo") != null) {
            controller.setIsAuthor(true);
        } else {
            controller.setIsAuthor(false);
        }

        UserCenterAuthorInfoCard authorInfoCard = new UserCenterAuthorInfoCard(this, "");
        authorInfoCard.setEventListener(getEventListener());
        authorInfoCard.setGridController(controller);
        authorInfoCard.fillData(personalInfo);
        cards.add(authorInfoCard);

        UserCenterFourTagCard contactCard = new UserCenterFourTagCard(this, "");
        contactCard.setEventListener(getEventListener());
        contactCard.setBuilder(new SocialContactInfoGridItemBuilder(controller, getEventListener()));
        contactCard.fillData(personalInfo);
        cards.add(contactCard);

        // The ad bar is added only when ads are enabled, whereas the default set in getCards
        // always contains one.
        if (com.qq.reader.cservice.adv.AdvertisementHandle.isAdvEnabled()) {
            AdBarCard adBarCard = new AdBarCard(this, "");
            adBarCard.fillData(personalInfo);
            adBarCard.setEventListener(getEventListener());
            cards.add(adBarCard);
        }

        UserCenterGridCard functionCenter = new UserCenterGridCard(this, "");
        functionCenter.setEventListener(getEventListener());
        functionCenter.setBuilder(new FunctionCenterGridItemBuilder(controller, getEventListener()));
        functionCenter.fillData(personalInfo);
        cards.add(functionCenter);

        UserCenterGridCard moreFunctionCard = new UserCenterGridCard(this, "");
        moreFunctionCard.setEventListener(getEventListener());
        moreFunctionCard.setBuilder(new MoreFunctionGridItemBuilder(controller, getEventListener()));
        moreFunctionCard.fillData(personalInfo);
        cards.add(moreFunctionCard);
    }

    public void onPageChanged(NativeServerPage nativeCommonPage, boolean flag) {
    }

    public List<BaseCard> getCards() {
        // The cards of the answer once it is read; before that (or signed out) the default set.
        if (!cards.isEmpty()) {
            return cards;
        }
        if (cachedCards != null) {
            return cachedCards;
        }

        // Built only once: later calls return the same instances until applyJson puts parsed cards
        // in place.
        cachedCards = new ArrayList<BaseCard>();
        AccountCard accountCard = new AccountCard(this, "");
        cachedCards.add(accountCard);

        UserCenterGridController controller = new UserCenterGridController();
        UserCenterAuthorInfoCard authorInfo = new UserCenterAuthorInfoCard(this, "");
        authorInfo.setGridController(controller);
        cachedCards.add(authorInfo);

        UserCenterFourTagCard contact = new UserCenterFourTagCard(this, "");
        contact.setBuilder(new SocialContactInfoGridItemBuilder(controller, getEventListener()));
        cachedCards.add(contact);

        cachedCards.add(new AdBarCard(this, ""));

        UserCenterGridCard functionCenter = new UserCenterGridCard(this, "");
        functionCenter.setBuilder(new FunctionCenterGridItemBuilder(controller, getEventListener()));
        cachedCards.add(functionCenter);

        UserCenterGridCard moreFunction = new UserCenterGridCard(this, "");
        moreFunction.setBuilder(new MoreFunctionGridItemBuilder(controller, getEventListener()));
        cachedCards.add(moreFunction);

        // Listeners are attached in one pass after all default cards are created.
        for (BaseCard card : cachedCards) {
            card.setEventListener(getEventListener());
        }

        return cachedCards;
    }

    @Override
    public void copyFrom(NativeBasePage nativeBasePage) {
        super.copyFrom(nativeBasePage);
        NativeHostUserCenterPage page = (NativeHostUserCenterPage) nativeBasePage;
        this.background = page.background;
        this.personalInfo = page.personalInfo;
    }
}

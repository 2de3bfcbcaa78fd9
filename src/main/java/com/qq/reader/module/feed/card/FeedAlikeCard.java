/*
 * Feed card that lists similar books from a "data" array through the shared FeedCommonBaseCard
 * parsing and shows them in four book layouts. It also reads an intro line, starts an exchange
 * animation through ExchangeContoller, and can check whether a page already holds a card built
 * from identical source data.
 */
package com.qq.reader.module.feed.card;

import android.view.View;

import com.qq.reader.module.bookstore.qnative.item.FeedAlikeItem;
import com.qq.reader.module.bookstore.qnative.item.Item;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.search.IExchange;
import com.qq.reader.module.bookstore.search.card.ExchangeContoller;
import com.qq.reader.module.bookstore.search.card.RecommendAgainListener;
import com.xx.reader.R;

import org.json.JSONObject;

public class FeedAlikeCard extends FeedCommonBaseCard implements IExchange {

	private int[] bookLayoutIds = { R.id.layout_book_1, R.id.layout_book_2,
			R.id.layout_book_3, R.id.layout_book_4 };
	private String intro;
	ExchangeContoller exchangeController = new ExchangeContoller();

	public FeedAlikeCard(NativeBasePage bindPage, String cardTitle) {
		// The cardTitle argument is not passed on; the base card always receives the fixed name
		// with the arguments 1 and 1.
		super(bindPage, "FeedAlikeCard", 1, 1);
	}

	@Override
	protected void parseExtra(JSONObject jsonObject) {
		super.parseExtra(jsonObject);
		// A null object sets an empty intro instead of keeping the previous value.
		intro = jsonObject != null ? jsonObject.optString("intro") : "";
	}
	
	@Override
	protected Item createItem(int index, JSONObject jsonItem) {
		FeedAlikeItem item = new FeedAlikeItem();
		item.parseData(jsonItem);
		// Each created item overwrites the column id, so the origin of the last item parsed is the
		// one that remains.
		setColumnId(item.getOrigin());
		return item;
	}
	
	@Override
	protected String getListName() {
		return "data";
	}

	@Override
	public int getResLayoutId() {
		return R.layout.qr_card_layout_feed_alike;
	}

	/**
	 * Cleared by resetAnimation at the start of each doAnimation call.
	 */
	protected boolean animationDone;

	protected void resetAnimation() {
		animationDone = false;
	}

	@Override
	public void doAnimation(View view) {
		resetAnimation();
		exchangeController.startExchangeAnimation(view, getEvnetListener().getFromActivity(),
				new RecommendAgainListener() {

					@Override
					public void onAnimationStart(View root) {

					}

					@Override
					public void onAnimationEnd(View root) {

					}
				});
	}

	@Override
	public boolean isAnimationReady() {
		// Stays false until the controller reports that it is ready.
		return exchangeController != null && exchangeController.isReady();
	}
	

	@Override
	public boolean isNeedExchange() {
		return false;
	}

	@Override
	public void parserExchangeData(int type) {

	}
	
	@Override
	public void setDataStatus(int status) {
		super.setDataStatus(status);
	}
	
	/** What the card tells when it is put into a page, or found there already. */
	public interface AddCallback {
		void onAdded();

		void onAlreadyAdded();
	}

	private final AddCallback addCallback = new AddCallback() {
		@Override
		public void onAdded() {
		}

		@Override
		public void onAlreadyAdded() {
		}
	};

	/**
	 * Always returns the same instance, and its two handlers do nothing.
	 */
	public AddCallback getAddCallback() {
		return addCallback;
	}

	/** True when the page already holds an alike card with the same data. */
	public boolean isAlreadyAdded(NativeBasePage page) {
		// Compares the serialized source JSON, so two cards match only when their data strings are
		// identical, key order included. The card never matches itself.
		if (page == null) {
			return false;
		}
		String data = getDataSourceObj().toString();
		for (Object card : page.getCards()) {
			if (card != this && card instanceof FeedAlikeCard
					&& data.equals(((FeedAlikeCard) card).getDataSourceObj().toString())) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected int getDisplayCount() {
		// Four, one for each book layout.
		return bookLayoutIds.length;
	}
	
}

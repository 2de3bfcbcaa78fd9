/*
 * Search-result card for a single audio book, drawn with the single-audio-book layout. Its view
 * model comes from bindViewModel, or is built in parseData from the same JSON and the card's
 * keyword when none is bound yet. Click and exposure first run the base behaviour, then report one
 * event with statParams to both RDM and StatisticsManager.
 */
package com.qq.reader.module.bookstore.search.card;

import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.module.bookstore.qnative.card.viewmodel.base.CardViewModel;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.search.cardViewModel.SearchSingleAudioCardViewModel;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;

import org.json.JSONObject;

/**
 * 听书区过来，单本书的搜索结果
 */
public class SearchAudioSingleBookCard extends SearchBaseCard {

  private SearchSingleAudioCardViewModel viewModel;

  public SearchAudioSingleBookCard(NativeBasePage bindPage, String keyword) {
    super(bindPage, keyword);
  }

  @Override
  public void attachView() {
    super.attachView();
  }

  @Override
  public void bindViewModel(CardViewModel cardViewModel) {
    super.bindViewModel(cardViewModel);
    // The cast throws ClassCastException if another view model type is bound.
    viewModel = (SearchSingleAudioCardViewModel) cardViewModel;
  }

  @Override
  public void doClickedCard() {
    super.doClickedCard();
    // The same event name goes to both reporting channels, so both must change together.
    RDM.stat("event_z417", statParams, ReaderApplication.getApplicationImp());
    StatisticsManager.getInstance().reportEvent("event_z417", statParams);
  }

  @Override
  protected void onCardExposed() {
    super.onCardExposed();
    RDM.stat("event_z416", statParams, ReaderApplication.getApplicationImp());
    StatisticsManager.getInstance().reportEvent("event_z416", statParams);

  }

  @Override
  protected boolean parseData(JSONObject jsonObject) throws Exception {
    // The base result is ignored; the method returns true unless an exception propagates.
    super.parseData(jsonObject);
    // A view model bound earlier through bindViewModel is kept and not rebound to this JSON.
    if(viewModel == null) {
      viewModel = new SearchSingleAudioCardViewModel();
      viewModel.setKeyword(getKeyword());
      viewModel.bindData(jsonObject);
    }
    // Overwritten on every parse; "" when the key is missing.
    qurl = jsonObject.optString("qurl");
    return true;
  }

  @Override
  public int getResLayoutId() {
    return R.layout.qr_card_layout_single_audio_book;
  }
}

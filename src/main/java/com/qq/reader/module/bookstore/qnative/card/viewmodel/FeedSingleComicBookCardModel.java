/*
 * Turns one feed response into the card's title model, a single comic book model and a guess-like
 * model used for dislike feedback. Only the first element of the "data" array is read, and its
 * "ext_info" object must be present. If the input, the array or that object is missing, the method
 * returns before any model is replaced, so earlier parsed state stays. Statistics parameters go to
 * both the card and the book, and the extra info strings end up on the book's ext info object.
 */
package com.qq.reader.module.bookstore.qnative.card.viewmodel;

import android.content.res.Resources;
import android.text.TextUtils;

import com.qq.reader.common.utils.Utility;
import com.qq.reader.module.bookstore.qnative.card.model.CardTitleModel;
import com.qq.reader.module.bookstore.qnative.card.model.GuessLikeBookModel;
import com.qq.reader.module.bookstore.qnative.card.model.SingleBookModel;
import com.qq.reader.module.feed.subtab.recommend.model.DislikeReason;
import com.xx.pay.R;
import com.xx.reader.ReaderApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends the single book card with a guess-like book model that carries dislike reasons.
 */
public class FeedSingleComicBookCardModel extends SingleBookCardViewModel {

    protected GuessLikeBookModel guessLikeBook;

    @Override
    public void parseJson(JSONObject json) {
        if (json == null) {
            return;
        }

        JSONArray dataArray = json.optJSONArray("data");
        if (dataArray == null || dataArray.length() < 1) {
            return;
        }

        JSONObject data = dataArray.optJSONObject(0);
        JSONObject info = data.optJSONObject("ext_info");
        if (info == null) {
            return;
        }

        // Models are created only after the early returns pass, so a rejected payload never leaves
        // half-filled new models.
        cardTitleModel = new CardTitleModel();
        singleBookModel = new SingleBookModel(null);

        cardTitleModel.setTitle(json.optString("title"));
        cardTitleModel.type = 3;

        String bookId = data.optString("item_id");
        singleBookModel.setBookId(bookId);
        Resources resources = ReaderApplication.getApplicationImp().getResources();
        // Long.valueOf throws NumberFormatException when item_id is empty or not numeric, so the
        // payload must carry a numeric id. The cover URL is sized from the C64 cover dimensions.
        singleBookModel.setCover(Utility.getCoverUrl(Long.valueOf(bookId),
                resources.getDimensionPixelSize(R.dimen.book_cover_C64_width),
                resources.getDimensionPixelSize(R.dimen.book_cover_C64_height)));
        singleBookModel.setTitle(info.optString("title"));
        singleBookModel.setIntro(info.optString("intro"));
        // Map the corner mark keyword to its display type
        String cornerMark = info.optString("cornermark");
        // A non-empty keyword that matches none of the four cases leaves cornerMarkType at the
        // value the new SingleBookModel started with.
        if (!TextUtils.isEmpty(cornerMark)) {
            if (cornerMark.equals("finish")) {
                singleBookModel.cornerMarkType = 13;
            } else if (cornerMark.equals("free")) {
                singleBookModel.cornerMarkType = 10;
            } else if (cornerMark.equals("vip")) {
                singleBookModel.cornerMarkType = 14;
            } else if (cornerMark.equals("discount")) {
                singleBookModel.cornerMarkType = 11;
            }
        }

        guessLikeBook = new GuessLikeBookModel(bookId);
        initGuessLikeBook(bookId);
        guessLikeBook.setBookId(singleBookModel.getBookId());
        guessLikeBook.setBookName(singleBookModel.getBookName());

        info.optString("qurl");
        JSONObject statParams = data.optJSONObject("stat_params");
        // Without stat_params, no statistics string or alg value is set on either model.
        if (statParams != null) {
            setStatParams(statParams.toString());
            singleBookModel.setStatParams(statParams.toString());
            singleBookModel.setAlg(statParams.optString("alg"));
        }
        setOrigin(info.optString("origin"));

        JSONArray dislikeArray = info.optJSONArray("dislikereason");
        // Each reason object gives a name, an integer id that is 0 when absent, and a toast that
        // stays null when absent. An empty or missing array leaves the dislike list unset.
        if (dislikeArray != null && dislikeArray.length() > 0) {
            ArrayList<DislikeReason> dislikeReasons = new ArrayList<>();
            for (int j = 0; j < dislikeArray.length(); ++j) {
                JSONObject reasonJson = dislikeArray.optJSONObject(j);
                DislikeReason dislikeReason = new DislikeReason();
                dislikeReason.setReasonName(reasonJson.optString("reason_name"));
                dislikeReason.setReasonId(reasonJson.optInt("reason_id"));
                dislikeReason.setToast(reasonJson.optString("toast", null));
                dislikeReasons.add(dislikeReason);
            }
            guessLikeBook.setDislikeReasons(dislikeReasons);
        }
        // Missing keys give empty strings from optString, so setExtInfo always receives non-null
        // values.
        String extInfo = info.optString("extinfo");
        String corContent = info.optString("corContent");
        singleBookModel.getExtInfo().setExtInfo(extInfo, corContent);
    }
}

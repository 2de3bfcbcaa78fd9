/*
 * Turns a feed item for one book with a video into card data. bindData reads the first object of
 * the "data" array and fills the inherited title and book models, a guess-you-like report model,
 * the video info and the score/supplement info. collect then copies the origin, the algorithm
 * string and the stat params that bindData stored into a reporting DataSet. collect reads
 * bookModel, so it needs a bindData that got past the ext_info check.
 */
package com.qq.reader.module.bookstore.qnative.card.viewmodel;

import android.text.TextUtils;

import com.qq.reader.common.utils.UniteCover;
import com.qq.reader.module.bookstore.qnative.card.model.CardTitleModel;
import com.qq.reader.module.bookstore.qnative.card.model.GuessLikeBookModel;
import com.qq.reader.module.bookstore.qnative.card.model.SingleBookModel;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.view.IComponentData;
import com.qq.reader.view.videoplayer.commondata.BookSupplentInfo;
import com.qq.reader.view.videoplayer.commondata.VideoInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：单本+视频卡片数据类
 */
public class FeedRecommendVideoViewModel extends SingleBookCardViewModel implements IComponentData {

    protected VideoInfo videoInfo;
    protected GuessLikeBookModel guessLikeBook;//猜你喜欢上报数据
    protected BookSupplentInfo bookSupplentInfo;


    @Override
    public void bindData(JSONObject json) {
        if (json == null) {
            return;
        }
        // A missing or empty "data" array, like a null json, returns before anything is reset, so
        // fields keep their values from any earlier bind.
        JSONArray array = json.optJSONArray("data");
        if (array == null || array.length() < 1) {
            return;
        }
        JSONObject bookVideoJson = array.optJSONObject(0);
        JSONObject extInfoJson = bookVideoJson.optJSONObject("ext_info");
        if (extInfoJson == null) {
            return;
        }
        // Models are created only once ext_info is known to exist; the card title always uses
        // style 3.
        cardTitle = new CardTitleModel();
        bookModel = new SingleBookModel(null);
        cardTitle.setTitle(json.optString("title"));
        cardTitle.setTitleStyle(3);
        String bookId = bookVideoJson.optString("item_id");
        String alg = bookVideoJson.optString("alg_info");
        bookModel.setOrigin(bookId);
        bookModel.setAlg(alg);

        // The cover URL is derived from item_id parsed as a long, so item_id has to be a decimal
        // number or Long.valueOf throws NumberFormatException.
        bookModel.setText2(UniteCover.getCoverUrl(Long.valueOf(bookId)));
        bookModel.setTitle(extInfoJson.optString("title"));


        bookModel.setSubtitle(extInfoJson.optString("intro"));

        String cornerMask = extInfoJson.optString("cornermark");

        // Known corner marks map to cover tags (finish 13, free 10, vip 14, discount 11); an empty
        // or unrecognised mark leaves coverTag untouched.
        if (!TextUtils.isEmpty(cornerMask)) {
            if (cornerMask.equals("finish")) {//完结

                bookModel.coverTag = 13;

            } else if (cornerMask.equals("free")) {//限免

                bookModel.coverTag = 10;

            } else if (cornerMask.equals("vip")) {//VIP

                bookModel.coverTag = 14;

            } else if (cornerMask.equals("discount")) {//折扣

                bookModel.coverTag = 11;

            }
        }
        // Copies title and subtitle from bookModel, so it must come after the setters above.
        guessLikeBook = new GuessLikeBookModel(bookId);
        setItemId(bookId);
        guessLikeBook.setTitle(bookModel.getTitle());
        guessLikeBook.setSubtitle(bookModel.getSubtitle());
        guessLikeBook.setText2(bookModel.text);
        guessLikeBook.setAuthor(extInfoJson.optString("author"));
        guessLikeBook.setQurl(extInfoJson.optString("qurl"));

        JSONObject statJson = bookVideoJson.optJSONObject("stat_params");

        if (statJson != null) {
            // The stat object is kept as its JSON text and later reported as "param" by collect.
            setStatParams(statJson.toString());
        }
        setOrigin(extInfoJson.optString("origin"));

        extInfoJson.optJSONArray("dislikereason");
        String extInfo = extInfoJson.optString("extinfo");
        String corContent = extInfoJson.optString("corContent");
        int corType = extInfoJson.optInt("corType");
        // corType 1, 4 and any unlisted value all build a plain text bottom from extinfo and
        // corContent; 2 builds a two-tag bottom and 3 a special-tag bottom.
        switch (corType) {
            case 1:
                bookModel.getBottomModelCreator().buildTextBottom(extInfo, corContent);
                break;
            case 2: {
                String tag1 = null;
                String tag2 = null;
                // Tags are used only when corContent splits into exactly two parts: "a,b" gives a
                // and b, while "a", "a,b,c" or "a," (split drops the trailing empty part) leave
                // both null.
                String[] tags = corContent.split(",");
                if (tags.length == 2) {
                    tag1 = tags[0];
                    tag2 = tags[1];
                }
                bookModel.getBottomModelCreator().buildTagsBottom(extInfo, "", tag1, tag2);
                break;
            }

            case 3: {
                bookModel.getBottomModelCreator().buildSpecialTagBottom(extInfo, corContent);
                break;
            }
            case 4:
                bookModel.getBottomModelCreator().buildTextBottom(extInfo, corContent);
                break;
            default:
                bookModel.getBottomModelCreator().buildTextBottom(extInfo, corContent);
        }
        int jumpType = extInfoJson.optInt("jumptype");
        String frameUrl = extInfoJson.optString("videoframeurl");
        String videoUrl = extInfoJson.optString("videourl");
        int videoStyle = extInfoJson.optInt("videoStyle");
        String score = extInfoJson.optString("score");
        // Absent numeric keys fall back to 0 and absent strings to "" through optInt and
        // optString.
        videoInfo = new VideoInfo(videoUrl, frameUrl, jumpType, videoStyle);
        bookSupplentInfo = new BookSupplentInfo(score, extInfo, corContent);
    }

    @Override
    public void collect(DataSet dataSet) {

        //增加组件的自身数据的收集
        dataSet.put("cl", getOrigin());
        dataSet.put("algid", bookModel.getAlg());
        dataSet.put("param", getStatParams());
    }
}

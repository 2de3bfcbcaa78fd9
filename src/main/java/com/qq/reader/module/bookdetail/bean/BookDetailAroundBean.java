/*
 * Holds the "around" section of a book's detail data. parse reads a JSON object into optional
 * game, audio, comic and card sub-beans plus a list of dynamic entries, and the getters hand these
 * to the view layer. The total count alone decides hasContent, so callers check it before
 * displaying anything. collect supplies the statistics fields, using whatever book id setBookId
 * last stored.
 */
package com.qq.reader.module.bookdetail.bean;

import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.view.IComponentData;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookDetailAroundBean implements IComponentData {

    /**
     * Audio and comic share one bean type and are filled from the same keys: des, name, id and
     * qurl.
     */
    private BookDetailAroundComicAudioBean audio;
    private BookDetailAroundComicAudioBean comic;
    private BookDetailAroundCardBean card;
    private BookDetailAroundGameBean game;
    private List<BookDetailAroundDynaBean> dynamics;
    /**
     * Count reported under "total". hasContent treats any value above zero as something to show,
     * whichever sections are present.
     */
    private int total;

    private String dataId;
    private long bookId;

    public BookDetailAroundComicAudioBean getAudio() {
        return audio;
    }

    public BookDetailAroundCardBean getCard() {
        return card;
    }

    public BookDetailAroundComicAudioBean getComic() {
        return comic;
    }

    /**
     * Tags the statistics data set with the book id as text, a fixed data type and dataId. A
     * bookId that was never set is reported as "0".
     */
    @Override
    public void collect(DataSet set) {
        set.put("pdid", String.valueOf(bookId));
        set.put("dt", "text");
        set.put("did", dataId);
    }

    public List<BookDetailAroundDynaBean> getDynamics() {
        return dynamics;
    }

    public BookDetailAroundGameBean getGame() {
        return game;
    }

    public int getTotal() {
        return total;
    }

    /**
     * Example: total 0 with a game object present still returns false, so the game alone is not
     * shown.
     */
    public boolean hasContent() {
        return getTotal() > 0;
    }

    /**
     * A null argument returns early and leaves all earlier values as they were. Otherwise every
     * section is rebuilt, and a section missing from the JSON resets its field to null, so data
     * from a previous parse does not linger.
     */
    public void parse(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        // A missing total becomes 0 through optInt, which makes hasContent false.
        this.total = jsonObject.optInt("total");
        JSONObject gameObj = jsonObject.optJSONObject("game");
        if (gameObj != null) {
            BookDetailAroundGameBean game = new BookDetailAroundGameBean();
            game.setName(gameObj.optString("name"));
            game.setIcon(gameObj.optString("icon"));
            game.setId(gameObj.optString("id"));
            game.setUrl(gameObj.optString("qurl"));
            this.game = game;
        } else {
            this.game = null;
        }
        JSONObject audioObj = jsonObject.optJSONObject("audio");
        if (audioObj != null) {
            BookDetailAroundComicAudioBean audio = new BookDetailAroundComicAudioBean();
            audio.setDescription(audioObj.optString("des"));
            audio.setName(audioObj.optString("name"));
            audio.setId(audioObj.optLong("id"));
            audio.setUrl(audioObj.optString("qurl"));
            this.audio = audio;
        } else {
            this.audio = null;
        }

        JSONObject comicObj = jsonObject.optJSONObject("comic");
        if (comicObj != null) {
            BookDetailAroundComicAudioBean comic = new BookDetailAroundComicAudioBean();
            comic.setDescription(comicObj.optString("des"));
            comic.setName(comicObj.optString("name"));
            comic.setId(comicObj.optLong("id"));
            comic.setUrl(comicObj.optString("qurl"));
            this.comic = comic;
        } else {
            this.comic = null;
        }

        // Card parsing is handed to BookDetailAroundCardBean, which builds its own item list.
        JSONObject cardObj = jsonObject.optJSONObject("card");
        if (cardObj != null) {
            BookDetailAroundCardBean cardBean = new BookDetailAroundCardBean();
            cardBean.parse(cardObj);
            this.card = cardBean;
        } else {
            this.card = null;
        }

        // An absent or empty dynamic array leaves dynaList null rather than empty, so getDynamics
        // returns null in that case. Entries that are not JSON objects are skipped: [obj, "x",
        // obj] yields two beans.
        JSONArray dyms = jsonObject.optJSONArray("dynamic");
        List<BookDetailAroundDynaBean> dynaList = null;
        if (dyms != null && dyms.length() > 0) {
            dynaList = new CopyOnWriteArrayList<BookDetailAroundDynaBean>();
            for (int i = 0; i < dyms.length(); i++) {
                JSONObject object = dyms.optJSONObject(i);
                if (object != null) {
                    BookDetailAroundDynaBean dynaBean = new BookDetailAroundDynaBean();
                    dynaBean.setPicUrl(object.optString("picUrl"));
                    dynaBean.setUrlType(object.optInt("urlType"));
                    dynaBean.setCreateTime(object.optLong("createTime"));
                    dynaBean.setTypeIcon(object.optString("typeIcon"));
                    dynaBean.setId(object.optInt("id"));
                    dynaBean.setTime(object.optLong("time"));
                    dynaBean.setUrl(object.optString("qurl"));
                    dynaBean.setType(object.optInt("type"));
                    dynaBean.setBid(object.optLong("bid"));
                    dynaBean.setTitle(object.optString("title"));
                    dynaBean.setDesc(object.optString("desc"));
                    dynaList.add(dynaBean);
                }
            }
        }
        // The previous list is emptied before being replaced, so any caller still holding it sees
        // no entries. The copy-on-write type lets a view iterate it while this happens.
        if (this.dynamics != null) {
            this.dynamics.clear();
        }
        this.dynamics = dynaList;
    }

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }
}

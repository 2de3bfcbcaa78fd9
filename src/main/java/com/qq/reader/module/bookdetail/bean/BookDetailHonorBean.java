/*
 * Holds the honor section of a book's detail data. parse reads a total, a text and two lists,
 * medal honors and data honors, with each element parsed by its own bean. hasContent depends only
 * on total. collect reports whatever setBookId and setDid last stored.
 */
package com.qq.reader.module.bookdetail.bean;

import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.view.IComponentData;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookDetailHonorBean implements IComponentData {

    private List<BookDetailMedalHonorBean> medalHonors;
    private List<BookDetailDataHonorBean> dataHonors;
    private int total;
    private String text;

    private String did;
    private long bookId;

    public long getBookId() {
        return bookId;
    }

    public List<BookDetailDataHonorBean> getDataHonors() {
        return dataHonors;
    }

    public List<BookDetailMedalHonorBean> getMedalHonors() {
        return medalHonors;
    }

    @Override
    public void collect(DataSet set) {
        set.put("pdid", String.valueOf(bookId));
        set.put("dt", "text");
        set.put("did", did);
    }

    public String getText() {
        return text;
    }

    public int getTotal() {
        return total;
    }

    /**
     * Example: total 2 with both lists empty still returns true, so the card shows.
     */
    public boolean hasContent() {
        return getTotal() > 0;
    }

    /**
     * A null argument leaves previous values untouched. Otherwise both lists are rebuilt, and a
     * missing or empty array sets the list to null rather than to an empty list.
     */
    public void parse(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        this.total = jsonObject.optInt("total");
        this.text = jsonObject.optString("text");

        JSONArray medalHonorArr = jsonObject.optJSONArray("medalHonors");
        List<BookDetailMedalHonorBean> medalList = null;
        // Each element goes to the medal bean's parse, which returns false for a non-object slot,
        // and that slot is dropped. For example, three slots with one number give two medals.
        if (medalHonorArr != null && medalHonorArr.length() > 0) {
            medalList = new CopyOnWriteArrayList<BookDetailMedalHonorBean>();
            for (int i = 0; i < medalHonorArr.length(); i++) {
                BookDetailMedalHonorBean medalHonorBean = new BookDetailMedalHonorBean();
                boolean suc = medalHonorBean.parse(medalHonorArr.optJSONObject(i));
                if (suc) {
                    medalList.add(medalHonorBean);
                }
            }
        }
        // The previous list is cleared before replacement, so any view still holding it sees it
        // empty. The copy-on-write list tolerates that while being iterated.
        if (this.medalHonors != null) {
            this.medalHonors.clear();
        }
        this.medalHonors = medalList;

        // The same steps as for medals, applied to the dataHonors array.
        JSONArray dataHonorArr = jsonObject.optJSONArray("dataHonors");
        List<BookDetailDataHonorBean> dataList = null;
        if (dataHonorArr != null && dataHonorArr.length() > 0) {
            dataList = new CopyOnWriteArrayList<BookDetailDataHonorBean>();
            for (int i = 0; i < dataHonorArr.length(); i++) {
                BookDetailDataHonorBean dataHonorBean = new BookDetailDataHonorBean();
                boolean suc = dataHonorBean.parse(dataHonorArr.optJSONObject(i));
                if (suc) {
                    dataList.add(dataHonorBean);
                }
            }
        }
        if (this.dataHonors != null) {
            this.dataHonors.clear();
        }
        this.dataHonors = dataList;

    }

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }

    public void setDid(String did) {
        this.did = did;
    }
}

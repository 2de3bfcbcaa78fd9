/*
 * Holds one open-VIP popup window parsed from JSON: a type string, title texts, a book link, the
 * button, the bottom area, and a list of Stuff items whose save values are summed. The type string
 * alone decides the three is...User and is...Stay checks. The two-argument constructor fills only
 * title and button name, for dialogs built without a parsed reply.
 */
package com.qq.reader.view.dialog.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenVipDialogData {

    private String type;
    private String title;
    private String subTitle;
    private String bookUrl;
    private String btnName;
    private String btnTag;
    private String bottomDesc;
    private int bottomAction;
    private String bottomUrl;
    private List<Stuff> stuffs;
    private boolean isVip;
    /**
     * Sum of every Stuff save from the last parse. For example, saves of 3, 0 and 5 give 8.
     */
    private int stuffSaveCount;

    public OpenVipDialogData() {
    }

    public String getBookUrl(){
        return bookUrl;
    }

    public int getBottomAction() {
        return bottomAction;
    }

    public String getBottomDesc() {
        return bottomDesc;
    }

    public String getBottomUrl() {
        return bottomUrl;
    }

    public String getBtnName() {
        return btnName;
    }
    public String getBtnTag(){
        return btnTag;
    }

    public List<Stuff> getStuffs() {
        return stuffs;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public int getStuffSaveCount() {
        return stuffSaveCount;
    }

    public String getTitle() {
        return title;
    }

    /**
     * An exact, case-sensitive match on type. It is false while type is null, as it is before any
     * parse.
     */
    public boolean isAdMonthUser(){
       return "ADMONTHUSER_STAY".equals(type) || "BOOKSHELF_ADMONTHUSER".equals(type);
    }

    public boolean isBfMonthChargeStay(){
      return "BF_MONTH_CHARGE_STAY".equals(type);
    }

    public boolean isVipUser() {
        return isVip;
    }


    public boolean isMonthUser(){
        return "MONTHUSER_STAY".equals(type) || "BOOKSHELF_MONTHUSER".equals(type);

    }
    /**
     * Uses strict getters, so the first missing or mistyped key throws. The exception is printed
     * and parsing stops: fields read before it keep their new values, and later ones keep their
     * old ones. Null input changes nothing.
     */
    public void parseFromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        try {
            type = jsonObject.getString("type");
            title = jsonObject.getString("title");
            subTitle = jsonObject.getString("subTitle");
            bookUrl = jsonObject.getString("bookQurl");
            JSONObject button = jsonObject.getJSONObject("btn");
            btnName = button.getString("name");
            btnTag = button.getString("tag");
            JSONObject bottom = jsonObject.getJSONObject("bottom");
            bottomDesc = bottom.getString("desc");
            bottomAction = bottom.getInt("action");
            bottomUrl = bottom.getString("url");
            JSONArray stuffArrays =
                jsonObject.getJSONArray("stuff");
            // Reset before the loop so a reparse does not add to the old total. The stuffs list is
            // replaced only when the array is non-empty.
            stuffSaveCount = 0;
            if (stuffArrays != null && stuffArrays.length() > 0) {
                stuffs = new ArrayList<>();
                for (int i = 0; i < stuffArrays.length(); i++) {
                    Stuff stuff = new Stuff();
                    JSONObject owj = stuffArrays.getJSONObject(i);
                    stuff.parseFromJson(owj);
                    stuffs.add(stuff);
                    stuffSaveCount += stuff.getSave();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public OpenVipDialogData(String title, String btnName) {
        this.title = title;
        this.btnName = btnName;
    }


    public static class Stuff {
        private int type;
        private String sid;
        private String name;
        private String desc;
        private long readingNum;
        private int save;

        public String getDesc() {
            return desc;
        }

        public String getName() {
            return name;
        }

        public long getReadingNum() {
            return readingNum;
        }

        public int getSave() {
            return save;
        }

        public String getSid() {
            return sid;
        }

        public int getType() {
            return type;
        }

        public boolean isTypeOne() {
            return type == 1;
        }

        /**
         * Unlike the outer parse, this one is lenient: a missing key gives 0 or an empty string
         * instead of aborting the list.
         */
        public void parseFromJson(JSONObject jsonObject) {
            if (jsonObject == null) {
                return;
            }
            type = jsonObject.optInt("type", 0);
            sid = jsonObject.optString("sid", "");
            name = jsonObject.optString("name", "");
            desc = jsonObject.optString("desc", "");
            readingNum = jsonObject.optLong("readingNum", 0L);
            save = jsonObject.optInt("save", 0);
        }
    }

}

/*
 * Holds one author audio question as read from a card's JSON: the asking side in AskerData and the
 * recorded answer in AnswerData. parseData fills each part only when its object is present, so a
 * caller has to check both parts for null; the cards drop any entry missing either part. Both
 * inner parse methods read with the opt getters, so an absent key gives an empty string or 0
 * instead of an exception. The answer's purchased flag and listen count can be changed later with
 * setters and written back into the card's JSON.
 */
package com.qq.reader.module.sns.question.data;

import org.json.JSONArray;
import org.json.JSONObject;

/** One audio question to an author ("question") and the author's recorded answer ("answer"). */
public class AudioData {
    /**
     * Copied from the question's id when the question is parsed; it stays null when there is no
     * question.
     */
    private String id;
    private AskerData askerData;
    private AnswerData answerData;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public AskerData getAskerData() {
        return askerData;
    }

    public void setAskerData(AskerData askerData) {
        this.askerData = askerData;
    }

    public AnswerData getAnswerData() {
        return answerData;
    }

    public void setAnswerData(AnswerData answerData) {
        this.answerData = answerData;
    }

    /** Reads the "question" and "answer" objects; a missing one leaves its part null. */
    public void parseData(JSONObject json) {
        // A null object leaves every part as it was, so parsing into a fresh instance yields null
        // parts.
        if (json == null) {
            return;
        }
        // The question's id also becomes this object's id and, through the card, its card id.
        JSONObject question = json.optJSONObject("question");
        if (question != null) {
            askerData = new AskerData();
            askerData.parse(question);
            id = askerData.getId();
        }
        // The answer is read independently of the question, so either part can be present without
        // the other.
        JSONObject answer = json.optJSONObject("answer");
        if (answer != null) {
            answerData = new AnswerData();
            answerData.parse(answer);
        }
    }

    /** The question and who asked it. */
    public static class AskerData {
        private String id;
        private String askerName;
        private String askerIcon;
        private String askerContent;
        /**
         * Combined with the answer's purchased flag for the play button tip: a price of 3 and a
         * purchased flag of 0 show the cost text formatted with 3, while a price of 0 shows no
         * tip.
         */
        private int askerPrice;
        private long createTime;
        private long expiredTime;
        private int status;
        private String qAuthorId;
        private int vipState;

        void parse(JSONObject json) {
            // optString gives an empty string for an absent key, so the id is never null once
            // parse has run.
            id = json.optString("id");
            askerName = json.optString("nickName");
            askerIcon = json.optString("icon");
            askerContent = json.optString("content");
            // optInt and optLong give 0 for an absent or non-numeric key.
            askerPrice = json.optInt("price");
            createTime = json.optLong("createTime");
            expiredTime = json.optLong("expiredTime");
            status = json.optInt("status");
            qAuthorId = json.optString("authorId");
            vipState = json.optInt("vipState");
        }

        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
        public String getAskerName() { return askerName; }
        public String getAskerIcon() { return askerIcon; }
        public String getAskerContent() { return askerContent; }
        public int getAskerPrice() { return askerPrice; }
        public long getCreateTime() { return createTime; }
        public long getExpiredTime() { return expiredTime; }
        public int getStatus() { return status; }
        public String getQAuthorId() { return qAuthorId; }
        public int getVipState() { return vipState; }
    }

    /** The author's answer: an audio (or text) with its listen count and whether the user bought it. */
    public static class AnswerData {
        private String id;
        private long answerId;
        private String answer;
        private String content;
        private String title;
        private String answerIconUrl;
        private String answerName;
        private long bid;
        private int type;
        private int audioDuration;
        private int listenCount;
        /**
         * The value 0 means not bought yet and is the only value the play tip treats as unbought;
         * the card writes the current value back into its JSON.
         */
        private int purchased;
        private int answerScene;
        /**
         * Stays null when the key is absent. The loader uses only the first entry, and a missing
         * or empty first entry makes the load fail.
         */
        private String[] downloadUrl;

        void parse(JSONObject json) {
            id = json.optString("id");
            answerId = json.optLong("answerId");
            answer = json.optString("answer");
            content = json.optString("content");
            title = json.optString("title");
            answerIconUrl = json.optString("icon");
            answerName = json.optString("name");
            bid = json.optLong("bid");
            type = json.optInt("type");
            // Read from audioTime; the list row shows it followed by a double quote mark and hides
            // the label when it is 0.
            audioDuration = json.optInt("audioTime");
            listenCount = json.optInt("listenCount");
            purchased = json.optInt("purchased");
            // The array is sized to the JSON array, so an empty array gives a zero-length array
            // rather than null.
            JSONArray urls = json.optJSONArray("downloadUrl");
            if (urls != null) {
                downloadUrl = new String[urls.length()];
                for (int i = 0; i < urls.length(); i++) {
                    // Each entry is read with optString, so a non-string entry does not throw.
                    downloadUrl[i] = urls.optString(i);
                }
            }
        }

        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
        public long getAnswerId() { return answerId; }
        public String getAnswer() { return answer; }
        public String getContent() { return content; }
        public void setContent(String content) { this.content = content; }
        public String getTitle() { return title; }
        public String getAnswerIconUrl() { return answerIconUrl; }
        /** The name of who answered, shown beside the icon. */
        public String getAnswer_name() { return answerName; }
        public long getBid() { return bid; }
        public void setBid(long bid) { this.bid = bid; }
        public int getType() { return type; }
        public void setType(int type) { this.type = type; }
        public int getAudioDuration() { return audioDuration; }
        public void setAudioDuration(int audioDuration) { this.audioDuration = audioDuration; }
        public int getListenCount() { return listenCount; }
        public void setListenCount(int listenCount) { this.listenCount = listenCount; }
        public int getPurchased() { return purchased; }
        public void setPurchased(int purchased) { this.purchased = purchased; }
        public int getAnswerScene() { return answerScene; }
        public void setAnswerScene(int answerScene) { this.answerScene = answerScene; }
        public String[] getDownloadUrl() { return downloadUrl; }
        public void setDownloadUrl(String[] downloadUrl) { this.downloadUrl = downloadUrl; }
    }
}

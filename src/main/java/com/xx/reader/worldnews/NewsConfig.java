/*
 * Data holder for news display configuration: a list of per-type settings plus a count and an
 * interval, each with a getter and a setter. getTypeConfig picks the settings for one type out of
 * the list. Values are stored exactly as set, with no validation.
 */
package com.xx.reader.worldnews;

import com.xx.reader.common.IgnoreProguard;

import java.util.List;

public class NewsConfig extends IgnoreProguard {

    private List<TypeConfig> configList;
    private int count;
    private int interval;

    public List<TypeConfig> getConfigList() {
        return configList;
    }

    /**
     * Linear scan that returns the first entry whose type matches. Null entries are skipped, and
     * null is returned when the list is null or nothing matches. For a list of [null, A of type 2,
     * B of type 2], a call with 2 returns A and B is never reachable.
     */
    public TypeConfig getTypeConfig(int type) {
        if(configList == null) {
            return null;
        }
        for(TypeConfig tc: configList) {
            if(tc != null && type == tc.type) {
                return tc;
            }
        }
        return null;
    }

    public int getCount() {
        return count;
    }

    public int getInterval() {
        return interval;
    }

    public void setConfigList(List<TypeConfig> configList) {
        this.configList = configList;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    /**
     * Settings for one news type: day and night background URLs, a dynamic background URL and a
     * font colour string. All are stored as plain strings with no parsing.
     */
    public static class TypeConfig extends IgnoreProguard {
        private String backgroundUrl;
        private String backgroundUrlNight;
        private String dynamicBackgroundUrl;
        private String fontColorValue;
        /**
         * The key matched by getTypeConfig. It is 0 when never set, so such an entry answers a
         * lookup for type 0.
         */
        private int type;

        public String getBackgroundUrl() {
            return backgroundUrl;
        }

        public String getBackgroundUrlNight() {
            return backgroundUrlNight;
        }

        public String getDynamicBackgroundUrl() {
            return dynamicBackgroundUrl;
        }

        public String getFontColorValue() {
            return fontColorValue;
        }

        public int getType() {
            return type;
        }

        public void setBackgroundUrl(String backgroundUrl) {
            this.backgroundUrl = backgroundUrl;
        }

        public void setBackgroundUrlNight(String backgroundUrlNight) {
            this.backgroundUrlNight = backgroundUrlNight;
        }

        public void setDynamicBackgroundUrl(String dynamicBackgroundUrl) {
            this.dynamicBackgroundUrl = dynamicBackgroundUrl;
        }

        public void setFontColorValue(String fontColorValue) {
            this.fontColorValue = fontColorValue;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}

/*
 * Gson model of an ad configuration response: a code and context plus lists of operation
 * positions, platforms and ad positions. Each AdPositionBean holds an expiry, a selection mode and
 * an ordered list of StrategyBean entries. Each entry points at a platform and position string and
 * may carry StrategyProperties and StyleBean styles. The expiry passes through
 * ExpireTimeDeserialize, so it holds an absolute millisecond time that isExpired compares with the
 * clock. StrategyBean.isAvailable and AdPositionBean.getGroupId derive their answers from the
 * nested properties rather than from stored flags.
 */
package com.ixlefen.cooperate.adsdk.model;

import com.google.gson.JsonObject;
import com.google.gson.annotations.JsonAdapter;
import com.ixlefen.cooperate.adsdk.jsonadapter.ExpireTimeDeserialize;
import com.ixlefen.cooperate.adsdk.util.AdApplication;
import com.ixlefen.cooperate.adsdk.util.SysDeviceUtils;

import java.io.Serializable;
import java.util.List;

public class AdConfigDataResponse extends ProguardKeeper {

    private int code;
    private ContextBean context;
    private List<OperationPositionBean> operations;
    private List<AdPlatformBean> platforms;
    private List<AdPositionBean> positions;

    public int getCode() {
        return code;
    }

    public ContextBean getContext() {
        return context;
    }

    public List<OperationPositionBean> getOperations() {
        return operations;
    }

    public List<AdPlatformBean> getPlatforms() {
        return platforms;
    }

    public List<AdPositionBean> getPositions() {
        return positions;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setContext(ContextBean context) {
        this.context = context;
    }

    public void setOperations(List<OperationPositionBean> operations) {
        this.operations = operations;
    }

    public void setPlatforms(List<AdPlatformBean> platforms) {
        this.platforms = platforms;
    }

    public void setPositions(List<AdPositionBean> positions) {
        this.positions = positions;
    }

    /**
     * Context block with app and user sections, each holding only an untyped JsonObject ext.
     */
    public static class ContextBean extends ProguardKeeper implements Serializable {

        private AppBean app;
        private UserBean user;

        public AppBean getApp() {
            return app;
        }

        public UserBean getUser() {
            return user;
        }

        public void setApp(AppBean app) {
            this.app = app;
        }

        public void setUser(UserBean user) {
            this.user = user;
        }
    }

    public static class AppBean extends ProguardKeeper implements Serializable {

        /**
         * Kept as a raw JsonObject, so whatever fields it contains pass through without a typed
         * model.
         */
        private JsonObject ext;


        public JsonObject getExt() {
            return ext;
        }

        public void setExt(JsonObject ext) {
            this.ext = ext;
        }
    }

    public static class UserBean extends ProguardKeeper implements Serializable {

        private JsonObject ext;

        public JsonObject getExt() {
            return ext;
        }

        public void setExt(JsonObject ext) {
            this.ext = ext;
        }
    }

    /**
     * Operation entry made of an id plus untyped JSON properties.
     */
    public static class OperationPositionBean extends ProguardKeeper implements Serializable {

        private long id;
        private JsonObject properties;


        public OperationPositionBean(long id, JsonObject properties) {
            this.id = id;
            this.properties = properties;
        }

        public long getId() {
            return id;
        }

        public JsonObject getProperties() {
            return properties;
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setProperties(JsonObject properties) {
            this.properties = properties;
        }
    }


    /**
     * Ad position holding its id, untyped properties and ext, a selection mode, an expiry and its
     * strategies in order.
     */
    public static class AdPositionBean extends ProguardKeeper implements Serializable {
        private long id;
        private JsonObject properties;
        private JsonObject ext;
        /**
         * Selection mode. AdLogUtils labels 0 as in order and any other value as random.
         */
        private int strategy;
        /**
         * The adapter converts relative seconds to an absolute time. If the key is absent, Gson
         * leaves 0, which isExpired treats as already expired.
         */
        @JsonAdapter(ExpireTimeDeserialize.class)
        private long expire;  //策略过期时间
        private List<StrategyBean> platforms;

        public AdPositionBean(long id, int strategy, List<StrategyBean> platforms) {
            this.id = id;
            this.strategy = strategy;
            this.platforms = platforms;
        }

        public long getExpireTime() {
            return expire;
        }

        public JsonObject getExt() {
            return ext;
        }

        /**
         * Builds a key from each strategy's position and timeout joined by "|", using
         * defaultTimeout for a missing or non-positive timeout. Example: ("p1", timeout 3000) and
         * ("p2", no properties) with defaultTimeout 5000 give "p1-3000|p2-5000". A null list and
         * an empty list both give "".
         */
        public String getGroupId(long defaultTimeout) {
            if (platforms != null) {
                StringBuilder id = new StringBuilder();
                int size = platforms.size();
                for (int i = 0; i < size; i++) {
                    StrategyBean strategy = platforms.get(i);
                    // A null entry adds no text but still gets its separator, e.g. [A, null, B]
                    // yields "A-t||B-t".
                    if (strategy != null) {
                        id.append(strategy.getPosition());
                        id.append("-");

                        StrategyProperties properties = strategy.getProperties();
                        if (properties != null && properties.getTimeout() > 0) {
                            id.append(properties.getTimeout());
                        } else {
                            id.append(defaultTimeout);
                        }
                    }

                    // The separator goes only between entries, never after the last.
                    if (i < size - 1) {
                        id.append("|");
                    }
                }

                return id.toString();
            } else {
                return "";
            }

        }

        public long getId() {
            return id;
        }

        public List<StrategyBean> getPlatforms() {
            return platforms;
        }

        public JsonObject getProperties() {
            return properties;
        }

        public int getStrategy() {
            return strategy;
        }

        /**
         * Strict comparison with the current time in milliseconds, so an expire equal to now still
         * counts as valid.
         */
        public boolean isExpired() {
            return System.currentTimeMillis() > expire;
        }

        /**
         * Enabled means only not expired, and no other condition is checked.
         */
        public boolean isPositionEnabled() {
            return !isExpired();
        }

        /**
         * Expects an absolute millisecond time, because the relative-seconds conversion happens
         * only while JSON is parsed.
         */
        public void setExpireTime(long expireTime) {
            this.expire = expireTime;
        }

        public void setExt(JsonObject ext) {
            this.ext = ext;
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setPlatforms(List<StrategyBean> platforms) {
            this.platforms = platforms;
        }

        public void setProperties(JsonObject properties) {
            this.properties = properties;
        }

        public void setStrategy(int strategy) {
            this.strategy = strategy;
        }


        /**
         * One candidate ad source within a position: platform id, position string, optional
         * properties, a score, ext and styles.
         */
        public static class StrategyBean extends ProguardKeeper implements Serializable {


            private long id;
            private String position;
            int platform;
            private StrategyProperties properties;
            private JsonObject ext;
            private int score;
            private List<StyleBean> styles;

            public JsonObject getExt() {
                return ext;
            }

            public long getId() {
                return id;
            }


            public int getPlatform() {
                return platform;
            }

            public String getPosition() {
                return position;
            }

            public StrategyProperties getProperties() {
                return properties;
            }

            /**
             * Negative scores are clamped, e.g. -5 reads as 0, so callers only ever see a
             * non-negative value.
             */
            public int getScore() {
                return score < 0 ? 0 : score;
            }

            public List<StyleBean> getStyles() {
                return styles;
            }

            /**
             * Null properties or a null app list make the strategy available. Otherwise the result
             * of SysDeviceUtils.isAnyAppInstalled for the listed packages decides.
             */
            public boolean isAvailable() {
                StrategyProperties properties = getProperties();

                if (properties != null) {
                    String[] requireAny = properties.getRequireInstalledAppAny();
                    if (requireAny != null) {
                        return SysDeviceUtils.isAnyAppInstalled(
                                AdApplication.getContext(), requireAny, false);
                    }
                }

                return true;
            }

            public void setExt(JsonObject ext) {
                this.ext = ext;
            }

            public void setId(long id) {
                this.id = id;
            }

            public void setPlatform(int platform) {
                this.platform = platform;
            }

            public void setPosition(String position) {
                this.position = position;
            }

            public void setProperties(StrategyProperties properties) {
                this.properties = properties;
            }

            public void setScore(int score) {
                this.score = score;
            }

            public void setStyles(List<StyleBean> styles) {
                this.styles = styles;
            }


            /**
             * Style entry pairing a style value with a match value.
             */
            public static class StyleBean extends ProguardKeeper implements Serializable {
                public static final String STYLE_MATCH = "match";
                public static final String STYLE_ID = "id";
                private int style;
                /**
                 * Stays -1 when the JSON omits match, because StyleBean has an implicit no-arg
                 * constructor that Gson runs, which applies this initializer.
                 */
                private int match = -1;

                public int getMatch() {
                    return match;
                }

                public int getStyle() {
                    return style;
                }

                public void setMatch(int match) {
                    this.match = match;
                }

                public void setStyle(int style) {
                    this.style = style;
                }
            }


        }


    }

    /**
     * Per-strategy tuning values. Each is optional and reads as 0 or null when the JSON omits it.
     */
    public static class StrategyProperties extends ProguardKeeper {

        private int cacheAdCount;
        private String[] ecpmLevel;
        private String[] experimentId;
        private int experimentType;
        private int maxShowTimes;
        /**
         * Consulted by isAvailable, where null means there is no install requirement.
         */
        private String[] requireInstalledAppAny;
        /**
         * getGroupId uses this only when it is above 0. Otherwise the caller's default timeout
         * goes into the key.
         */
        private long timeout;

        public int getCacheAdCount() {
            return cacheAdCount;
        }

        public String[] getEcpmLevel() {
            return ecpmLevel;
        }

        public String[] getExperimentId() {
            return experimentId;
        }

        public int getExperimentType() {
            return experimentType;
        }

        public int getMaxShowTimes() {
            return maxShowTimes;
        }

        public String[] getRequireInstalledAppAny() {
            return requireInstalledAppAny;
        }

        public long getTimeout() {
            return timeout;
        }

        public void setCacheAdCount(int cacheAdCount) {
            this.cacheAdCount = cacheAdCount;
        }

        public void setEcpmLevel(String[] ecpmLevel) {
            this.ecpmLevel = ecpmLevel;
        }

        public void setExperimentId(String[] experimentId) {
            this.experimentId = experimentId;
        }

        public void setExperimentType(int experimentType) {
            this.experimentType = experimentType;
        }

        public void setMaxShowTimes(int maxShowTimes) {
            this.maxShowTimes = maxShowTimes;
        }

        public void setRequireInstalledAppAny(String[] requireInstalledAppAny) {
            this.requireInstalledAppAny = requireInstalledAppAny;
        }

        public void setTimeout(long timeout) {
            this.timeout = timeout;
        }
    }
}

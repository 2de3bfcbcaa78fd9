/*
 * Carries the reporting data shared by card items and writes it into a DataSet when collect runs.
 * Origin and data tag come from the constructor. bindStatParams can then overwrite origin and fill
 * alg and the raw stat_params text from a server object. setStatParams instead stores that text
 * directly and parses its "origin" into the separate parsedOrigin. collect first lets an optional
 * IStatistical delegate add its own entries, then adds the tag, the origin, the encoded
 * stat_params and the basic parameters.
 */
package com.qq.reader.module.bookstore.qnative.card.model;

import com.qq.reader.common.stat.spider.AppStaticUtils;
import com.qq.reader.statistics.StatisticUtil;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.data.IStatistical;
import com.qq.reader.view.IComponentData;

import java.net.URLEncoder;

import org.json.JSONObject;

public class BaseItemModel implements IComponentData {
    protected String origin;
    protected String dataTag;
    /**
     * Filled only by parseOrigin; origin itself is never changed by it.
     */
    private String parsedOrigin;
    private String statParams;
    private String alg;
    private IStatistical statistical;

    public BaseItemModel(String origin, String dataTag) {
        this.origin = origin;
        this.dataTag = dataTag;
    }

    /**
     * On text that fails to parse, the exception is printed and parsedOrigin keeps its earlier
     * value, which is then returned. A parsed object without an "origin" key gives an empty
     * string.
     */
    private String parseOrigin(String statParams) {
        try {
            JSONObject jsonObject = new JSONObject(statParams);
            parsedOrigin = jsonObject.optString("origin");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return parsedOrigin;
    }

    /**
     * Returns without any change when the object or its "stat_params" member is absent. Otherwise
     * origin is overwritten even when that key is missing, in which case optString makes it empty.
     * parsedOrigin is not touched here.
     */
    public void bindStatParams(JSONObject object) {
        if (null == object) {
            return;
        }
        JSONObject statParamsObj = object.optJSONObject("stat_params");
        if (null == statParamsObj) {
            return;
        }
        this.alg = statParamsObj.optString("alg");
        this.origin = statParamsObj.optString("origin");
        this.statParams = statParamsObj.toString();
    }

    public String getAlg() {
        return alg;
    }

    /**
     * The delegate runs before this model's own entries. Origin is concatenated with "", so a null
     * origin is sent as "null". statParams is URL-encoded together with its "stat_params=" prefix.
     */
    @Override
    public void collect(DataSet dataSet) {
        if (statistical != null) {
            statistical.collect(dataSet);
        }
        dataSet.put("dt", dataTag);
        dataSet.put("x5", AppStaticUtils.buildBidJson(origin + ""));
        dataSet.put("param", URLEncoder.encode("stat_params=" + this.statParams));
        StatisticUtil.addBasicStatParams(dataSet, this.statParams, this.alg);
    }

    public String getParsedOrigin() {
        return parsedOrigin;
    }

    public String getOrigin() {
        return origin;
    }

    public String getStatParams() {
        return statParams;
    }

    public void setAlg(String alg) {
        this.alg = alg;
    }

    public void setDataTag(String dataTag) {
        this.dataTag = dataTag;
    }

    public void setStatistical(IStatistical statistical) {
        this.statistical = statistical;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    /**
     * Unlike bindStatParams, this leaves origin and alg unchanged.
     */
    public void setStatParams(String statParams) {
        this.statParams = statParams;
        parseOrigin(statParams);
    }

    /**
     * Leaves origin and dataTag null, so collect puts a null "dt" and an origin of "null".
     */
    public BaseItemModel() {
    }
}

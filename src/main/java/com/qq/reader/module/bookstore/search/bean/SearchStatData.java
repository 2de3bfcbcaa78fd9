/*
 * Carries the statistics fields of one search component and writes them into a DataSet when
 * collect is called through IComponentData. cl, did, dt and algId come from JSON via parseJson or
 * the JSON constructor, or from setters; pdid, x2, x5 and statSource are set only through setters.
 * The returning setters allow chaining.
 */
package com.qq.reader.module.bookstore.search.bean;

import android.text.TextUtils;

import com.qq.reader.statistics.StatisticUtil;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.view.IComponentData;

import org.json.JSONObject;

public class SearchStatData implements IComponentData {

  /**
   * 大类别
   */
  private String cl;
  /**
   * 动作
   */
  private String did;
  /**
   * 统计类型
   */
  private String dt;
  /**
   * 召回
   */
  private String algId;
  /**
   * 统计来源
   */
  private String statSource;

  private String pdid;
  private String x2;
  private String x5;

  /**
   * 构造方法
   */
  public SearchStatData() {

  }

  public String getCl() {
    return cl;
  }

  public String getDid() {
    return did;
  }

  public String getDt() {
    return dt;
  }

  @Override
  public void collect(DataSet ds) {
    // Each key is put only when its value is non-empty, so null fields and the "" that optString
    // gives for missing JSON keys are left out of the DataSet.
    if (!TextUtils.isEmpty(dt)) {
      ds.put("dt", dt);
    }
    if (!TextUtils.isEmpty(did)) {
      ds.put("did", did);
    }
    if (!TextUtils.isEmpty(algId)) {
      ds.put("algid", algId);
    }
    if (!TextUtils.isEmpty(cl)) {
      ds.put("cl", cl);
    }
    if (!TextUtils.isEmpty(pdid)) {
      ds.put("pdid",pdid);
    }
    if (!TextUtils.isEmpty(x2)) {
      ds.put("x2", x2);
    }
    if (!TextUtils.isEmpty(x5)) {
      ds.put("x5", x5);
    }
    // Runs after the individual keys and receives statSource and algId even when they are empty or
    // null.
    StatisticUtil.addBasicStatParams(ds, statSource, algId);
  }

  public String getStatSource() {
    return statSource;
  }

  /**
   * A null object changes nothing; otherwise all four fields are overwritten, and missing keys
   * become "".
   */
  public void parseJson(JSONObject jsonObject) {
    if (jsonObject != null) {
      cl = jsonObject.optString("cl");
      did = jsonObject.optString("did");
      dt = jsonObject.optString("dt");
      // Read from the lowercase key "algid", and collect writes it back under the same key.
      algId = jsonObject.optString("algid");
    }
  }

  public void setCl(String cl) {
    this.cl = cl;
  }

  public void setDid(String did) {
    this.did = did;
  }

  public void setDt(String dt) {
    this.dt = dt;
  }

  public SearchStatData setPdid(String pdid) {
    this.pdid = pdid;
    return this;
  }

  public SearchStatData setStatSource(String statSource) {
    this.statSource = statSource;
    return this;
  }

  /** The item's stat params, reported as the stat source. */
  public SearchStatData withStatParams(String statParams) {
    return setStatSource(statParams);
  }

  public void setX2(String x2) {
    this.x2 = x2;
  }

  public void setX5(String x5) {
    this.x5 = x5;
  }

  /**
   * With null JSON every field stays null.
   */
  public SearchStatData(JSONObject jsonObject) {
    parseJson(jsonObject);
  }
}

/*
 * Serializable holder for one position's strategy selection: the position, the chosen strategy,
 * the strategies not chosen and an index. It only stores what the setters give. Nothing here keeps
 * selectedStrategy, the list and currentIndex consistent, so callers must update them together.
 */
package com.ixlefen.cooperate.adsdk.model;

import java.io.Serializable;
import java.util.List;

/**
 * The strategy chosen for an ad position, its index in the fallback chain, and the strategies not
 * yet tried.
 */
public class AdSelectStrategyBean extends ProguardKeeper implements Serializable {
    private AdConfigDataResponse.AdPositionBean adPositionBean;
    private AdConfigDataResponse.AdPositionBean.StrategyBean selectedStrategy;
    private List<AdConfigDataResponse.AdPositionBean.StrategyBean> unSelectStrategyList;
    /**
     * Stays 0 until setCurrentIndex is called.
     */
    private int currentIndex;

    public AdConfigDataResponse.AdPositionBean getAdPositionBean() { return adPositionBean; }
    public void setAdPositionBean(AdConfigDataResponse.AdPositionBean adPositionBean) { this.adPositionBean = adPositionBean; }
    public AdConfigDataResponse.AdPositionBean.StrategyBean getSelectedStrategy() { return selectedStrategy; }
    public void setSelectedStrategy(AdConfigDataResponse.AdPositionBean.StrategyBean selectedStrategy) { this.selectedStrategy = selectedStrategy; }
    public List<AdConfigDataResponse.AdPositionBean.StrategyBean> getUnSelectStrategyList() { return unSelectStrategyList; }
    /**
     * The list is kept by reference, so later changes the caller makes to it show through the
     * getter.
     */
    public void setUnSelectStrategyList(List<AdConfigDataResponse.AdPositionBean.StrategyBean> unSelectStrategyList) { this.unSelectStrategyList = unSelectStrategyList; }
    public int getCurrentIndex() { return currentIndex; }
    public void setCurrentIndex(int currentIndex) { this.currentIndex = currentIndex; }
}

/*
 * Holds a list of grid header entries next to its cards and carries that list over when the page
 * is regenerated. It builds no request URL and names no card class.
 */
package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONObject;

public class NativeGridViewUsedServerPage extends NativeCommonServerPage {

    public ArrayList<GridviewUsedHeaderInfo> headerInfos =new ArrayList<GridviewUsedHeaderInfo>();

    public NativeGridViewUsedServerPage(Bundle args) {
        super(args);
    }

    @Override
    public void copyDataFrom(NativeServerPage newpage, boolean replace) {
        // Only the rebind path copies, where onPageBound passes true; appends through addMore pass
        // false and keep the current headers. The entries are shared by reference with the new
        // page, and an empty source leaves the list empty.
        if(replace && newpage!=null && newpage instanceof NativeGridViewUsedServerPage){
            if(headerInfos==null){
                headerInfos =new ArrayList<GridviewUsedHeaderInfo>();
            }
            headerInfos.clear();
            ArrayList<GridviewUsedHeaderInfo> temp = ((NativeGridViewUsedServerPage)newpage).headerInfos;
            if(temp!=null && temp.size()>0){
                this.headerInfos.addAll(temp);
            }
        }
    }

    public Class getCardClass() {
        return null;
    }

    @Override
    protected void parseExtra(JSONObject json, JSONObject data) {
    }

    @Override
    public String buildRequestUrl(Bundle bundle) {
        return null;
    }

    /**
     * Non-static, so each instance keeps a reference to its enclosing page.
     */
    public class GridviewUsedHeaderInfo{
        public String headerName;
        public int headerType;
        public String headerUrl;
    }
}

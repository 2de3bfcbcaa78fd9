/*
 * Keeps a server cursor and a hasNext flag for cursor-based paging. applyJson reads both from each
 * response, and addMore or onPageBound then copy them from the appended or rebound page, so the
 * next request continues from the latest cursor.
 */
package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;

import com.qq.reader.module.bookstore.qnative.IAddMoreAble;
import com.qq.reader.module.bookstore.qnative.ServerPageCursorLoader;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;

import org.json.JSONObject;

public class NativeAuthorAllBooksPage extends NativeServerPage implements ServerPageCursorLoader {
    protected String cursor;
    protected int hasNext;

    public NativeAuthorAllBooksPage(Bundle bundle) {
        super(bundle);
    }

    @Override
    public boolean isLoadMoreEnabled() {
        // Any other value, including the 0 that optInt returns when the field is absent, turns
        // loading more off.
        return hasNext==1;
    }

    @Override
    public boolean addMore(IAddMoreAble add) {
        // The base merge runs first; the cursor is then taken from the loaded page, so the next
        // request starts after it.
        boolean b = super.addMore(add);
        if (add instanceof ServerPageCursorLoader) {
            ServerPageCursorLoader  cursorLoader=  (ServerPageCursorLoader) add;
            cursor = cursorLoader.getCursor();
            hasNext = cursorLoader.getHasNext();
        }
        return b;
    }

    @Override
    public int getHasNext() {
        return hasNext;
    }

    @Override
    public String getCursor() {
        return cursor;
    }


    @Override
    public String buildRequestUrl(Bundle bundle) {
        return super.buildRequestUrl(bundle);
    }


    @Override
    public void onPageBound(NativeBasePage newpage) {
        super.onPageBound(newpage);
        // The cursor state comes from the bound page after the base class binds it; a page without
        // the interface leaves the old values in place.
        if (newpage instanceof ServerPageCursorLoader) {
            ServerPageCursorLoader  cursorLoader=  (ServerPageCursorLoader) newpage;
            cursor = cursorLoader.getCursor();
            hasNext = cursorLoader.getHasNext();
        }
    }


    @Override
    public void applyJson(JSONObject json) {
        super.applyJson(json);
        cursor = json.optString("cursor");
        hasNext = json.optInt("hasNext");
    }


}

/*
 * Wraps a child page that does the actual JSON parsing and takes its URL from that child. Loading,
 * paging and copying go through the parent, which casts the other page to its own kind, keeps the
 * child in step, and passes the changes to the abstract hooks mergeChildFrom, mergeFromPage,
 * onChildPageChanged and onParentPageChanged. JSON merging and page IDs are turned off here.
 */
package com.qq.reader.module.bookstore.qnative.page;

import android.os.Bundle;

import com.qq.reader.module.bookstore.qnative.IAddMoreAble;
import com.qq.reader.module.bookstore.qnative.listener.IEventListener;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeCommonServerPage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeServerPage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class BaseNativeServerComposeParentPage extends NativeCommonServerPage {
    protected String pageAction;
    /**
     * The parent's own child, made once in the constructor and reused for every load.
     */
    private BaseNativeServerComposeChildPage childPage;
    /**
     * Child pages gathered from other parent pages: copyFrom resets it to one entry, applyJson
     * clears it, and addMore appends one per call.
     */
    protected List<BaseNativeServerComposeChildPage> childPages;

    public BaseNativeServerComposeParentPage(Bundle bundle) {
        // createChildPage runs before childPages is created, so an override must not touch
        // childPages. The parent's url is copied from the child right after the child is made.
        super(bundle);
        pageAction = bundle.getString("page_action");
        childPage = createChildPage(bundle);
        this.url = childPage.getUrl();
        childPages = new ArrayList<>();
    }

    @Override
    public void setEventListener(IEventListener listener) {
        super.setEventListener(listener);
        if (childPage != null) {
            childPage.setEventListener(listener);
        }
    }

    protected abstract BaseNativeServerComposeChildPage createChildPage(Bundle bundle);

    @Override
    public boolean addMore(IAddMoreAble other) {
        BaseNativeServerComposeParentPage otherParent = (BaseNativeServerComposeParentPage) other;
        this.pageAction = otherParent.pageAction;
        this.mergeChildFrom(other);
        childPages.add(otherParent.childPage);
        return super.addMore(other);
    }

    protected abstract void mergeChildFrom(IAddMoreAble other);

    @Override
    public void copyFrom(NativeBasePage other) {
        childPages.clear();
        childPages.add(((BaseNativeServerComposeParentPage) other).childPage);
        this.pageAction = ((BaseNativeServerComposeParentPage) other).pageAction;
        this.childPage.copyFrom(((BaseNativeServerComposeParentPage) other).childPage);
        mergeFromPage(other);
        super.copyFrom(((BaseNativeServerComposeParentPage) other).childPage);
    }

    protected abstract void mergeFromPage(NativeBasePage other);

    @Override
    public void applyJson(JSONObject json) {
        super.applyJson(json);
        childPage.cards.clear();
        childPage.cardMap.clear();
        childPage.jsonData = json;
        childPage.jsonString = json.toString();
        childPages.clear();
        childPage.applyJson(json);
    }

    @Override
    protected final void onDataMerged(JSONObject updateJson, JSONObject json) {
        // 不做 json 合并
    }

    @Override
    public final String buildPageId(Bundle bundle) {
        // 不提供页面 ID
        return null;
    }

    @Override
    public final void copyDataFrom(NativeServerPage other, boolean isMerge) {
        if (isMerge) {
            this.onChildPageChanged((BaseNativeServerComposeChildPage) other);
        } else {
            this.onParentPageChanged((BaseNativeServerComposeParentPage) other);
        }
    }

    public abstract void onChildPageChanged(BaseNativeServerComposeChildPage changedChildPage);

    protected abstract void onParentPageChanged(BaseNativeServerComposeParentPage other);

    public String getPageAction() {
        return this.pageAction;
    }


}

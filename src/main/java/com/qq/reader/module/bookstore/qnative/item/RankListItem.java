package com.qq.reader.module.bookstore.qnative.item;

import android.os.Bundle;

import com.qq.reader.module.bookstore.qnative.NativeAction;
import com.qq.reader.module.bookstore.qnative.listener.IEventListener;

import org.json.JSONObject;

/**
 * One rank of a rank card (RankCard): its title, intro and the native action ("rank" with the
 * rank's actionId and actionTag) that a tap on its row runs.
 */
public class RankListItem extends Item
{

    private String actionTag;
    private long actionId;
  private String intro;
    NativeAction nativeAction;
    private String title;
    private String url;

    public RankListItem()
    {
        nativeAction = null;
    }

    public void parseData(JSONObject jsonobject)
    {
        title = jsonobject.optString("title");
        url = jsonobject.optString("url");
        actionId = jsonobject.optLong("actionId");
        actionTag = jsonobject.optString("actionTag");
        intro = jsonobject.optString("intro");
        // A new action replaces any earlier one on every parse, so the bundle never carries keys
        // from a previous parse.
        nativeAction = new NativeAction(null);
        Bundle bundle = nativeAction.getExtras();
        bundle.putString("LOCAL_STORE_IN_TITLE", title);
        bundle.putString("KEY_ACTION", "rank");
        // A missing actionId is read as 0, so the bundle then carries "0".
        bundle.putString("KEY_ACTIONID", String.valueOf(actionId));
        bundle.putString("KEY_ACTIONTAG", actionTag);
        bundle.putBoolean("PARA_TYPE_BOOLEAN", true);
        setStatisic(jsonobject, bundle);
    }

    public String getTitle() {
        return title;
    }

    public String getIntro() {
        return intro;
    }

    /** The sex (boy, girl, publish) whose rank the jump opens, handed on in the action's bundle. */
    public void setSex(int sex) {
        if (nativeAction != null) {
            nativeAction.getExtras().putInt("sex", sex);
        }
    }

    /** Opens the rank through the listener. */
    public void doClick(IEventListener listener) {
        if (nativeAction != null) {
            nativeAction.execute(listener);
        }
    }
}

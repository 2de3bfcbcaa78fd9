/*
 * Builds the VIP card-skin grid from the server's "cardList", and may add one extra card made on
 * the device that comes before the server cards. The extra card is created only when both
 * LoginManager checks pass. Its state comes from LoginManager.e().c, and it is marked in use only
 * if no server card reports "isUsing" 1. j resets the shared noneInUse flag, parses the server
 * cards, then builds the extra card, so the parse must run first.
 */
package com.qq.reader.module.usercenter.pages;

import android.os.Bundle;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeGridViewUsedServerPage;
import com.qq.reader.module.usercenter.cards.VipCardFaceCard;
import com.qq.reader.module.usercenter.fragment.NativeCommonFragmentOfVipCardFace;
import com.xx.reader.ReaderApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员中心皮肤
 */
public class NativeServerPageOfVipCardFace extends NativeGridViewUsedServerPage
{

    /**
     * Stays null unless the login checks in j pass on the current response.
     */
    private VipCardFaceCard vipCard;

    private boolean noneInUse = true;

    public NativeServerPageOfVipCardFace(Bundle bundle)
    {
        super(bundle);
    }

    /**
     * Holds only the server-listed cards from the latest parse. It is cleared at the start of each
     * parse.
     */
    List<VipCardFaceCard> cards = new ArrayList<VipCardFaceCard>();

    @Override
    public String h0(Bundle bundle)
    {
        // The URL is fixed and does not depend on the bundle.
        return OldServerUrl.MonthAreaUrl.d;
    }

    /**
     * Example: statu 2 with noneInUse true gives {"state":2,"owned":1,"isUsing":1}. If any server
     * card is in use, "isUsing" is left out.
     */
    private JSONObject buildCardState(int statu)
    {
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("state", statu);
            jsonObject.put("owned", 1);
            if (noneInUse)
            {
                jsonObject.put("isUsing", 1);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return jsonObject;
    }

    private void parseCards(JSONArray jsonArray)
    {
        cards.clear();
        if (jsonArray == null)
        {
            return;
        }
        try
        {
            for (int i = 0; i < jsonArray.length(); i++)
            {

                JSONObject jsonObject = jsonArray.getJSONObject(i);
                VipCardFaceCard VipCardFaceCard = new VipCardFaceCard(this,
                        "VipCardFaceCard");
                VipCardFaceCard.fillData(jsonObject);
                VipCardFaceCard.setEventListener(t());
                cards.add(VipCardFaceCard);
                // One in-use server card is enough to stop the extra card from being marked in
                // use.
                if (jsonObject.optInt("isUsing") == 1)
                {
                    noneInUse = false;
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void j(JSONObject object)
    {
        super.j(object);
        JSONObject jsonObject;
        // Both values are reset so nothing from a previous response carries over.
        noneInUse = true;
        vipCard = null;

        if (LoginManager.i()
                && LoginManager.e().d(ReaderApplication.getApplicationImp()))
        {
            vipCard = new VipCardFaceCard(this, "VipCardFaceCard");
        }
        parseCards(object.optJSONArray("cardList"));
        if (vipCard != null)
        {
            jsonObject = buildCardState(
                    LoginManager.e().c(ReaderApplication.getApplicationImp()));
            vipCard.fillData(jsonObject);
            vipCard.setEventListener(t());
            // The extra card is appended before the server cards, so it comes first in i.
            i.add(vipCard);
            j.put("VipCardFaceCard", vipCard);
        }
        for (VipCardFaceCard card : cards)
        {
            i.add(card);
            j.put("VipCardFaceCard", card);
        }
    }

    /**
     * Left empty on purpose, so nothing runs for this step.
     */
    @Override
    protected void g0(JSONObject arg0, JSONObject arg1)
    {

    }

    @Override
    public Class v()
    {
        // 返回当前使用的Fragment
        return NativeCommonFragmentOfVipCardFace.class;
    }

    @Override
    public boolean K()
    {
        return true;
    }

}

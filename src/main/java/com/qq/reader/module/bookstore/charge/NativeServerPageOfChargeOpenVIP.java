/*
 * Native page for the open-VIP charge screen, loaded from a fixed URL with isFromServer returning
 * false. applyJson either hands off to a listener function when the response is not logged in, or
 * shows a youth-mode recharge-limit tip when needed and then rebuilds the card list in a fixed
 * order before reporting stats. copyFrom carries the parsed numbers and the dialog flag between
 * page instances.
 */
package com.qq.reader.module.bookstore.charge;

import android.app.Activity;
import android.os.Bundle;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.common.stat.newstat.model.IStatInfo;
import com.qq.reader.common.stat.newstat.model.PageStatInfo;
import com.qq.reader.module.bookstore.charge.card.MonthlyAutoPayDescCard;
import com.qq.reader.module.bookstore.charge.card.MonthlyChargeAdvCard;
import com.qq.reader.module.bookstore.charge.card.MonthlyChargeFeedBackCard;
import com.qq.reader.module.bookstore.charge.card.MonthlyChargeItemCard;
import com.qq.reader.module.bookstore.charge.card.MonthlyChargeUnionVipCard;
import com.qq.reader.module.bookstore.charge.card.MonthlyChargeVIPPrivilegeCard;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeServerPage;
import com.qq.reader.utils.YoungerModeRechargeUtil;

import org.json.JSONObject;

public class NativeServerPageOfChargeOpenVIP extends NativeServerPage {

	/**
	 * A null bundle leaves showMonthlySaveDialog at its default of false.
	 */
	public NativeServerPageOfChargeOpenVIP(Bundle data) {
		super(data);
		if(null!=data){
		    showMonthlySaveDialog = data.getBoolean("open_vip_show_monthly_save_dialog");
        }
	}

	/**
	 * The request is posted to the UI thread with function_type 3; if there is no source activity,
	 * nothing happens.
	 */
	private void doOpenVipFunction() {
		Activity ac = getEventListener().getFromActivity();
		if(ac != null){
            ac.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                	Bundle bundle = new Bundle();
                	bundle.putInt("function_type", 3);
                	getEventListener().doFunction(bundle);
                }
            });
		}
	}

    @Override
    protected IStatInfo createStatInfo(Bundle params) {
        PageStatInfo statInfo = new PageStatInfo(params);
        return statInfo;
    }

	@Override
	public boolean isFromServer() {
		return false;
	}

	@Override
	public String buildRequestUrl(Bundle data) {
		return (OldServerUrl.MonthAreaUrl.openVipUrl);
	}

	
	/**
	 * balance, switchState and youngerMonthSwitch are filled from the "balance", "switch" and
	 * "ydMouthSwitch" keys in applyJson.
	 */
	public int balance;
	public int youngerMonthSwitch;
	
	public int vipState;
	public int payState;
	public int switchState;
	
	@Deprecated
	public int legacyMode = 1;

	private boolean showMonthlySaveDialog = false;
	
	@Override
	public void copyFrom(NativeBasePage cd) {
		super.copyFrom(cd);
		
		NativeServerPageOfChargeOpenVIP mcd = (NativeServerPageOfChargeOpenVIP)cd;
		
		this.balance = mcd.balance;
		this.youngerMonthSwitch = mcd.youngerMonthSwitch;
		this.vipState = mcd.vipState;
		this.payState = mcd.payState;
		this.switchState=mcd.switchState;
		this.legacyMode=mcd.legacyMode;
        this.showMonthlySaveDialog=mcd.showMonthlySaveDialog;
	}

	
	
	@Override
	public void applyJson(JSONObject json) {
		// A missing or false isLogin returns before cards are cleared, so the previous cards and
		// numbers stay as they were.
		if (!json.optBoolean("isLogin")) {
			doOpenVipFunction();
			return;
		}

		// Any exception from the limit check is printed and ignored so the cards are still built.
		try {
			if (YoungerModeRechargeUtil.isRechargeLimited(json.optInt("code")))
				YoungerModeRechargeUtil.showRechargeLimitTip(0, json.optString("msg"));
		} catch(Exception e) {
			 e.printStackTrace();
		}
		
		cards.clear();

		this.balance = json.optInt("balance");
		this.switchState=json.optInt("switch");
		
		this.youngerMonthSwitch = json.optInt("ydMouthSwitch");


		{
			// The privilege card is added whatever fillData returns, like the auto-pay card at the
			// end; the four cards between are added only when fillData succeeds.
			BaseCard card = new MonthlyChargeVIPPrivilegeCard(this, "MonthlyChargeVIPPrivilegeCard");
			card.fillData(json);
			card.setEventListener(getEventListener());
			cards.add(card);
			cardMap.put(card.getCardId(), card);
		}
		
		{
			BaseCard card = new MonthlyChargeAdvCard(this, "MonthlyChargeAdvCard");
			if(card.fillData(json)){
				card.setEventListener(getEventListener());
				cards.add(card);
				cardMap.put(card.getCardId(), card);
			}
		}
		{
			BaseCard card = new MonthlyChargeItemCard(this, "MonthlyChargeItemCard");
			if(card.fillData(json)){
				card.setEventListener(getEventListener());
				cards.add(card);
				cardMap.put(card.getCardId(), card);
			}
		}
		{
			BaseCard card = new MonthlyChargeFeedBackCard(this, "MonthlyChargeFeedBackCard");
			if(card.fillData(json)){
				card.setEventListener(getEventListener());
				cards.add(card);
				cardMap.put(card.getCardId(), card);
			}
		}
		{
			BaseCard card = new MonthlyChargeUnionVipCard(this, "MonthlyChargeUnionVipCard");
			if(card.fillData(json)){
				card.setEventListener(getEventListener());
				cards.add(card);
				cardMap.put(card.getCardId(), card);
			}
		}
		{
			BaseCard card = new MonthlyAutoPayDescCard(this, "MonthlyAutoPayDescCard");
			card.fillData(json);
			card.setEventListener(getEventListener());
			cards.add(card);
			cardMap.put(card.getCardId(), card);
		}



		// Runs after all cards are in place, and is reached only on the logged-in path.
		reportStat();
	}

}

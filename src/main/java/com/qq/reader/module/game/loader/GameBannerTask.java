/*
 * Network task that fetches the game banner list and turns each entry of the response's advs array
 * into a GameTopBannerData. It stores the list through the game config and then hands it to an
 * optional callback. The constructor registers the task as its own listener, so results arrive in
 * the overridden methods below. setCallback has to be called before the response arrives for the
 * callback to receive the list.
 */
package com.qq.reader.module.game.loader;

import com.qq.reader.appconfig.AppConfigTimestamp;
import com.qq.reader.appconfig.AppUrlConfig;
import com.qq.reader.module.game.data.GameTopBannerData;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.businesstask.ordinal.NetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameBannerTask extends ReaderProtocolJSONTask implements NetTaskListener {

    public interface BannerCallback {
        void onLoaded(List<GameTopBannerData> banners);
    }
    BannerCallback callback;

    public GameBannerTask() {
        registerNetTaskListener(this);
        setUrl(AppUrlConfig.gameBannerUrl);
    }

    public void setCallback(BannerCallback callback) {
        this.callback = callback;
    }

    // 调用callback

	@Override
	public void onConnectionRecieveData(ReaderProtocolTask task, String data, long ext) {
        try {
            JSONObject obj = new JSONObject(data);
            JSONArray array = obj.optJSONArray("advs");
            // A response without an advs array leaves the stored banners as they were and does not
            // call the callback.
            if (array == null) {
                return;
            }
            List<GameTopBannerData> banners = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                banners.add(new GameTopBannerData(array.optJSONObject(i)));
            }
            AppConfigTimestamp.GameConfig.saveBanners(ReaderApplication.getApplicationImp(), banners);
            if (callback != null) {
                callback.onLoaded(banners);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
	}

	@Override
	public void onConnectionError(ReaderProtocolTask task, Exception e) {
		
	}

    
}

/*
 * Builds a selection strategy from the JSON content of the first advertisement under a fixed id,
 * falling back to the IPV6SelectStrategy defaults. Each call creates a new object and reads the
 * advertisements again.
 */
package com.qq.reader.common.conn.http.ipv6;

import android.text.TextUtils;

import com.qq.reader.common.conn.http.interf.IPV6StrategyProvider;
import com.qq.reader.cservice.adv.Advertisement;
import com.qq.reader.cservice.adv.AdvertisementHandle;
import com.xx.reader.ReaderApplication;

import java.util.List;

import org.json.JSONObject;

public class IPV6StrategyProviderImpl implements IPV6StrategyProvider {
    @Override
    public IPV6SelectStrategy getSelectStrategy() {
        IPV6SelectStrategy strategy = new IPV6SelectStrategy();

        // ipType：ipv6选择策略
        // memoryInterval：关联的缓存时长(如xx分钟)
        String advId = "204241";
        List<Advertisement> advertisements = AdvertisementHandle.getInstance(ReaderApplication.getApplicationImp()).getAdvertisements(advId);
        // Only the first entry is used, and a missing or empty list keeps the defaults.
        if(advertisements!=null&&advertisements.size()>0) {
            int currIndex = 0;
            Advertisement advertisementTemp = advertisements.get(currIndex);
            String content = advertisementTemp.getContent();

            if(!TextUtils.isEmpty(content)) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    String ipType = jsonObject.optString("ipType");
                    // memoryInterval is given in minutes, so 30 becomes 1 800 000 ms. A missing
                    // key gives 0, which setIntervalMs ignores.
                    int memoryInterval = jsonObject.optInt("memoryInterval") * 60 * 1000;
                    // An empty ipType leaves both the type and the interval at their defaults.
                    if (!TextUtils.isEmpty(ipType)) {
                        strategy.setType(ipType);
                        strategy.setIntervalMs(memoryInterval);
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return strategy;
    }
}

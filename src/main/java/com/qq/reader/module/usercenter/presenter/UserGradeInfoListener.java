/*
 * Turns the answer of UserGradeInfoTask into a UserGradeInfo and posts it to the presenter's
 * handler, so the presenter handles it on that handler's thread. A successful parse is message
 * 60000001 carrying the info; a connection error or unparseable text is 60000002 with no object.
 * The presenter field must be set before the task runs, since every callback dereferences it.
 */
package com.qq.reader.module.usercenter.presenter;

import com.qq.reader.module.usercenter.model.GrowLevel;
import com.qq.reader.module.usercenter.model.UserGradeInfo;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;

import org.json.JSONException;
import org.json.JSONObject;

class UserGradeInfoListener implements ReaderJSONNetTaskListener {
    UserLevelPresenter presenter;


    @Override
    public void onConnectionError(ReaderProtocolTask task, Exception e) {
        // 60000002: 获取gradeinfo失败
        presenter.handler.obtainMessage(60000002, null).sendToTarget();
    }

    @Override
    public void onConnectionRecieveData(ReaderProtocolTask task, String result, long seq) {
        // Only building the JSONObject can throw here. Every field is read with opt methods, so
        // missing keys give 0 or empty text instead of failing.
        try {
            JSONObject json = new JSONObject(result);

            UserGradeInfo gradeInfo = new UserGradeInfo();

            GrowLevel growLevel = new GrowLevel();
            // A missing "growlevel" object passes null, and parseJson then skips its defaults: the
            // level stays at tier 0, star 0 rather than tier 1, star 1.
            growLevel.parseJson(json.optJSONObject("growlevel"));

            int vipStatus = json.optInt("vipStatus"); //用户是否是vip
            String powerList = json.optString("powerList"); //用户权益文字
            int showGift = json.optInt("isShowGift"); // 是否显示红包
            String giftUrl = json.optString("giftImage");
            String rankinfo = json.optString("rankInfo");
            long time = json.optLong("time");
            String redTab = json.optString("redTab");

            gradeInfo.setLevel(growLevel);

            gradeInfo.setVipStatus(vipStatus);
            gradeInfo.setPowerList(powerList);
            gradeInfo.setShowGift(showGift);
            gradeInfo.setGiftImage(giftUrl);
            gradeInfo.setRankInfo(rankinfo);
            gradeInfo.setTime(time);
            gradeInfo.setRedTab(redTab);

            // 60000001: 获取gradeinfo成功
            presenter.handler.obtainMessage(60000001, gradeInfo).sendToTarget();

        } catch (JSONException e) {
            presenter.handler.obtainMessage(60000002, null).sendToTarget();
        }
    }


}

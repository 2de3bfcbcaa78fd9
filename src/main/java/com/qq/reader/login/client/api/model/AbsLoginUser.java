/*
 * Base user model that holds account data in public fields and leaves the identity getters to
 * subclasses. Some accessors go through LoginConfig instead of the fields: getSessionValue and
 * isLoginStateOk read it, and setFreeBalance and setOldReader write it without touching
 * freeBalance or oldReader. fillUserFromJson copies the data object of a server response into a
 * user through the setters. It then hands that object to the app client's JSON command handler.
 */
package com.qq.reader.login.client.api.model;

import android.content.Context;

import com.qq.reader.api.IAppClientApi;
import com.qq.reader.login.client.api.define.LoginConfig;
import com.ixlefen.component.router.YWRouter;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbsLoginUser {
    // 余额
    public int balance = 0;
    // 赠送余额
    public int freeBalance = 0;
    public int userLevel = 0;
    public String tips;
    public int oldReader = 0;
    /**
     * Kept as a string that defaults to "0" and is replaced as received by setVipEndTime.
     */
    public String vipEndTime = "0";
    public String userName = "";
    public boolean isPhoneBound = false;
    public int newUser = 0; //是否是新用户
    public boolean isVip; //是否会员
    public String vipDiscountDesc; //会员购买提示
    public String vipTitle = null;
    public int userType;
    public int readerLevel;
    public boolean autoLogin;
    public boolean vipUser;

    public abstract void setBalance(int balance);

    public abstract String getNickname();

    public abstract String getUserId();

    public abstract String getUin();

    public abstract String getAvatarUrl();

    @Deprecated
    public int getMessageCount(Context context) {
        return 0;
    }

    public int getSessionValue() {
        return LoginConfig.getSessionValue();
    }

    /**
     * @return 判断是否QQ or 微信登录
     */
    public boolean isSpecialLogin(Context context) {
        int loginType = getLoginType(context);
        // Depends on the subclass's getLoginType; types 1 and 2 count as special and any other
        // value does not.
        return loginType == 1 || loginType == 2;
    }

    /**
     * @return 登录状态是否正常
     */
    public boolean isLoginStateOk() {
        return LoginConfig.getLoginState() == 1;
    }

    /**
     * Writes to LoginConfig only; the public freeBalance field keeps its value.
     */
    public void setFreeBalance(int freeBalance) {
        LoginConfig.setFreeBalance(freeBalance);
    }

    /**
     * Writes to LoginConfig only; the public oldReader field keeps its value.
     */
    public void setOldReader(int isOldReader) {
        LoginConfig.setOldReader(isOldReader);
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public void setVipDiscountDesc(String vipDiscountDesc) {
        this.vipDiscountDesc = vipDiscountDesc;
    }

    public void setVipEndTime(String end) {
        vipEndTime = end;
    }

    /**
     * 用json中的数据填充用户对象
     *
     * @param user 用户对象
     * @param json 返回的json
     * @return 填充值后的用户对象
     */
    public static AbsLoginUser fillUserFromJson(AbsLoginUser user, JSONObject json) throws JSONException {
        // A null user, or a response without a data object, yields null and nothing is written.
        if (user == null) {
            return null;
        }
        JSONObject today = json.optJSONObject("data");
        if (today == null) {
            return null;
        }
            // isNull is true for both absent keys and JSON null, so each value is applied only
            // when present. Example: data {"recharge":{"balance":5}} calls setBalance(5) and
            // leaves the free balance and tips unchanged.
            JSONObject recharge = today.optJSONObject("recharge");
            if (recharge != null) {
                if (!recharge.isNull("balance")) {
                    user.setBalance(recharge.optInt("balance"));
                }
                if (!recharge.isNull("freeBalance")) {
                    user.setFreeBalance(recharge.optInt("freeBalance"));
                }
                if (!recharge.isNull("tips")) {
                    user.setTips(recharge.optString("tips"));
                }
            }

            // optInt turns a non-numeric value into 0, and optString turns a non-string value into
            // its text form.
            JSONObject userLevelInfo = today.optJSONObject("userLevelInfo");
            if (userLevelInfo != null) {
                if (!userLevelInfo.isNull("oldReader")) {
                    user.setOldReader(userLevelInfo.optInt("oldReader"));
                }
                if (!userLevelInfo.isNull("userVipDiscountDesc")) {
                    user.setVipDiscountDesc(userLevelInfo.optString("userVipDiscountDesc"));
                }
                if (!userLevelInfo.isNull("vipEndTime")) {
                    user.setVipEndTime(userLevelInfo.optString("vipEndTime"));
                }
            }

        // Runs after the fields are filled, whether or not recharge or userLevelInfo was present,
        // and passes the nickname with the whole data object.
        YWRouter.getProvider(IAppClientApi.class).handleJsonCommand(user.getNickname(), today);

        return user;
    }

    /**
     * 获取用户的登录类型
     *
     * @param context -
     * @return 获取登录类型
     */
    public abstract int getLoginType(Context context);

    public interface VipStatus {
    }
}

/*
 * Wraps the Geetest GT3 SDK for one captcha flow. The constructor creates the SDK objects and
 * registers a listener; doGeeCaptcha stores the model and calls into the SDK. When the listener's
 * e() fires, onButtonClick turns the stored model into JSON and passes it to the config, so
 * doGeeCaptcha must have supplied a model first. Result strings go through onDialogResult to the
 * caller's callback, while the error and close paths call onError or onCancel and then release.
 * The callback should be set before starting, since a null callback makes every notification a
 * silent no-op.
 */
package com.xx.reader.captcha;

import android.content.Context;
import android.util.Log;

import com.geetest.sdk.GT3ConfigBean;
import com.geetest.sdk.GT3ErrorBean;
import com.geetest.sdk.GT3GeetestUtils;
import com.geetest.sdk.GT3Listener;
import com.qq.reader.component.logger.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class GT3GeeCaptchaUtils {


    /**
     * Created once in the constructor and reused; model is replaced on each doGeeCaptcha call.
     */
    private GT3GeetestUtils geetestUtils;
    private GT3ConfigBean configBean;
    private GT3GeeCaptchaModel model;

    private GTsGeeCaptchaCallBack callBack;

    public GT3GeeCaptchaUtils(Context context) {
        initGeetest(context);
    }

    /**
     * A JSONException thrown from onValidated is caught in onDialogResult and turned into onError
     * plus release.
     */
    public interface GTsGeeCaptchaCallBack {
        void onValidated(String challenge, String seccode, String validate) throws JSONException;
        void onCancel();
        void onError();
    }

    /**
     * Returns null for a null model; "success" is always 1. Under org.json a null string value
     * removes its key, so a model with only gt "g" set yields
     * {"gt":"g","newCaptcha":false,"success":1}.
     */
    private JSONObject buildApi1Json(GT3GeeCaptchaModel model) {
        if (model == null) {
            return null;
        }
        JSONObject api1Json = null;
        try {
            Logger.i("GT3GeeCaptchaUtils", "getApi1Json-->onPostExecute-->", true);
            api1Json = new JSONObject();
            api1Json.put("challenge", model.getChallenge());
            api1Json.put("gt", model.getGt());
            api1Json.put("captchaURL",model.getCaptchaUrl());
            api1Json.put("newCaptcha", model.isNewCaptcha());
            api1Json.put("success",1);
        } catch (Exception e) {
            Logger.e("GT3GeeCaptchaUtils","getApi1Json-->error-->" + e.getMessage());
            e.printStackTrace();
        }
        return api1Json;
    }


    /**
     * All three keys are required. If one is missing, getString throws, onError fires and the
     * SDK is released. A JSONException from onValidated takes the same path.
     */
    private void onDialogResult(String result) {
        try {
            JSONObject res_json = new JSONObject(result);
            String challenge = res_json.getString("geetest_challenge");
            String seccode = res_json.getString("geetest_seccode");
            String validate = res_json.getString("geetest_validate");
            if(callBack != null){
                callBack.onValidated(challenge,seccode,validate);
            }
            // geetestUtils.j() is called only after a fully parsed result has been delivered.
            if( geetestUtils !=null){
                geetestUtils.j();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if(callBack != null){
                callBack.onError();
            }
            release();
        }
    }

    /**
     * Without a stored model or config nothing is passed to the SDK and g() is not called.
     */
    private void onButtonClick() {
        JSONObject params = buildApi1Json(model);
        if (null != params && null != configBean ) {
            Logger.i("GT3GeeCaptchaUtils","processClick-->onPostExecute--params >"+(params == null? "" : params.toString()), true);
            configBean.w(params);
            geetestUtils.g();
        }
    }

    /**
     * The listener is attached to the config before the config is handed to geetestUtils.i().
     */
    private void initGeetest(Context context ) {
        geetestUtils = new GT3GeetestUtils(context);
        configBean = new GT3ConfigBean();
        configBean.A(1);
        configBean.x(false);

        //配置回调监听
        configBean.z(new GT3Listener() {

            @Override
            public void h(String duration) {
                Logger.i("GT3GeeCaptchaUtils","GT3BaseListener-->onDialogReady-->" + duration);
            }

            @Override
            public void e() {
                Logger.i("GT3GeeCaptchaUtils","GT3BaseListener-->onButtonClick-->", true);
                // Delegates to onButtonClick, which reads the model stored by doGeeCaptcha.
                onButtonClick();
            }

            /**
             * 验证结果
             */
            @Override
            public void i(String result) {
                Logger.i("GT3GeeCaptchaUtils","GT3BaseListener-->onDialogResult-->" + result);
                // The raw result string is forwarded unchanged for parsing.
                onDialogResult(result);
            }

            /**
             * 验证成功的回调
             */
            @Override
            public void onSuccess(String result) {
                Logger.i("GT3GeeCaptchaUtils","GT3BaseListener-->onSuccess-->" + result);
                // Only logs and releases; the callback gets its values through onDialogResult, not
                // here.
                release();
            }

            /**
             * 验证失败的回调
             */
            @Override
            public void b(GT3ErrorBean gt3ErrorBean) {
                Logger.i("GT3GeeCaptchaUtils","GT3BaseListener-->onFailed-->" + (gt3ErrorBean == null?"":gt3ErrorBean.toString()));
                if(callBack != null){
                    // Notifies the callback first, then releases the SDK.
                    callBack.onError();
                }
                release();
            }

            @Override
            public void d(int i) {
                Logger.i("GT3GeeCaptchaUtils","GT3BaseListener-->onClosed-->" + i);
                if(callBack != null){
                    // Reported to the callback as a cancel, not an error, then the SDK is
                    // released.
                    callBack.onCancel();
                }
                release();
            }

            @Override
            public void a(String result) {
                // Only logs, through android.util.Log rather than Logger.
                Log.e("GT3GeeCaptchaUtils", "GT3BaseListener-->onStatistics-->" + result);
            }

            @Override
            public void c(int gt3CaptchaCode) {
                Logger.i("GT3GeeCaptchaUtils","GT3BaseListener-->onReceiveCaptchaCode-->" + gt3CaptchaCode);
            }


        });

        geetestUtils.i(configBean);
    }

    /**
     * The model must be stored before the SDK calls back into onButtonClick.
     */
    public void doGeeCaptcha(GT3GeeCaptchaModel data){
        Logger.i("GT3GeeCaptchaUtils", "doGeeCaptcha", true);
        model = data;
        if (geetestUtils != null){
            geetestUtils.k();
        }
    }

    /**
     * geetestUtils is not cleared, so later calls still reach the same SDK object.
     */
    public void release(){
        if(geetestUtils != null){
            geetestUtils.f();
            Logger.i("GT3GeeCaptchaUtils","release");
        }
    }

    /**
     * May be set at any time; each use checks for null.
     */
    public void setCallBack(GTsGeeCaptchaCallBack callBack){
        this.callBack = callBack;
    }
}

/*
 * Gives every YWCallBack event an empty body, so a listener can subclass it and override only the
 * events it needs. Any event that is not overridden is dropped without effect. YWAutoLoginManager
 * builds its internal relay listeners this way, as anonymous subclasses that pass chosen events on
 * to an outer callback. When such a subclass calls super, the call reaches one of these empty
 * bodies and does nothing, so the relay itself must forward the event.
 */
package com.ixlefen.ywlogin.callbacks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixlefen.ywlogin.login.ImgValidateInterface;
import com.ixlefen.ywlogin.login.YWCallBack;
import com.ixlefen.ywlogin.model.IOperatorLogin;
import com.ixlefen.ywlogin.model.IOperatorPreLogin;
import com.ixlefen.ywlogin.model.YWLoginSettingModel;
import com.ixlefen.ywlogin.model.YWLoginUserModel;
import com.ixlefen.ywlogin.model.YWRiskResponseModel;
import com.ixlefen.ywlogin.model.YWTeenagerAgeModel;
import com.ixlefen.ywlogin.model.YWTeenagerStatusModel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The class is concrete, so a plain instance works as a listener that ignores every event; most
 * uses subclass it anonymously.
 */
public class DefaultYWCallback implements YWCallBack {

    @Override
    public void onError(int code, String msg) {

    }

    @Override
    public void onSuccess(@NonNull JSONObject json) {

    }

    @Override
    public void onPhoneIsBind(boolean isBind) {

    }

    public void onCheckUserSetPassword(int mode) {

    }

    @Override
    public void onOperatorPreLogin(@NonNull IOperatorPreLogin iOperatorPreLogin) {

    }

    /**
     * YWAutoLoginManager calls this right after the no-argument onPhoneCanAutoLogin and passes the
     * pre-login result; a subclass may override either one.
     */
    @Override
    public void onPhoneCanAutoLogin(@NonNull IOperatorPreLogin iOperatorPreLogin) {

    }

    @Override
    public void onOperatorLogin(@NonNull IOperatorLogin iOperatorLogin) {

    }

    public void onInitUserPassword() {

    }

    public void onChangeLoginPhone() {

    }

    public void onPhoneCodeLoginError(int code, String msg){

    }

    @Override
    public void doValidate(ImgValidateInterface imgValidateCallback, String sms, String vccode){

    }

    @Override
    public void onReSendEmail(final String type){

    }

    @Override
    public void onSafePhoneBind(){

    }

    @Override
    public void onPhoneAutoBindCancel(int code, String msg){

    }

    @Override
    public void onPhoneAutoLoginCancel(int code, String msg){

    }

    @Override
    public void onPhoneAutoBind(){

    }

    /**
     * The one-key login relays in YWAutoLoginManager forward the server's user model here once the
     * pre-login cache has been cleared.
     */
    @Override
    public void onPhoneAutoLogin(YWLoginUserModel model){

    }

    @Override
    public void onQueryBindUserAuto(String account, @NonNull JSONArray users){

    }

    @Override
    public void onQueryBindUserByPhone(String phone, @NonNull JSONArray users) {

    }

    @Override
    public void onSetting(YWLoginSettingModel ywLoginSettingModel) {

    }

    @Override
    public void onCheckAccount(boolean shouldInputPassword) {

    }

    /**
     * YWAutoLoginManager invokes this no-argument overload before the one with IOperatorPreLogin;
     * its internal relays override this one to start the next step.
     */
    @Override
    public void onPhoneCanAutoLogin() {

    }

    @Override
    public void onPhoneBind() {

    }

    /**
     * This event has an empty default body like the rest, so a subclass sees it only by overriding
     * it.
     */
    @Override
    public void onSafePhoneBindAuto() {

    }

    @Override
    public void onSendSafePhoneCode(String msg, String limit) {

    }

    @Override
    public void onSendPhoneCode(String msg) {

    }

    @Override
    public void onVerifyCodeLogin(String phoneNumber, String code) {

    }

    @Override
    public void onGetValidateCode(String phoneNumber, String area, boolean needImgValidate) {

    }

    @Override
    public void onAutoCheckLoginStatus(int autoMode, String username, JSONObject accountInfo) {

    }

    @Override
    public void onGetPhoneArea(JSONArray list) {

    }

    public void onRisk(@Nullable YWRiskResponseModel model){

    }

    public void onValidateSms(@NonNull YWRiskResponseModel model){

    }

    public void onSendSafePhoneCodeError(String message){

    }

    public void onSendSmsWithRisk(){

    }

    public void onGetRelatedAccountList(@Nullable JSONObject account){

    }

    public void onInitSDK(){

    }

    public void onPhoneAutoLoginUIStart(boolean hasAuthAccount) {

    }

    @Override
    public void openWebPage(String url) {

    }

    @Override
    public void onTeenageAge(YWTeenagerAgeModel ywTeenagerAgeModel) {

    }

    @Override
    public void onTeenagerStatus(YWTeenagerStatusModel model) {

    }

}

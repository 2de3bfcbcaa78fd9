package com.ixlefen.ywlogin.login;

import org.json.JSONObject;

/** Tells the callback, on the main thread, that the SMS code was sent (with the session key to sign in with). */
class PhoneCodeResultTask implements Runnable {

    private final PhoneCodeTask task;
    private final JSONObject data;

    PhoneCodeResultTask(PhoneCodeTask task, JSONObject data) {
        this.task = task;
        this.data = data;
    }

    @Override
    public void run() {
        if (task.callback != null) {
            task.callback.onSendPhoneCode(data == null ? "" : data.optString("sessionKey"));
        }
    }
}

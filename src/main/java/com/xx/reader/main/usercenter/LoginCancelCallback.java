/*
 * Wraps a Kotlin one-argument function so it can be handed to code that expects a login manager
 * cancel listener.
 */
package com.xx.reader.main.usercenter;

import com.qq.reader.login.client.api.define.LoginManager;

import kotlin.jvm.functions.Function1;

public final class LoginCancelCallback implements LoginManager.ICancel {
   public final Function1 callback;

   public LoginCancelCallback(Function1 callback) {
      this.callback = callback;
   }
}

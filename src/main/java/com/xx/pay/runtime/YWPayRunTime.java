/*
 * Holds, in one shared instance, the implementations the host injects for account, logging, toast,
 * RDM, server URL, younger mode and page jumps. The host calls the setters to inject them, and pay
 * code reads them back through getInstance() and the getters. Nothing is created here, so each
 * getter returns null until its setter has run.
 */
package com.xx.pay.runtime;

import com.xx.pay.payinject.IAccount;
import com.xx.pay.payinject.IJumpActivity;
import com.xx.pay.payinject.ILogger;
import com.xx.pay.payinject.IRDM;
import com.xx.pay.payinject.IServerUrl;
import com.xx.pay.payinject.IToast;
import com.xx.pay.payinject.IYoungerMode;

/**
 * @Description: 支付模块运行时注入的各种实现
 */
public class YWPayRunTime {
  private IAccount   accountImpl;
  private ILogger loggerImpl;
  private IToast  toastImpl;
  private IRDM rdmImpl;

  private IServerUrl serverUrlImpl;
  private IYoungerMode youngerModeImpl;
  private IJumpActivity jumpActivityImpl;

  private static YWPayRunTime instance;
  /**
   * Creates the instance lazily; every caller then shares the same injected implementations.
   */
  public static YWPayRunTime getInstance() {
    if (instance == null) {
      synchronized (YWPayRunTime.class) {
        if (instance == null) {
          instance = new YWPayRunTime();
        }
      }
    }
    return instance;
  }
  public IAccount getAccount() {
    return accountImpl;
  }

  public IJumpActivity getJumpActivity() {
    return jumpActivityImpl;
  }

  public ILogger getLogger() {
    return loggerImpl;
  }

  public IRDM getRDM() {
    return rdmImpl;
  }

  public IServerUrl getServerUrl() {
    return serverUrlImpl;
  }

  public IYoungerMode getYoungerMode() {
    return youngerModeImpl;
  }


  /**
   * Replaces any earlier implementation; later getAccount calls return the new one.
   */
  public void setAccount(IAccount accountImpl) {
    this.accountImpl = accountImpl;
  }





  public void setJumpActivity(IJumpActivity jumpActivityImpl) {
    this.jumpActivityImpl = jumpActivityImpl;
  }

  public void setLogger(ILogger loggerImpl) {
    this.loggerImpl = loggerImpl;
  }

  public void setRDM(IRDM rdmImpl) {
    this.rdmImpl = rdmImpl;
  }

  public void setServerUrl(IServerUrl serverUrlImpl) {
    this.serverUrlImpl = serverUrlImpl;
  }

  public void setToast(IToast toastImpl) {
    this.toastImpl = toastImpl;
  }

  public void setYoungerMode(IYoungerMode youngerModeImpl) {
    this.youngerModeImpl = youngerModeImpl;
  }
}

package com.xx.pay.payinject;

/**
 * The host app's server addresses and environment, injected into the pay module.
 */
public interface IServerUrl {
    /** The url for a key ("younger", "balance"); "" for an unknown key. */
    String getServerUrl(String key);

    boolean isRelease();

    boolean isPtEnvironment();

    boolean isPreRelease();
}

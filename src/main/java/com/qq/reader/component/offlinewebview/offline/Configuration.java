/*
 * Holds immutable settings for the offline web view component, built only through the nested
 * Builder. Callers chain Builder setters, each storing its argument and returning the same
 * Builder. build then checks three required collaborators and copies the Builder's values into
 * final fields, which Configuration exposes only through getters. Settings left unset stay null,
 * or false for debug, and the component's other classes read them from here.
 */
package com.qq.reader.component.offlinewebview.offline;

import android.app.Application;

import com.qq.reader.component.offlinewebview.async.multilDownload.IMultiDownloadHandler;
import com.qq.reader.component.offlinewebview.async.net.INetTaskHandler;
import com.qq.reader.component.offlinewebview.async.verify.IVerifyHandler;
import com.qq.reader.component.offlinewebview.log.ILogger;
import com.qq.reader.component.offlinewebview.log.Jslog.IJsBridgeLogHandler;

import java.util.List;

public class Configuration {
    //application
    private final Application application;
    //debug
    private final boolean debug;
    //日志记录器
    private final ILogger logger;
    //JsBridge日志记录器
    private final IJsBridgeLogHandler jsBridgeLogHandler;
    //baseUrl
    private final String baseUrl;
    //离线包下载器
    private final IMultiDownloadHandler downloadHandler;
    //离线包目录
    private final String cacheDir;
    //网络请求处理器
    private final INetTaskHandler netTaskHandler;
    //URL白名单
    private final List<String> urlWhiteList;
    //缓存校验
    private final IVerifyHandler verifyHandler;

    public Application getApplication() {
        return application;
    }

    public ILogger getLogger() {
        return logger;
    }

    public IJsBridgeLogHandler getJsBridgeLogHandler() {
        return jsBridgeLogHandler;
    }

    public String getBaseUrl(){
        return baseUrl;
    }

    public IMultiDownloadHandler getDownloadHandler() {
        return downloadHandler;
    }

    public String getCacheDir(){
        return cacheDir;
    }

    public INetTaskHandler getNetTaskHandler() {
        return netTaskHandler;
    }

    public List<String> getUrlWhiteList() {
        return urlWhiteList;
    }

    public IVerifyHandler getVerifyHandler() {
        return verifyHandler;
    }

    /**
     * False unless setDebug(true) was called on the Builder.
     */
    public boolean isDebug() {
        return debug;
    }

    /**
     * Private, so Builder.build is the only way to obtain a Configuration. The values are read
     * from the Builder once, so later setter calls on that Builder do not change this object.
     */
    private Configuration(Builder builder){
        this.application = builder.application;
        this.debug = builder.debug;
        this.logger = builder.logger;
        this.baseUrl = builder.baseUrl;
        this.cacheDir = builder.cacheDir;

        this.urlWhiteList = builder.urlWhiteList;

        this.netTaskHandler = builder.netTaskHandler;
        this.downloadHandler = builder.downloadHandler;

        this.verifyHandler = builder.verifyHandler;
        this.jsBridgeLogHandler = builder.jsBridgeLogHandler;
    }

    /**
     * A mutable collector of settings. The same Builder can be built more than once, and each
     * build returns a new Configuration holding the values set so far.
     */
    public static class Builder{

        private Application application;
        private boolean debug;
        private ILogger logger;
        private String baseUrl;
        private IMultiDownloadHandler downloadHandler;
        private IJsBridgeLogHandler jsBridgeLogHandler;
        private String cacheDir;
        private INetTaskHandler netTaskHandler;
        private IVerifyHandler verifyHandler;
        private List<String> urlWhiteList;

        /**
         * Checks run in a fixed order: application, then downloadHandler, then netTaskHandler. The
         * RuntimeException therefore names the first missing one. logger, baseUrl, cacheDir,
         * verifyHandler and jsBridgeLogHandler are not checked and may be null in the result.
         */
        public Configuration build(){
            if (application == null){
                throw new RuntimeException("YOPM init, application is null");
            }

            if (downloadHandler == null ){
                throw new RuntimeException("YOPM init, offlinePackDownloadHandler is null");
            }

            if (netTaskHandler == null){
                throw new RuntimeException("YOPM init, offlinePackNetTaskHandler is null");
            }

            return new Configuration(this);
        }

        /**
         * Like every setter here, this returns this so calls can be chained, for example new
         * Builder().setApplication(app).setDownloadHandler(d).setNetTaskHandler(n).build().
         */
        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setApplication(Application application) {
            this.application = application;
            return this;
        }

        public Builder setJsBridgeLogHandler(IJsBridgeLogHandler jsBridgeLogHandler) {
            this.jsBridgeLogHandler = jsBridgeLogHandler;
            return this;
        }

        public Builder setLogger(ILogger logger){
            this.logger = logger;
            return this;
        }

        public Builder setBaseUrl(String baseUrl){
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder setDownloadHandler(IMultiDownloadHandler downloadHandler){
            this.downloadHandler = downloadHandler;
            return this;
        }

        public Builder setCacheDir(String cacheDir){
            this.cacheDir = cacheDir;
            return this;
        }

        public Builder setNetTaskHandler(INetTaskHandler netTaskHandler){
            this.netTaskHandler = netTaskHandler;
            return this;
        }

        public Builder setVerifyHandler(IVerifyHandler verifyHandler) {
            this.verifyHandler = verifyHandler;
            return this;
        }
    }
}

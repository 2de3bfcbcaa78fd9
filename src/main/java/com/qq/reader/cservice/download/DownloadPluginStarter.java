/*
 * Configures the application-wide QRDownloadPluginManager. start() is the single entry point: it
 * installs the log, toast and bitmap-loader implementations, then registers the download plugins
 * through registerAll. The three setters all run before any plugin is registered. LogImpl routes
 * each ILog level to the matching Logger method with the same tag and message.
 */
package com.qq.reader.cservice.download;

import com.qq.reader.component.download.custom.IBitmapLoader;
import com.qq.reader.component.download.custom.ILog;
import com.qq.reader.component.download.custom.IToast;
import com.qq.reader.component.download.sdk.QRDownloadPluginManager;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.cservice.download.app.IQRDownloadBusinessPlugin4App;
import com.qq.reader.cservice.download.book.IQRDownloadBusinessPlugin4Book;
import com.xx.reader.ReaderApplication;

public class DownloadPluginStarter {
    public static void start() {
        QRDownloadPluginManager manager = QRDownloadPluginManager.getInstance(ReaderApplication.getInstance());
        manager.setLog(new LogImpl());
        manager.setToast(new ToastImpl());
        manager.setBitmapLoader(new BitmapLoaderImpl());
        registerAll(manager);
    }
    /**
     * The book plugin is registered before the app plugin.
     */
    private static void registerAll(QRDownloadPluginManager manager){
        registerBookPlugin(manager);
        registerAppPlugin(manager);
    }

    static class BitmapLoaderImpl implements IBitmapLoader{

        private BitmapLoaderImpl() {}

    }
    private static class ToastImpl implements IToast{


    }



    private static final class LogImpl implements ILog{
        @Override
        public void verbose(String tag, String message) {
            Logger.v(tag, message);
        }

        @Override
        public void error(String tag, String message) {
            Logger.e(tag, message);
        }

        @Override
        public void error(String tag, String message, Exception e) {
            // Only the exception's localized message is kept, appended after a "|ex:" marker. For
            // example, message "load failed" with exception text "timeout" logs "load
            // failed|ex:timeout". e must be non-null because getLocalizedMessage is called on it.
            Logger.e(tag, message + "|ex:" + e.getLocalizedMessage());
        }

        @Override
        public void warn(String tag, String message) {
            Logger.w(tag, message);
        }

        @Override
        public void debug(String tag, String message) {
            Logger.d(tag, message);
        }


    }
    ///////////////////////////注册plugin
    private static void registerAppPlugin(QRDownloadPluginManager manager){
        manager.registerPlugin(new IQRDownloadBusinessPlugin4App());
    }
    private static void registerBookPlugin(QRDownloadPluginManager manager){
        manager.registerPlugin(new IQRDownloadBusinessPlugin4Book());
    }








}

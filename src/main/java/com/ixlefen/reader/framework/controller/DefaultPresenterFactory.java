/*
 * Chooses and builds the presenter for a book from its format and read type. Before that it
 * installs an engine log output when none is enabled and builds a fresh engine context, which it
 * hands to the view. Each presenter receives the reader's shared chapter manager and draw state
 * manager, a new page cache and a newly created page-generation listener.
 */
package com.ixlefen.reader.framework.controller;

import com.ixlefen.reader.engine.common.ILogOutput;
import com.ixlefen.reader.engine.log.ReadLog;
import com.ixlefen.reader.framework.YWBookReader;
import com.ixlefen.reader.framework.cache.RichPageCache;
import com.ixlefen.reader.framework.callback.IPageFormatInterceptor;
import com.ixlefen.reader.framework.contract.IReaderContract;
import com.ixlefen.reader.framework.entity.YWReadBookInfo;
import com.ixlefen.reader.framework.utils.log.Logger;

public class DefaultPresenterFactory implements IPresenterFactory {

    /**
     * Made once per factory, so every presenter it creates shares one engine factory and its
     * lazily built EngineFactory.
     */
    private DefaultEngineFactory engineFactory;

    public DefaultPresenterFactory() {
        engineFactory = new DefaultEngineFactory();
    }

    /**
     * Format "epub" with read type 1 gives LocalEPubPresenter and any other epub gives
     * OnlineEPubPresenter, the only one given the online file provider; "txt" with read type 2
     * gives OnlineTxtPresenter, otherwise LocalTxtBookPresenter; any other format falls through to
     * the null check.
     */
    public BasePresenter createPresenter(YWReadBookInfo bookInfo, YWBookReader bookReader, IReaderContract.View view, IPageFormatInterceptor pageFormatterContract) {
        initLog();
        EngineContext engineContext = engineFactory.createEngineContext(bookReader);
        // The view gets the engine context before the presenter exists, so it already has it when
        // the presenter's constructor binds to it.
        if (view != null) {
            view.setEngineContext(engineContext);
        }
        BasePresenter presenter = null;
        // Java's switch on a String throws NullPointerException when the format type is null.
        switch (bookInfo.getBookFormatType()) {
            case "epub": //电子书
                if (bookInfo.getBookReadType() == 1) { //本地
                    presenter = new LocalEPubPresenter(bookInfo, bookReader.getChapterManager(), view, pageFormatterContract, bookReader.getDrawStateManager(), bookReader.getSpecialPageExListener(), bookReader.getPageGenerationEventListenerFactory().create(), new RichPageCache(), engineContext);
                } else {
                    presenter = new OnlineEPubPresenter(bookInfo, bookReader.getChapterManager(), bookReader.getOnlineFileProvider(), view, pageFormatterContract, bookReader.getDrawStateManager(), bookReader.getSpecialPageExListener(), bookReader.getPageGenerationEventListenerFactory().create(), new RichPageCache(), engineContext);
                }
                break;
            case "txt":
                if (bookInfo.getBookReadType() == 2) {//在线
                    presenter = new OnlineTxtPresenter(bookInfo, bookReader.getChapterManager(), view, pageFormatterContract, bookReader.getDrawStateManager(), bookReader.getSpecialPageExListener(), bookReader.getPageGenerationEventListenerFactory().create(), new RichPageCache(), engineContext);
                } else {
                    presenter = new LocalTxtBookPresenter(bookInfo, bookReader.getChapterManager(), view, pageFormatterContract, bookReader.getDrawStateManager(), bookReader.getSpecialPageExListener(), bookReader.getPageGenerationEventListenerFactory().create(), new RichPageCache(), engineContext);
                }
                break;
        }
        // Any format other than "epub" or "txt" leaves presenter null and is read as a local txt
        // book.
        if (presenter == null) {
            presenter = new LocalTxtBookPresenter(bookInfo, bookReader.getChapterManager(), view, pageFormatterContract, bookReader.getDrawStateManager(), bookReader.getSpecialPageExListener(), bookReader.getPageGenerationEventListenerFactory().create(), new RichPageCache(), engineContext);
        }
        return presenter;
    }


    /**
     * Routes engine log levels to Logger, sending verbose to info; the isNonNull flag is ignored
     * at each level.
     */
    public static class LogImpl implements ILogOutput {
        @Override
        public void verbose(String tag, String msg, boolean isNonNull) {
            Logger.info(tag, msg);
        }

        @Override
        public void debug(String tag, String msg, boolean isNonNull) {
            Logger.debug(tag, msg);
        }

        @Override
        public void info(String tag, String msg, boolean isNonNull) {
            Logger.info(tag, msg);
        }

        @Override
        public void error(String tag, String msg, boolean isNonNull) {
            Logger.error(tag, msg);
        }
    }


    /**
     * Installs a new LogImpl as the engine's log output whenever ReadLog reports logging is not
     * enabled, checked on each createPresenter call.
     */
    private void initLog() {
        if (!ReadLog.isLogEnabled()) {
            ReadLog.setLogOutput(new LogImpl());
        }
    }


}

package com.tencent.qcloud.tuikit.tuichat;

/**
 * Holds the app's business hooks (share, qurl) for the chat kit. The app sets them once; until
 * then businessApi() is null and the chat kit skips those actions.
 */
public class TUIChatService {
    private static final TUIChatService INSTANCE = new TUIChatService();

    private IXXBusinessApi businessApi;

    public static TUIChatService getInstance() {
        return INSTANCE;
    }

    public void setBusinessApi(IXXBusinessApi businessApi) {
        this.businessApi = businessApi;
    }

    public IXXBusinessApi businessApi() {
        return businessApi;
    }
}

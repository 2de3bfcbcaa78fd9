package com.ixlefen.component.businesstask;

import java.util.HashMap;

/** Supplies the app's common request headers (login, device, channel...). */
public interface IReqHeaderProvider {
    void addBasicHeader(HashMap<String, String> headers);
}

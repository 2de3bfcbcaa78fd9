package com.ixlefen.reader.zebra.inter;

import java.util.HashMap;

/** The HTTP request a zebra load sends. */
public interface INetQuestParams {
    String getUrl();

    String getMethod();

    String getContentType();

    String getBody();

    HashMap<String, String> getHeaders();
}

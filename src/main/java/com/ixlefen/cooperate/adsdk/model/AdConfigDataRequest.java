package com.ixlefen.cooperate.adsdk.model;

import java.util.List;

/**
 * Request for ad config. It holds a book id and the operation and position ids to fetch.
 */
public class AdConfigDataRequest extends ProguardKeeper {

    public String bookId;
    public List<Long> operations;
    public List<Long> positions;


}

package com.ixlefen.component.rdm;

import android.content.Context;

import java.util.Map;

/**
 * The reporter behind RDM: one call per event with its result, two extension values, parameters
 * and delivery flags.
 */
public interface IRDM {
    void stat(String eventName, boolean reportEnabled, long statExt1, long statExt2, Map<String, String> eventMap,
              boolean immediately, boolean realTime, boolean debugOnly, Context context);
}

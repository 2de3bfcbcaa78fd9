// Stand-in for the A/B test SDK (com.qq.reader.abtest_sdk): no experiment config is ever fetched, so
// every value is the caller's default and no experiment info is added to stat params.
package com.qq.reader.abtest_sdk;

import com.qq.reader.abtest_sdk.task.BaseTask;
import com.qq.reader.abtest_sdk.task.BaseTaskListener;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class ABTest {
    private static final ABTest INSTANCE = new ABTest();

    /** Values of the experiments this client is in: none without the SDK. */
    private final Map<String, String> values = new HashMap<>();

    public static ABTest getInstance() {
        return INSTANCE;
    }

    public String getValue(String key, String defaultValue) {
        String value = values.get(key);
        return value != null ? value : defaultValue;
    }

    /** The stat params with the flag of the experiment named by key, when the client is in it. */
    public JSONObject appendFlag(String key, JSONObject statParams) {
        JSONObject result = statParams != null ? statParams : new JSONObject();
        String value = values.get(key);
        if (value != null) {
            try {
                result.put(key, value);
            } catch (Exception ignored) {
            }
        }
        return result;
    }

    public JSONObject appendTestInfo(String key, JSONObject statParams) {
        return appendFlag(key, statParams);
    }

    /** The JSON with the info of the experiment named by key, when the client is in it. */
    public JSONObject addExperimentInfo(String key, JSONObject json) {
        return appendFlag(key, json);
    }

    /** Asks the SDK's server for this client's experiments: without the SDK the request fails at once. */
    public void requestConfig(Map<String, String> params, BaseTaskListener<JSONObject> listener) {
        if (listener != null) {
            listener.onFailure(new BaseTask(), new UnsupportedOperationException("A/B test SDK not in the build"));
        }
    }

    /** The experiments this client is in, for event reports: none. */
    public String getReportString() {
        return "";
    }
}

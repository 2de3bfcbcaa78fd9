package com.qq.reader.common.qurl;

import android.app.Activity;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles the qurls of one server name ("scheme://nativepage/SERVER/ACTION?QUERY"): a subclass
 * names the actions it accepts in {@link #initValidActions(List)} and runs the matched one in
 * {@link #parserURL()}. {@link URLCenter} creates one for each qurl through the
 * (Activity, action, query) constructor.
 */
public abstract class URLServer {

    private final Activity activity;
    protected final String path;
    protected final String query;
    protected final Map<String, String> params;
    /** The qurl's query as it stands, handed on to the pages a server opens. */
    protected String extraParam;
    private String url;
    private JumpActivityParameter jumpParameter;

    public URLServer(Activity activity, String serverAction, String query) {
        this.activity = activity;
        this.path = serverAction;
        this.query = query;
        this.params = parseQuery(query);
        this.extraParam = query;
    }

    /** Adds the actions (path types) this server accepts. */
    public abstract void initValidActions(List<String> actions);

    /** Runs the matched action; false when this server does not handle it. */
    public abstract boolean parserURL() throws Exception;

    /** true when any action, listed or not, goes to {@link #parserURL()}. */
    public boolean isAnyActionAccepted() {
        return false;
    }

    /** true when a qurl with no action is accepted. */
    public boolean isEmptyPathAllowed() {
        return false;
    }

    /** true when the server may only be reached from the app itself, not from web pages. */
    public boolean isLocalOnly() {
        return false;
    }

    /** The web page standing for this qurl. */
    public String getPageUrl() {
        return url;
    }

    /** true when this server takes the qurl's action. */
    public boolean isValidAction() {
        if (TextUtils.isEmpty(path)) {
            return isEmptyPathAllowed() || isAnyActionAccepted();
        }
        if (isAnyActionAccepted()) {
            return true;
        }
        List<String> actions = new ArrayList<>();
        initValidActions(actions);
        for (String a : actions) {
            if (path.equalsIgnoreCase(a)) {
                return true;
            }
        }
        return false;
    }

    public static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new HashMap<>();
        if (TextUtils.isEmpty(query)) {
            return map;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            // values stay as they stand in the url: the servers decode the ones that carry text
            map.put(key, eq < 0 ? "" : pair.substring(eq + 1));
        }
        return map;
    }

    void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    void setJumpParameter(JumpActivityParameter jumpParameter) {
        this.jumpParameter = jumpParameter;
    }

    public JumpActivityParameter getJumpParameter() {
        if (jumpParameter == null) {
            jumpParameter = new JumpActivityParameter();
        }
        return jumpParameter;
    }

    public JumpActivityParameter getJumpActivityParameter() {
        return getJumpParameter();
    }

    public JumpActivityParameter getJumpParams() {
        return getJumpParameter();
    }

    public JumpActivityParameter getFromPage() {
        return getJumpParameter();
    }

    public Activity getActivity() {
        return activity;
    }

    public Activity getBindActivity() {
        return activity;
    }

    public String getPathType() {
        return path;
    }

    public String getServerAction() {
        return path;
    }

    public String getType() {
        return path;
    }

    public String getServerName() {
        return path;
    }

    public String getPath() {
        return path;
    }

    public Map<String, String> getParameterMap() {
        return params;
    }

    public Map<String, String> getParams() {
        return params;
    }
}

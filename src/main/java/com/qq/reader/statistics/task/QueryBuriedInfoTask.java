package com.qq.reader.statistics.task;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Asks the statistics server what is stored for a selected view and its page: names (uiname_name,
 * pn_name, pdid_name), granularity flags (pdid_k, did_k, pos_k, abtest_k), whether screenshots are
 * still wanted (page_picture, event_picture) and who created and last revised the record.
 */
public class QueryBuriedInfoTask extends BaseTask<String, JSONObject> {

    /** The selection the query is about. */
    public static class InfoBean {
        /** The view's path, and its digest. */
        public String a;
        public String b;
        /** The page's path, and its digest. */
        public String c;
        public String d;
        /** The view's bound pdid, cl (column), dt (data type), did (data id) and pos. */
        public String e;
        public String f;
        public String g;
        public String h;
        public String i;
        /** The app id and platform of the statistics configuration. */
        public String j;
        public String k;
    }

    private final InfoBean bean;

    public QueryBuriedInfoTask(InfoBean bean) {
        this.bean = bean;
    }

    @Override
    protected String request() throws Exception {
        Map<String, String> form = new LinkedHashMap<>();
        form.put("view_path", bean.a);
        form.put("digest_view_path", bean.b);
        form.put("page_path", bean.c);
        form.put("digest_page_path", bean.d);
        form.put("pdid", bean.e);
        form.put("cl", bean.f);
        form.put("dt", bean.g);
        form.put("did", bean.h);
        form.put("pos", bean.i);
        form.put("app_id", bean.j);
        form.put("platform", bean.k);
        return post("buried/query", form).toString();
    }

    @Override
    protected JSONObject parse(String raw) throws Exception {
        return new JSONObject(raw);
    }
}

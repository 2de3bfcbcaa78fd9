package com.qq.reader.statistics.task;

import android.graphics.Bitmap;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Saves a view's tracking record (its name, page, granularity flags and bound parameters), with the
 * highlighted screenshot when given.
 */
public class UploadViewBuriedInfoTask extends BaseTask<Boolean, Boolean> {

    /** What the form says about the view and its page. */
    public static class InfoBean {
        /** The view's path and digest; its page's path and digest. */
        public String a;
        public String b;
        public String c;
        public String d;
        /** The view's name. */
        public String e;
        /** The bound pdid, the name given to it, and the page choice ("1" this page, "0" every page of its kind). */
        public String f;
        public String g;
        public String h;
        /** Whether the record tells views apart by their data id (i) and by their position (j): "1" or "0". */
        public String i;
        public String j;
        /** "1": the view is watched in A/B tests. */
        public String k;
        /** The bound cl, dt, did, pos, algid and extra param. */
        public String l;
        public String m;
        public String n;
        public String o;
        public String p;
        public String q;
        /** The user saving the record. */
        public String r;
        /** The app id; the app version (left out when null); the platform. */
        public String s;
        public String t;
        public String u;
        /** The user's token. */
        public String v;
    }

    private final InfoBean bean;
    private final Bitmap picture;

    public UploadViewBuriedInfoTask(InfoBean bean, Bitmap picture) {
        this.bean = bean;
        this.picture = picture;
    }

    @Override
    protected Boolean request() throws Exception {
        Map<String, String> form = new LinkedHashMap<>();
        form.put("view_path", bean.a);
        form.put("digest_view_path", bean.b);
        form.put("page_path", bean.c);
        form.put("digest_page_path", bean.d);
        form.put("uiname_name", bean.e);
        form.put("pdid", bean.f);
        form.put("pdid_name", bean.g);
        form.put("pdid_k", bean.h);
        form.put("did_k", bean.i);
        form.put("pos_k", bean.j);
        form.put("abtest_k", bean.k);
        form.put("cl", bean.l);
        form.put("dt", bean.m);
        form.put("did", bean.n);
        form.put("pos", bean.o);
        form.put("algid", bean.p);
        form.put("param", bean.q);
        form.put("user", bean.r);
        form.put("app_id", bean.s);
        form.put("app_version", bean.t);
        form.put("platform", bean.u);
        form.put("token", bean.v);
        form.put("event_picture", UploadBuriedInfoTask.encode(picture));
        post("buried/view/upload", form);
        return true;
    }

    @Override
    protected Boolean parse(Boolean raw) {
        return raw;
    }
}

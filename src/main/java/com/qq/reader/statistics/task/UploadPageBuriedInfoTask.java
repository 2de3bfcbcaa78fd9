package com.qq.reader.statistics.task;

import android.graphics.Bitmap;

import java.util.LinkedHashMap;
import java.util.Map;

/** Saves a page's tracking record (its name, pdid name and granularity), with its screenshot when given. */
public class UploadPageBuriedInfoTask extends BaseTask<Boolean, Boolean> {

    /** What the form says about the page. */
    public static class InfoBean {
        /** The page's path, and its digest. */
        public String a;
        public String b;
        /** The page's name. */
        public String c;
        /** The bound pdid, and the name given to it. */
        public String d;
        public String e;
        /** "1": the record is for this one page (its pdid), "0": for every page of its kind; null: no choice. */
        public String f;
        /** The user saving the record. */
        public String g;
        /** The app id; the app version (left out when null); the platform. */
        public String h;
        public String i;
        public String j;
        /** The user's token. */
        public String k;
    }

    private final InfoBean bean;
    private final Bitmap picture;

    public UploadPageBuriedInfoTask(InfoBean bean, Bitmap picture) {
        this.bean = bean;
        this.picture = picture;
    }

    @Override
    protected Boolean request() throws Exception {
        Map<String, String> form = new LinkedHashMap<>();
        form.put("page_path", bean.a);
        form.put("digest_page_path", bean.b);
        form.put("pn_name", bean.c);
        form.put("pdid", bean.d);
        form.put("pdid_name", bean.e);
        form.put("pdid_k", bean.f);
        form.put("user", bean.g);
        form.put("app_id", bean.h);
        form.put("app_version", bean.i);
        form.put("platform", bean.j);
        form.put("token", bean.k);
        form.put("page_picture", UploadBuriedInfoTask.encode(picture));
        post("buried/page/upload", form);
        return true;
    }

    @Override
    protected Boolean parse(Boolean raw) {
        return raw;
    }
}

package com.ixlefen.reader.zebra.cache;

import android.content.Context;
import android.text.TextUtils;

import com.xx.reader.base.BaseApplication;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * The zebra loader's disk cache (files under the app's cache dir "zebra", one per request, named by
 * Zebra.getCacheKey): a page drops an entry so that its next load cannot show stale rows.
 */
public class CacheController {

    private static final CacheController INSTANCE = new CacheController();

    public static CacheController getInstance() {
        return INSTANCE;
    }

    /** Deletes the entry of the key; false when there was none. */
    public boolean remove(String key) {
        Context context = BaseApplication.getInstance();
        if (context == null || TextUtils.isEmpty(key)) {
            return false;
        }
        File f = new File(new File(context.getCacheDir(), "zebra"), key);
        return f.exists() && f.delete();
    }

    /** Whether an entry of the key is stored. */
    public boolean has(String key) {
        File f = file(key);
        return f != null && f.exists();
    }

    /** The text stored under the key (as Zebra stores it: the expiry time, then the text); null when there is none or it expired. */
    public String read(String key) {
        File f = file(key);
        if (f == null || !f.exists()) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(f))) {
            long expire = in.readLong();
            if (expire > 0 && System.currentTimeMillis() > expire) {
                return null;
            }
            byte[] rest = new byte[(int) f.length() - 8];
            in.readFully(rest);
            return new String(rest, "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    /** Stores the text under the key, with no expiry. */
    public boolean save(String key, String data) {
        File f = file(key);
        if (f == null || data == null) {
            return false;
        }
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(f))) {
            out.writeLong(0L);
            out.write(data.getBytes("UTF-8"));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static File file(String key) {
        Context context = BaseApplication.getInstance();
        if (context == null || TextUtils.isEmpty(key)) {
            return null;
        }
        File dir = new File(context.getCacheDir(), "zebra");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return new File(dir, key);
    }
}

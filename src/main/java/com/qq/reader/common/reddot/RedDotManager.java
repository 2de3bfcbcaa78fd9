/*
 * Keeps an in-memory map of red dots by id, filled from RedDotDatabaseHelper when the singleton is
 * first built, and answers every lookup from that map. Writes change the map at once and save the
 * affected dots in a ReaderTaskHandler background task. The instance registers for account
 * switches. On a switch it drops the static reference, so the next getInstance builds a new
 * manager that reloads from the database.
 */
package com.qq.reader.common.reddot;

import androidx.annotation.NonNull;

import com.xx.reader.appconfig.account.AccountSwitchHandler;
import com.xx.reader.appconfig.account.IAccountSwitch;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderShortTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RedDotManager implements IAccountSwitch {

    /**
     * Volatile so the double-checked locking in getInstance does not expose a half-built instance.
     */
    private static volatile RedDotManager instance;

    private Map<String, RedDot> cache = new HashMap<>();

    private RedDotDatabaseHelper dbHelper;

    private RedDotManager() {
        loadFromDb();
    }

    public static RedDotManager getInstance() {
        if (instance == null) {
            synchronized (RedDotManager.class) {
                if (instance == null) {
                    instance = new RedDotManager();
                }
            }
        }
        return instance;
    }

    /**
     * 这里，进行切换账号的监听
    */
    private void loadFromDb() {
        AccountSwitchHandler handler = AccountSwitchHandler.getInstance();
        handler.register(this);
        // The database is read on the thread that first calls getInstance.
        dbHelper = new RedDotDatabaseHelper();
        List<RedDot> list = dbHelper.queryAll();
        if (list != null) {
            for (RedDot dot : list) {
                cache.put(dot.getId(), dot);
            }
        }
    }

    //切换账号后，清除实例，以便重新初始化红点
    @Override
    public void onAccountSwitch() {
        // Only the static reference is cleared; callers still holding the old instance keep using
        // its map.
        instance = null;
    }

    /**
     * Returns null for an unknown id and for a dot that is clicked, not started or expired.
     */
    public RedDot getValidDot(String id) {
        RedDot dot = cache.get(id);
        if (dot == null) return null;
        return dot.isValid() ? dot : null;
    }

    @NonNull
    public List<RedDot> getValidDots(List<String> ids) {
        List<RedDot> list = new ArrayList<>();

        for (String id : ids) {
            RedDot temp = cache.get(id);
            if (temp != null && temp.isValid()) {
                list.add(temp);
            }
        }
        return list;
    }

    /**
     * True for any cached dot, including clicked ones or ones whose time has passed since loading.
     */
    public boolean hasDot(String id) {
        return cache.get(id) != null;
    }

    public void saveDot(RedDot dot) {
        List<RedDot> dots = new ArrayList<>();
        dots.add(dot);

        mergeDots(dots, true);
    }

    public void saveDotWithFlag(RedDot dot, boolean flag) {
        List<RedDot> dots = new ArrayList<>();
        dots.add(dot);

        mergeDots(dots, flag);
    }

    /**
     * Merges incoming dots into the map and returns how many existing entries had changed times.
     * New ids are added as is and not counted. When times differ, the cached dot takes the new
     * times, clicked flag and extra, but keeps its type. When times match, clicked becomes true if
     * either side was clicked, and redDotExpiredFlag picks the extra: true takes the incoming one,
     * and false keeps the cached one and copies it onto the incoming dot. For example, cached
     * clicked with extra x, incoming same times, unclicked with extra y, and flag false leaves
     * both dots clicked with extra x.
     */
    public int mergeDots(List<RedDot> dots, boolean redDotExpiredFlag) {
        int count = 0;
        for (RedDot dot : dots) {
            RedDot cacheDot = cache.get(String.valueOf(dot.getId()));
            if (cacheDot != null) {
                if (!cacheDot.equals(dot)) {
                    //时间发生变化，用新数据覆盖缓存
                    cacheDot.setEndTime(dot.getEndTime());
                    cacheDot.setBeginTime(dot.getBeginTime());
                    cacheDot.setClicked(dot.isClicked());
                    cacheDot.setExtra(dot.getExtra());
                    count++;
                } else {
                    // Both objects are updated so the dot saved below matches the cache.
                    boolean clicked = dot.isClicked() || cacheDot.isClicked();
                    dot.setClicked(clicked);
                    cacheDot.setClicked(clicked);
                    if(redDotExpiredFlag){
                        cacheDot.setExtra(dot.getExtra());
                    }else {
                        dot.setExtra(cacheDot.getExtra());
                    }
                }
            } else {
                //无，加入
                cache.put(dot.getId(), dot);
            }
        }

        // The list is copied before the task runs, but the dot objects are shared. The incoming
        // dots are the ones saved, not the cached ones.
        final List<RedDot> list = new ArrayList<>();
        list.addAll(dots);
        ReaderTaskHandler.getInstance().addTask(new ReaderShortTask() {
            @Override
            public void run() {
                super.run();
                dbHelper.saveDots(list);
            }
        });
        return count;
    }

    /**
     * Type 1 with zero times makes the dot valid until clicked. The save replaces any stored row
     * with this id.
     */
    public void addDefaultDot(String id) {
        RedDot redDot = new RedDot(id, 0, 0, 0,
                1,"");
        cache.put(id, redDot);
        ReaderTaskHandler.getInstance().addTask(new ReaderShortTask() {
            @Override
            public void run() {
                super.run();
                dbHelper.saveDot(redDot);
            }
        });
    }

    /**
     * Same as addDefaultDot, but stores the given extra.
     */
    public void addDot(String id,String extra) {
        RedDot redDot = new RedDot(id, 0, 0, 0,
                1,extra);
        cache.put(id, redDot);
        ReaderTaskHandler.getInstance().addTask(new ReaderShortTask() {
            @Override
            public void run() {
                super.run();
                dbHelper.saveDot(redDot);
            }
        });
    }

}

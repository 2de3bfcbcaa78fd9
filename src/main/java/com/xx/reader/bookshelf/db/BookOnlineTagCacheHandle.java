/*
 * Caches OnlineTag objects by id in a ConcurrentHashMap. A shared instance is created lazily by
 * getInstance, and the public constructor allows separate instances with their own maps. saveTag
 * marks the tag read-next, stores it, and queues an asynchronous database save through
 * ReaderTaskHandler and OnlineTagHandle. updateTag, addTags, removeTag and clearTags change only
 * the cache. On a miss, getTag does a synchronous OnlineTagHandle read and caches what it finds.
 */
package com.xx.reader.bookshelf.db;

import com.xx.reader.bookshelf.model.OnlineTag;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderDBTask;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class BookOnlineTagCacheHandle {
    private ConcurrentHashMap<String, OnlineTag> tagMap;
    /**
     * Created on the first getInstance call; releaseInstance resets it to null, so the next
     * getInstance builds a new, empty cache while existing references keep the old one.
     */
    private static BookOnlineTagCacheHandle instance = null;

    public BookOnlineTagCacheHandle() {
        tagMap = new ConcurrentHashMap<>();
    }

    public static synchronized BookOnlineTagCacheHandle getInstance() {
        if (instance == null) {
            instance = new BookOnlineTagCacheHandle();
        }
        return instance;
    }

    /**
     * Both branches store the tag and queue the same database save, so the result is the same
     * whether or not the id was already cached. A null argument throws at setReadNext.
     */
    public void saveTag(final OnlineTag saveTag) {
        saveTag.setReadNext(true);
        if (tagMap.containsKey(saveTag.getId())) {
            tagMap.put(saveTag.getId(), saveTag);
            ReaderTaskHandler.getInstance().addTask(new ReaderDBTask() {
                @Override
                public void run() {
                    super.run();
                    OnlineTagHandle.getInstance().saveTag(saveTag);
                }
            });
        } else {
            tagMap.put(saveTag.getId(), saveTag);
            ReaderTaskHandler.getInstance().addTask(new ReaderDBTask() {
                @Override
                public void run() {
                    super.run();
                    OnlineTagHandle.getInstance().saveTag(saveTag);
                }
            });
        }
    }
    /**
     * Replaces only an id that is already cached; an unknown tag is still marked read-next but is
     * not stored. Nothing is written to the database.
     */
    public void updateTag(OnlineTag updateTag) {
        updateTag.setReadNext(true);
        if (tagMap.containsKey(updateTag.getId())) {
            tagMap.put(updateTag.getId(), updateTag);
        }
    }

    /**
     * Later entries win on duplicate ids; ConcurrentHashMap throws on a null id or tag.
     */
    public void addTags(List<OnlineTag> onlineTagList) {
        for (OnlineTag onlineTag : onlineTagList) {
            tagMap.put(onlineTag.getId(), onlineTag);
        }
    }

    public void clearTags() {
        tagMap.clear();
    }

    public void removeTag(OnlineTag removeTag) {

        if (removeTag == null) {
            return;
        }
        String removeTagId = removeTag.getId();
        if (tagMap.containsKey(removeTagId)) {
            tagMap.remove(removeTagId);
        }
    }
    public void releaseInstance() {
        synchronized (BookOnlineTagCacheHandle.class) {
            instance = null;
        }
    }

    /**
     * On a miss, reads the database synchronously and caches a found tag, so the next call is
     * served from memory; a miss in both places returns null.
     */
    public OnlineTag getTag(String id) {

        OnlineTag tag = tagMap.get(id);
        if (tag != null) {
            return tag;
        }
        tag = OnlineTagHandle.getInstance().getTag(id);
        if (tag != null) {
            tagMap.put(id, tag);
        }
        return tag;
    }
}

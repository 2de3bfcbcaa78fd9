/*
 * Lazily created singleton that caches online reading tags by book id in a concurrent map. getTag
 * reads through to the database on a miss, and saveTag queues a database save after caching;
 * updateTag, putAllTags, removeTag and clearCache change memory only.
 */
package com.qq.reader.common.db.handle;

import com.qq.reader.cservice.onlineread.OnlineTag;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderDBTask;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class BookOnlineTagCacheHandle {
    private static BookOnlineTagCacheHandle instance;
    private ConcurrentHashMap<String,OnlineTag> cache = new ConcurrentHashMap<String,OnlineTag>();

    public static synchronized BookOnlineTagCacheHandle getInstance(){
        if(instance==null)
            instance = new BookOnlineTagCacheHandle();
        return instance;
    }

    public  void saveTag(final OnlineTag saveTag){
        // The tag is flagged read-next before caching; whether or not its id is already cached, it
        // is put in the map and a save is queued.
        saveTag.setReadNext(true);
    	if (cache.containsKey(saveTag.getId())) {
                cache.put(saveTag.getId(), saveTag);
                ReaderTaskHandler.getInstance().addTask(new ReaderDBTask(){
                    @Override
                    public void run() {
                    	OnlineTagHandle.getInstance().saveTag(saveTag);
                    }
                });
    	} else {
    	    cache.put(saveTag.getId(), saveTag);
            ReaderTaskHandler.getInstance().addTask(new ReaderDBTask(){
                @Override
                public void run() {
                    OnlineTagHandle.getInstance().saveTag(saveTag);
                }

            });
    	}

    }

    public  void updateTag(final OnlineTag tag){
        // The flag is set on the argument even when its id is not cached, but only an already
        // cached id is replaced.
        tag.setReadNext(true);
        if (cache.containsKey(tag.getId())) {
            cache.put(tag.getId(), tag);
        }
    }

    public void putAllTags(List<OnlineTag> tags){
    	// Later tags with the same id overwrite earlier ones.
    	for(OnlineTag temp:tags){
    		cache.put(temp.getId(), temp);
    	}
    }

    public void clearCache(){
        cache.clear();
    }
    
    public void removeTag(OnlineTag tag){   
    	if (tag == null) {
            return;
        }
        if (cache.containsKey(tag.getId())) {
            cache.remove(tag.getId());
        }
    }
    public void resetInstance(){
        // Holders of the old instance keep using it; the next getInstance call builds a new, empty
        // cache.
        synchronized (BookOnlineTagCacheHandle.class) {
            instance = null;
        }
    }
    public OnlineTag getTag(String bookId) {
        OnlineTag tag = null;
        tag = cache.get(bookId);
        if (tag != null) {
            return tag;
        }
        tag = OnlineTagHandle.getInstance().queryTag(bookId);
        // A null result is not cached, so each miss for that id queries again.
        if (tag != null)
            cache.put(bookId, tag);
        return tag;
    }
}

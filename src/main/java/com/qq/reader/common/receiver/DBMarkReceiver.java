/*
 * Persists a bookmark carried by a dbUpdateAction broadcast: the Mark is read from the
 * serializable extra named mark and handed to the shared BookmarkHandle to update.
 */
package com.qq.reader.common.receiver;

import android.content.Context;
import android.content.Intent;

import com.xx.reader.bookshelf.db.BookmarkHandle;
import com.xx.reader.bookshelf.model.Mark;
import com.xx.reader.common.Constant;

/**
 * 收到广播后将书签数据更新到数据库
 */
public class DBMarkReceiver extends BaseBroadcastReceiver{
    @Override
    public void handleReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            // Null intents and any other action are ignored.
            if (Constant.dbUpdateAction.equals(action)) {
                Mark mark = (Mark) intent.getSerializableExtra("mark");
                BookmarkHandle.getInstance().updateMark(mark);
            }
        }
    }
}

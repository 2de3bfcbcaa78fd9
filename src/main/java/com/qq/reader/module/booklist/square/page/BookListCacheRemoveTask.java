/*
 * Removes one book list from a square page's stored JSON in the background and rewrites the page
 * cache. The run nulls the first entry of bookSheetSquare.bookSheetList whose id matches and
 * refreshes the page's jsonString from jsonData. It then serializes the page to bytes and saves
 * them under the page URL through PageDataLoader.
 */
package com.qq.reader.module.booklist.square.page;

import com.qq.reader.module.bookstore.qnative.PageDataLoader;
import com.ixlefen.component.task.ordinal.ReaderIOTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.json.JSONArray;

class BookListCacheRemoveTask extends ReaderIOTask {
    final NativeServerPageOfBookListSquare page;
    final String bookListId;

    BookListCacheRemoveTask(NativeServerPageOfBookListSquare page, String bookListId) {
        super();
        this.page = page;
        this.bookListId = bookListId;
    }

    @Override
    public void run() {
        try {
            JSONArray bookSquareArray = this.page.jsonData.optJSONObject("bookSheetSquare").optJSONArray("bookSheetList");
            for (int i = 0; i < bookSquareArray.length(); i++) {
                String itemId = bookSquareArray.optJSONObject(i) == null ? null : bookSquareArray.optJSONObject(i).optString("id");
                if (this.bookListId.equals(itemId)) {
                    // The slot is set to null rather than removed, so the array's length and
                    // indices stay the same. break stops after the first match.
                    bookSquareArray.put(i, null);
                    break;
                }
            }
            this.page.jsonString = this.page.jsonData.toString();
            ByteArrayOutputStream bos = null;
            ByteArrayInputStream bis = null;
            try {
                bos = new ByteArrayOutputStream();
                this.page.serialize(bos);
                bis = new ByteArrayInputStream(bos.toByteArray());
                PageDataLoader.getInstance().saveCacheData(this.page.getUrl(), bis, null);
            } finally {
                if (bis != null) {
                    bis.close();
                }
                if (bos != null) {
                    bos.close();
                }
            }
        } catch (Exception e) {
            // Any failure lands here and is only printed. This includes a missing bookSheetSquare,
            // which makes the chained call throw. If the failure comes before saving, the cache is
            // not rewritten.
            e.printStackTrace();
        }
    }
}

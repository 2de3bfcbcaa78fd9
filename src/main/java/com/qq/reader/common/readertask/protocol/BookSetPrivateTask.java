/*
 * Updates the private flag of several books in one request. Each model's book id is mapped to its
 * private property in a JSON object. That object is embedded, with the user's uin and a plat value
 * of 10, into a params string, which is URL-encoded and appended to the endpoint URL. Request
 * headers are replaced with the full set from ReaderNetTaskHeaderProvider.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.Config;
import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.common.readertask.ordinal.ReaderNetTaskHeaderProvider;
import com.qq.reader.module.bookstore.qnative.model.BookSercetModel;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class BookSetPrivateTask extends ReaderProtocolJSONTask
{
    public BookSetPrivateTask(ReaderJSONNetTaskListener listener, ArrayList<BookSercetModel> arrList)
    {
        super(listener);
        String timeUrl = OldServerUrl.BOOK_SET_PRIVATE_URL;
        JSONObject books = new JSONObject();
        for (BookSercetModel model : arrList)
        {
            try
            {
                // A model whose put throws is skipped. When a book id repeats, the later value
                // overwrites the earlier one.
                books.put(model.getBid(), model.getPrivateProperty());
            }
            catch (Exception e)
            {
                
            }
        }
        
        
        // The whole string is encoded below, so the braces and quotes of the params JSON reach the
        // server percent-encoded.
        String str = "uin=" + Config.UserConfig.getUin(ReaderApplication.getApplicationImp())
                + "&params={\"plat\":10, \"books\":" + books.toString() + "}";
        
        try
        {
            mUrl = timeUrl + URLEncoder.encode(str, "utf-8");
        }
        catch (Exception e)
        {
        }
    }

    @Override
    public HashMap<String, String> getBasicHeader()
    {
        // Clearing first drops any earlier headers, so only the full provider set is sent.
        mHeaders.clear();
        mHeaders.putAll(ReaderNetTaskHeaderProvider.buildFullHeaders());
        return mHeaders;
    }
    
}

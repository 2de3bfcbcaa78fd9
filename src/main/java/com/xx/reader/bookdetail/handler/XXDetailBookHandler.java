/*
 * Adds the book shown on a detail page to the bookshelf, logging the user in first when needed.
 * updateBookInfo must run before addBookToShelf, because the add call sends whatever bookJson
 * holds at that moment. When the user is not logged in, a follow-up task is registered with the
 * login helper. That task retries the add after login result 1 and passes results 2 and 3 on to
 * the caller. Once logged in, the serialized book goes to JSAddToBookShelf and the callback
 * receives (1, 0).
 */
package com.xx.reader.bookdetail.handler;

import android.app.Activity;

import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.web.js.JSAddToBookShelf;
import com.qq.reader.common.web.js.JSLogin;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.utils.CommonDataCallback;
import com.xx.reader.bookdetail.DataRootBean;
import com.xx.reader.bookdetail.XXBookDetailResponseBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书籍详情页处理书籍放入书架
 */
public class XXDetailBookHandler {

    private Activity activity;
    private JSLogin loginHelper;
    private JSAddToBookShelf addToBookShelf;
    /**
     * JSON text set by updateBookInfo; it is null before the first call and "" when the response
     * or its data was null.
     */
    private String bookJson;

    public XXDetailBookHandler(Activity activity) {
        this.activity = activity;
        loginHelper = new JSLogin(activity);
        addToBookShelf = new JSAddToBookShelf(this.activity);
    }

    private boolean isLoggedIn() {
        return LoginManager.isLoggedIn();
    }

    /**
     * The callback's first argument is 1 on the logged-in path, or the login result 2 or 3 paired
     * with -1; any other login result reaches no callback. from is forwarded unchanged to
     * loginWithFrom.
     */
    public void addBookToShelf(final int from, final CommonDataCallback<Integer> callback) {
        if (!isLoggedIn()) {//先登录
            loginHelper.setNextLoginTask(new ILoginNextTask() {
                @Override
                public void onNextStep(int resultCode) {
                    switch (resultCode) {
                        case 1:
                            // The retry re-checks isLoggedIn, so after a successful login it takes
                            // the add branch; if the check still reports false, a new login task
                            // is set and login starts again.
                            addBookToShelf(from, callback);
                            break;
                        case 2:
                            if (callback != null) {
                                callback.onDataLoaded(2, -1);
                            }
                            break;
                        case 3:
                            if (callback != null) {
                                callback.onDataLoaded(3, -1);
                            }
                            break;
                    }
                }
            });
            // The next-step task is registered before login starts, so its result can reach the
            // task.
            loginHelper.loginWithFrom(from);
        } else {
            Logger.d("XXDetailBookHandler", bookJson);
            // The callback fires as soon as add returns and takes no result from it, so success
            // here means only that the add was issued.
            addToBookShelf.add(bookJson, false);
            if (callback != null) {
                callback.onDataLoaded(1, 0);
            }
        }
    }


    public void updateBookInfo(XXBookDetailResponseBean responseBean) {
        this.bookJson = buildBookJson(responseBean);
    }


    /**
     * Copies detail fields into flat JSON keys. The discount keys are written only when detail
     * message data exists, and the version and upload-time keys only when chapter info exists. A
     * JSONException is printed and the partly filled object is still returned.
     */
    private String buildBookJson(XXBookDetailResponseBean responseBean) {
        if (responseBean == null || responseBean.getData() == null) {
            return "";
        }

        DataRootBean dataRootBean = responseBean.getData();

        JSONObject object = new JSONObject();



        try {
            object.put("id", dataRootBean.getCbid());
            object.put("title", dataRootBean.getTitle());
            object.put("author", dataRootBean.getAuthor());
            object.put("drm", dataRootBean.getDrm());
            object.put("finished", dataRootBean.getFinished());
            object.put("finished", dataRootBean.getFinished());
            if (dataRootBean.getDetailmsg() != null) {
                object.put("discountendtime", dataRootBean.getDetailmsg().getEndTime());
                object.put("discount", dataRootBean.getDetailmsg().getDiscount());
            }
            if (dataRootBean.getChapterInfo() != null) {
                // The "version" key carries the chapter size.
                object.put("version", dataRootBean.getChapterInfo().getChapSize());
                object.put("lastuploadtime", dataRootBean.getChapterInfo().getLastChapterUploadTime());
            }
            object.put("isPrecollection", dataRootBean.getPreCollect());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }


}

/*
 * Wraps a JSON request whose reply has the XXResponseBody shape and delivers the parsed reply
 * through LiveData. A constructor stores the URL, optional body and response class, and registers
 * a listener. That listener turns connection errors and unparseable replies into bodies carrying
 * local error codes. execute queues the task on ReaderTaskHandler and returns the LiveData right
 * away; observers receive the value posted later.
 */
package com.xx.reader.utils;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.reflect.TypeToken;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.reader.zebra.utils.GSONUtil;

/**
 * 用于给XX接口使用，请注意接口是否和XX接口返回格式同步
 */
public class XXNetworkTask<T, E> extends ReaderProtocolJSONTask {

    public static final String CONTENT_TYPE = "application/json";

    private Class<E> responseType;
    /**
     * Owned by this task and fed only by the listener registered in the constructors; postValue
     * lets it be fed from a worker thread.
     */
    private final MutableLiveData<XXResponseBody<E>> responseLiveData = new MutableLiveData<>();

    private String httpMethod = null;
    private T requestBody;

    public XXNetworkTask(String mUrl, Class<E> clazz) {
        // Passes an explicit "GET", so this form never switches to POST.
        this(mUrl, "GET", null, clazz);
    }


    public XXNetworkTask(String mUrl, String httpMethod, Class<E> clazz) {
        this(mUrl, httpMethod, null, clazz);
    }

    /**
     * httpMethod stays null here, so getRequestMethod picks GET or POST from whether requestBody
     * is null.
     */
    public XXNetworkTask(String mUrl, T requestBody, Class<E> clazz) {
        this.mUrl = mUrl;
        this.requestBody = requestBody;
        this.responseType = clazz;
        registerNetTaskListener(new ReaderJSONNetTaskListener() {

            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception exception) {
                XXResponseBody<E> e = new XXResponseBody<>();
                e.setCode(XXNetworkTask.ErrorCode.NETWORK_ERROR);
                e.setMsg(XXNetworkTask.ErrorMsg.NETWORK_ERROR);
                responseLiveData.postValue(e);
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String result, long totalSize) {
                // Gson parses into XXResponseBody with E as its type argument, built from the
                // runtime class, because generic type E is erased at runtime.
                XXResponseBody<E> response = (XXResponseBody<E>) GSONUtil.fromJson(result, TypeToken.getParameterized(XXResponseBody.class, clazz).getType());
                if (response == null) {
                    response = new XXResponseBody<>();
                    response.setCode(ErrorCode.PARSE_ERROR);
                    response.setMsg(ErrorMsg.PARSE_ERROR);
                    responseLiveData.postValue(response);
                }
                responseLiveData.postValue(response);
            }
        });
    }

    /**
     * With a non-empty httpMethod, that method is used whatever the body holds.
     */
    public XXNetworkTask(String mUrl, String httpMethod, T requestBody, Class<E> clazz) {
        this.mUrl = mUrl;
        this.httpMethod = httpMethod;
        this.requestBody = requestBody;
        this.responseType = clazz;
        registerNetTaskListener(new ReaderJSONNetTaskListener() {

            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception exception) {
                XXResponseBody<E> e = new XXResponseBody<>();
                e.setCode(XXNetworkTask.ErrorCode.NETWORK_ERROR);
                e.setMsg(XXNetworkTask.ErrorMsg.NETWORK_ERROR);
                responseLiveData.postValue(e);
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String result, long totalSize) {
                XXResponseBody<E> response = (XXResponseBody<E>) GSONUtil.fromJson(result, TypeToken.getParameterized(XXResponseBody.class, clazz).getType());
                if (response == null) {
                    response = new XXResponseBody<>();
                    response.setCode(ErrorCode.PARSE_ERROR);
                    response.setMsg(ErrorMsg.PARSE_ERROR);
                    responseLiveData.postValue(response);
                }
                responseLiveData.postValue(response);
            }
        });
    }

    /**
     * The returned LiveData is the same instance on every call; a value appears only after the
     * queued task's listener posts it.
     */
    public LiveData<XXResponseBody<E>> execute() {
        ReaderTaskHandler.getInstance().addTask(this);
        return responseLiveData;
    }

    @Override
    public String getContentType() {
        return CONTENT_TYPE;
    }

    @Override
    protected String getRequestContent() {
        // requestBody is serialized with Gson even for GET.
        return GSONUtil.toJson(requestBody);
    }

    @Override
    public String getRequestMethod() {
        // The order matters: an explicit method wins first, then a null body means GET, and
        // anything else means POST.
        if (!TextUtils.isEmpty(httpMethod)) {
            return httpMethod;
        }
        if (requestBody == null) {
            return "GET";
        }
        return "POST";
    }

    /**
     * These codes are set locally when the failure happens on the client side: 900000 for a
     * connection error and 900001 when the reply fails to parse.
     */
    public interface ErrorCode {
        //网络错误
        int NETWORK_ERROR = 900000;
        //解析错误
        int PARSE_ERROR = 900001;
    }

    /**
     * Package-private; these messages are paired with the same-named codes in ErrorCode.
     */
    interface ErrorMsg {
        String NETWORK_ERROR = "网络异常，请稍后再试";
        String PARSE_ERROR = "解析异常";
    }
}

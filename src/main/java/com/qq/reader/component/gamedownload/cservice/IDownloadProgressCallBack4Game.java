/*
 * Callback that receives download progress as a string and may throw RemoteException.
 */
package com.qq.reader.component.gamedownload.cservice;

import android.os.RemoteException;

public interface IDownloadProgressCallBack4Game {

    public abstract void onProgress(String data)
        throws RemoteException;

}

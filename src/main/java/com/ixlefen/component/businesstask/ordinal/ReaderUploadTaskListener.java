package com.ixlefen.component.businesstask.ordinal;

import java.io.InputStream;
import java.util.List;

/** Result of a ReaderUploadTask, with the files it carried. */
public interface ReaderUploadTaskListener {
    void onUploadFailed(Exception e, List<UploadFileData> files);

    void onUploadSucceed(InputStream response, List<UploadFileData> files);
}

/*
 * Callback interface that receives one ResultIssue per onIssue call.
 */
package com.qq.reader.apm.datareporter;

import com.qq.reader.apm.model.ResultIssue;

public interface IIssueListener {
    void onIssue(ResultIssue issue);
}

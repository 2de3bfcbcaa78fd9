/*
 * Declares no members of its own, so all its behaviour is inherited from ReaderSyncProtocolTask.
 */
package com.qq.reader.common.readertask.protocol.sync;

import com.ixlefen.component.businesstask.ordinal.ReaderSyncProtocolTask;

public class WXRefreshTokenSyncTask extends ReaderSyncProtocolTask {

}

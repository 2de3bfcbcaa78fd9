/*
 * An IVerifyHandler implementation that declares no members of its own.
 */
package com.qq.reader.common.offline;

import com.qq.reader.component.offlinewebview.async.verify.IVerifyHandler;

public class OfflineVerifyHandler implements IVerifyHandler {
}

/*
 * A sync action that never matches any other: isSameAction always returns false, equals holds only
 * for the same instance, and the constructor passes 0L to the base class.
 */
package com.xx.reader.cservice.cloud.action;

import com.qq.reader.cservice.cloud.action.CloudSyncAbstractAction;

public class XXCloudBookCategoryAction extends CloudSyncAbstractAction {

    @Override
    public boolean isSameAction(Object object) {
        return false;
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj;
    }

    protected XXCloudBookCategoryAction() {
        super(0L);
    }
}

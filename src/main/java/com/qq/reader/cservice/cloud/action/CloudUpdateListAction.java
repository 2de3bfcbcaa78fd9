package com.qq.reader.cservice.cloud.action;

/**
 * Asks for the shelf list of the cloud (CloudActionManager.doSynUpdateList); one such request in the queue is enough.
 */
public class CloudUpdateListAction extends CloudSyncAbstractAction {

    public CloudUpdateListAction(long ts) {
        super(ts);
        this.method = "updatelist";
    }

    @Override
    public boolean isSameAction(Object o) {
        return o instanceof CloudUpdateListAction;
    }
}

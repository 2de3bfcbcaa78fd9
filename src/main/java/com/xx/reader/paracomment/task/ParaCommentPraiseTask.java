/*
 * Network task that sends a paragraph-comment interaction request. Its URL is built either from an
 * old base URL plus a suffix the caller supplies, or from the query parameters of an Entity. It
 * always requires login. Success and failure are both reported to RDM under one event name,
 * together with the task's execution time.
 */
package com.xx.reader.paracomment.task;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.common.utils.YWUrlUtil;
import com.xx.reader.ReaderApplication;
import com.xx.reader.appconfig.ServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;
import com.ixlefen.component.rdm.RDM;

public class ParaCommentPraiseTask extends ReaderProtocolJSONTask {

    @Deprecated
    public ParaCommentPraiseTask(String uri, ReaderJSONNetTaskListener listener) {
        super(listener);
        // The suffix is concatenated as is, so the caller supplies any separators and encoding.
        this.mUrl = OldServerUrl.ParaCommentUrl.praiseUrl + uri;
    }

    public ParaCommentPraiseTask(Entity entity, ReaderJSONNetTaskListener listener) {
        super(listener);
        this.mUrl = entity.buildUrl();
    }

    @Override
    public boolean isNeedLogin() {
        return true;
    }

    @Override
    protected void reportFinallyErrorToRDM(boolean n, Exception exception) {
        super.reportFinallyErrorToRDM(n, exception);
        // Reported as a failure with the measured execution time; the success path below uses the
        // same event name.
        RDM.stat("event_para_comment_praise", false, getTaskExecTime(), 0L, null,
                true, false, ReaderApplication.getApplicationImp());
    }

    @Override
    protected void reportSuccessToRDM(boolean n) {
        super.reportSuccessToRDM(n);
        RDM.stat("event_para_comment_praise", true, getTaskExecTime(), 0L, null,
                ReaderApplication.getApplicationImp());
    }

    /**
     * Request parameters used by the newer constructor.
     */
    public static class Entity {
        public String cbid;
        public String ugcId;
        /**
         * The only constructor always assigns this, so the initial value is replaced.
         */
        public int operateType = 3;

        public Entity(String cbid, String ugcId, int operateType) {
            this.cbid = cbid;
            this.ugcId = ugcId;
            this.operateType = operateType;
        }

        public String buildUrl() {
            // Adds cbid, ugcId and operateType as parameters on interactUgcUrl, with operateType
            // written as its decimal string, so 2 becomes "2".
            return YWUrlUtil.from(ServerUrl.ParamComment.interactUgcUrl)
                    .appendParam("cbid", cbid)
                    .appendParam("ugcId", ugcId)
                    .appendParam("operateType", String.valueOf(operateType))
                    .toString();
        }
    }

}

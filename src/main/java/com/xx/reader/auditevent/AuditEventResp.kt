package com.xx.reader.auditevent

import com.xx.reader.common.IgnoreProguard

/**
 * The reply of the audit-event report (ReportAuditEventTask's result type); nothing reads its
 * fields.
 */
class AuditEventResp : IgnoreProguard()

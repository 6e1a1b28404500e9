/*
 * Pairs an audit flag with the latest audit record, which may be null.
 */
package com.syvonix.finocustomerservice.model

data class StaffAuditRsp(val audit: Boolean, val latestAudit: StaffAuditInfo?)

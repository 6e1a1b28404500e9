/*
 * Carries a single boolean flag, articleReviewAudit, in an immutable data class.
 */
package com.syvonix.finocustomerservice.model

data class AuditConfig(val articleReviewAudit: Boolean)

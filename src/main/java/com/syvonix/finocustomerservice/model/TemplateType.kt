package com.syvonix.finocustomerservice.model

/**
 * One poster type (adviserZone/poster/types), a tab of the poster screen.
 */
data class TemplateType(val posterTypeId: Int, val posterTypeName: String)

package com.syvonix.finocustomerservice.model

/**
 * One page of poster templates.
 */
data class Templates(val content: List<Template>)

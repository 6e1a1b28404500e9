package com.syvonix.finocustomerservice.model

/**
 * The platform's feature switches.
 */
data class AppSwitch(val feature: KeySwitch)

/*
 * Wraps a list of Advisor results, which may be null rather than empty.
 */
package com.syvonix.finochatmessage.model

import java.util.ArrayList

data class CustomerSeeAdvisorResp(
    val results: ArrayList<Advisor>?,
)

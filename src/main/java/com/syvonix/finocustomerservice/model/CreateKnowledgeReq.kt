/*
 * Request creating a knowledge entry from a question; every other field is nullable.
 */
package com.syvonix.finocustomerservice.model

data class CreateKnowledgeReq(
    val question: String, // 问题
    val roomId: String?,
    val retailId: String?,
    val staffId: String? = null,
    val location:Location? = null,
    val toStaffIds:List<String>?= null,
    val toGroups:List<String>?= null
)

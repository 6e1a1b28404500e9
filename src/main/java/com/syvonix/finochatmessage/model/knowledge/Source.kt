/*
 * Holds one knowledge entry with its question, answer, metadata and stats. Every field is
 * non-null, and counts such as satisfaction and evaluateNum are kept as strings.
 */
package com.syvonix.finochatmessage.model.knowledge

data class Source(
    val standardQuestion:String,
    val available:String,
    val avatarUrl:String,
    val detailUrl:String,
    val nickname:String,
    val answer:String,
    val similarQuestion:String,
    val expire:List<String>,
    val tag:List<String>,
    val group: String,
    val updateTime:String,
    val satisfaction:String,
    val evaluateNum:String
)

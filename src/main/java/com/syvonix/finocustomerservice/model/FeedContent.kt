/*
 * One feed item made of an ordered list of content blocks with optional tags; review is the only
 * field that can be reassigned after construction.
 */
package com.syvonix.finocustomerservice.model

data class FeedContent (
    val id:String,
    val type:String,
    val title:String?,
    val text:String?,
    val referNo:Int,
    val contents:List<FeedContentDetail>,
    val tags:List<FeedTag>?,
    val version:Int ,
    val auditTime:Long?,
    val updateAt:Long,
    var review:FeedContentReview?
){
    companion object{
        const val LONG = "LONG"
        const val TIMELINE = "TIMELINE"
        const val REPRINT = "REPRINT"// 转发
        const val INDUSTRY = "INDUSTRY"

    }
}

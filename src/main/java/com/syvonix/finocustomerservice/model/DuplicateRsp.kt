/*
 * Reply telling whether a similar question already exists.
 */
package com.syvonix.finocustomerservice.model

data class DuplicateRsp (
    val exist: Boolean     // 是否存在相似的问题
)

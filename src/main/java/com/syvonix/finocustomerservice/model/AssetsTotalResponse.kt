/*
 * Pairs an integer return code with a list of AssetsTotal records.
 */
package com.syvonix.finocustomerservice.model

data class AssetsTotalResponse(
        val returnCode: Int,
        val datas: List<AssetsTotal>
)

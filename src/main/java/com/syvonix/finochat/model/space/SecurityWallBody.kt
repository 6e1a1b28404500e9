/*
 * Carries a nullable SecurityWall and an owner string that defaults to null.
 */
package com.syvonix.finochat.model.space

data class SecurityWallBody(
        val securityWall: SecurityWall?,
        val owner: String? = null
)

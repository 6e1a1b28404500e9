/*
 * Wraps a list of Group records with a separate count, which nothing here ties to the list's size.
 */
package com.syvonix.finocustomerservice.model

data class GroupInfo(
    val group: List<Group>,
    val count: Int
)

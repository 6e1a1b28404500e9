/*
 * Carries one user's avatar, email, id, name and mobile from a federation search.
 */
package com.syvonix.finochat.finocontacts.contact.relationship.adding.model

data class FederationSearchUser(
        val avatar: String,
        val email: String,
        val id: String,
        val name: String,
        val mobile: String
)

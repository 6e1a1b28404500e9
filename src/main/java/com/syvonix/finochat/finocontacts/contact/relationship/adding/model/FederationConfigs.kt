/*
 * Wraps a list of federation configs as a single payload object.
 */
package com.syvonix.finochat.finocontacts.contact.relationship.adding.model

data class FederationConfigs(
        val config: List<FederationConfig>
)

package com.syvonix.finochat.finocontacts.contact.relationship.adding.model

import com.syvonix.finochat.components.text.CharacterParser

data class FederationConfigWrapper(
        val config: FederationConfig,
        val firstLetter: String
) {
    /**
     * Derives firstLetter from the name, e.g. a name whose spelling starts with "b" gives "B".
     */
    constructor(config: FederationConfig) : this(config, firstLetterOf(config))

    companion object {
        // Upper-cased first letter of the name's spelling, or "#" when it is not a letter
        private fun firstLetterOf(config: FederationConfig): String {
            return CharacterParser.getInstance().getSpelling(config.name).substring(0, 1).toUpperCase().run {
                this.takeIf { it.matches("[A-Z]".toRegex()) } ?: "#"
            }
        }
    }
}

package com.syvonix.finochatmessage.model.convo

/** A slash command a bot offers in its direct room (fc/bot/getCommand). */
data class Command(val command: String, val description: String?)

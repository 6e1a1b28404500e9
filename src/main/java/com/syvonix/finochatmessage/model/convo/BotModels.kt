package com.syvonix.finochatmessage.model.convo

/**
 * The bot REST models (api/BotService: fc/bot/navigation, fc/bot/getCommand, fc/bot/input).
 */

/** A bot's navigation menu, shown above the room's keyboard. */
data class NavigationRsp(val items: List<NavItem>?)

/** type is "submenu" (items open a popup), "applet" or "href" (url opens). */
data class NavItem(val title: String?, val type: String?, val url: String?, val items: List<NavItem>?)

/** The answer of fc/bot/getCommand: the bot and its slash commands. */
class CommandRsp(val botId: String?, val commands: List<Command>?)

/** The words typed after "@bot". */
data class BodyParams(val params: List<String>)

/** The bot's answer to a partial input: a tip and the options to pick from. */
data class BotInputRsp(val tipMsg: String?, val messages: List<BotInputHint>)

data class BotInputHint(val name: String, val detail: String?)

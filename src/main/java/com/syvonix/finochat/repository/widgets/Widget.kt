package com.syvonix.finochat.repository.widgets

/**
 * A widget of a room, e.g. the Jitsi conference a call opens, named by its id in that room.
 */
class Widget(val widgetId: String, val roomId: String)

package com.syvonix.finochat.model.forward

/** A stored event forwarded by its id. */
class MessageForward(@JvmField val eventId: String?) : Forward("FORWARD_TYPE_MESSAGE")
